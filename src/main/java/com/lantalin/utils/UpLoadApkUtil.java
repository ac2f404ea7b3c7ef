/*
 * Downloads a file over HTTP into a fixed path on external storage on a new background thread,
 * reporting progress to an optional listener. The listener receives onStart once both streams are
 * open, onNext after each chunk is written, then onComplete, or onError when the URL is malformed
 * or any I/O step throws. Directory and file name are static, so every instance writes to the same
 * target.
 */
package com.lantalin.utils;

import android.os.Environment;
import android.util.Log;

import com.lantalin.listener.UpLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpLoadApkUtil {

    private String url;
    private UpLoadListener listener;
    /**
     * Both static fields are read only when the thread runs, so changing them before startLoad
     * redirects every later download.
     */
    public static String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yinping";
    public static String fileName = "银瓶管家.apk";

    public UpLoadApkUtil(String url){
        this.url = url;
    }

    public UpLoadApkUtil(String url, UpLoadListener listener){
        this.url = url;
        this.listener = listener;
    }

    public void setListener(UpLoadListener listener){
        this.listener = listener;
    }

    // Downloads the apk from url into dirPath/fileName on a background thread
    public void startLoad(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(dirPath);
                    if (!dir.exists()){
                        dir.mkdirs();
                    }

                    File file = new File(dir, fileName);
                    // The old file is removed before the request is made, so a failed download
                    // leaves an empty or partial file instead of the earlier copy.
                    if (file.exists()) file.delete();
                    file.createNewFile();

                   URL urlP =  new URL(url);
                   HttpURLConnection connection = (HttpURLConnection) urlP.openConnection();
                   connection.connect();

                   try (InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file)) {

                        // getContentLength returns -1 when the server sends no length, and that -1
                        // is then passed to every onNext call as the total.
                        int total = connection.getContentLength();
                        if (listener != null){
                            listener.onStart();
                        }
                        int have = 0;
                        byte[] buff = new byte[1024 * 1024 * 10];
                        int len = 0;

                        Log.i("TAG", total + "");
                        // The loop ends when read returns -1; have is a running sum, so three
                        // reads of 1000 bytes report 1000, 2000 and 3000.
                        while ((len = in.read(buff)) != -1){
                            out.write(buff, 0, len);
                            out.flush();

                            have += len;
                             if (listener != null){
                                 listener.onNext(total, have);
                             }
                        }
                   }

                    // Reached only after try-with-resources has closed both streams; all callbacks
                    // run on this background thread.
                    if (listener != null){
                        listener.onComplete();
                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (listener != null){
                        listener.onError();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null){
                        listener.onError();
                    }
                }
            }
        }).start();
    }
}
