/*
 * Downloads an APK from a URL given by JavaScript and hands it to the system installer, with two
 * ways of showing progress. upLoadApk2 shows a non-cancelable progress dialog on the activity held
 * in MainActivity.mContext and posts every update to its UI thread. upLoadApk reports through one
 * status-bar notification that showNotification redraws. Both pass a listener to UpLoadApkUtil and
 * call startLoad. On completion they open the file at UpLoadApkUtil.dirPath and fileName with the
 * APK MIME type. closeApp ends the whole process.
 */
package com.lantalin.upload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lantalin.MainActivity;
import com.lantalin.R;
import com.lantalin.listener.UpLoadListener;
import com.lantalin.utils.UpLoadApkUtil;

import java.io.File;

public class UploadAPKModule extends ReactContextBaseJavaModule {

    Context mContext;

    public UploadAPKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext=reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks this module up under this name.
        return "UploadAPKModule";
    }

    /**
     * 下载Apk
     * @param url
     */
    @ReactMethod
    public void upLoadApk2(final String url){
        // 对话框须在主线程创建和显示，桥接方法运行在原生模块线程上
        ((Activity)MainActivity.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built with the activity, not the application context, because a dialog needs an
                // activity window.
                final ProgressDialog progressDialog = new ProgressDialog(MainActivity.mContext);
                progressDialog.setProgress(0);
                progressDialog.setTitle("正在下载");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                // Neither the back key nor an outside tap can close it; only the listener changes
                // its title and progress.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                UpLoadApkUtil mUpLoadApkUtil = new UpLoadApkUtil(url, new UpLoadListener() {
                    // 记录下载的百分比
                    int percentage = 0;
                    @Override
                    public void onStart() {
                        ((Activity)MainActivity.mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the initial 0 before any bytes arrive.
                                progressDialog.setProgress(percentage);
                            }
                        });
                    }

                    @Override
                    public void onNext(long total, long progressSize) {
                        // Example: 2,560 of 10,240 bytes gives 25.0, floored to 25. Casting to
                        // float before dividing keeps the fraction; long division would give 0
                        // until the last byte.
                        float v = (float) progressSize / total * 100;
                        Log.i("TAG", v+ "");
                        // Stored in the shared field, so the posted runnable shows whatever value
                        // is current when it runs, possibly a later one.
                        percentage = (int) Math.floor(v);
                        ((Activity)MainActivity.mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(percentage);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                        ((Activity)MainActivity.mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The title and bar change on the UI thread while the installer
                                // launch below runs on the calling thread, so the two can happen
                                // in either order.
                                progressDialog.setProgress(100);
                                progressDialog.setTitle("下载完成");
                            }
                        });

                        // 安装
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Needed because the intent is started from the application context, not
                        // from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        File file = new File(UpLoadApkUtil.dirPath, UpLoadApkUtil.fileName);
                        intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
                        getReactApplicationContext().startActivity(intent);
                    }

                    @Override
                    public void onError() {
                        ((Activity)MainActivity.mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog stays open with the failure title, and the bar is
                                // reset to 0.
                                progressDialog.setTitle("下载失败");
                                progressDialog.setProgress(0);
                            }
                        });
                    }
                });
                // Started inside the UI-thread runnable after show(), so callbacks find the dialog
                // already visible.
                mUpLoadApkUtil.startLoad();
            }
        });
    }


    /**下载安装包
     * 下载Apk
     * @param url
     */
    @ReactMethod
    public void upLoadApk(String url){
        // No dialog here; each callback maps to a showNotification state: 0 for progress, 1 for
        // done, 2 for failure.
        UpLoadApkUtil mUpLoadApkUtil = new UpLoadApkUtil(url, new UpLoadListener() {

            @Override
            public void onStart() {
                showNotification(0,0);
            }

            @Override
            public void onNext(long total, long progressSize) {
                // A total of 0 does not throw: float division gives infinity, or NaN when
                // progressSize is also 0.
                float v = (float) progressSize / total * 100;
                showNotification(v, 0);
            }

            @Override
            public void onComplete() {
                // Posts the completed notification before the installer is launched.
                showNotification(100, 1);

                // 安装
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File file = new File(UpLoadApkUtil.dirPath, UpLoadApkUtil.fileName);
                intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
                getReactApplicationContext().startActivity(intent);
            }

            @Override
            public void onError() {
                showNotification(0, 2);
            }
        });
        mUpLoadApkUtil.startLoad();
    }


    /**
     * 杀死当前APP
     */
    @ReactMethod
    public void closeApp(){
        // Ends the whole process, JavaScript runtime included; nothing is returned to the caller.
        System.exit(0);
    }



    /**
     * 在状态栏上显示通知
     */
    private void showNotification(float progress, int state) {
        // Truncates toward zero, so 37.9 becomes 37.
        int percentage = (int)progress;
        // A fresh notification is built on each call. All posts use id 0, so each one replaces the
        // last.
        Notification mNotification = new Notification();
        // 设置通知的状态栏文字
        mNotification.tickerText = "银瓶管家";
        // 设置通知的图标
        mNotification.icon = R.mipmap.logo;
        // 设置通知的发生时间,会在通知信息里面显示
        mNotification.when = System.currentTimeMillis();
        // 通知被点击之后自动消失
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(getReactApplicationContext(), MainActivity.class);
        // Tapping opens MainActivity; FLAG_UPDATE_CURRENT reuses any existing PendingIntent for
        // the same intent and request code 0 and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getReactApplicationContext(), 0 ,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 创建RemoteViews,并为view中的文本域赋值
        RemoteViews remoteView = new RemoteViews(getReactApplicationContext().getPackageName(),
                R.layout.notification_remote_layout);
            // The title is set for every state.
            remoteView.setTextViewText(R.id.notifi_title, "银瓶管家");
        // Progress posts are throttled to multiples of five: 37 is skipped, 40 is shown, and the 0
        // from onStart is shown. Other states skip this branch.
        if (percentage % 5 == 0 && state==0) {
            remoteView.setProgressBar(R.id.notifi_progress, 100, percentage, false);
            remoteView.setTextViewText(R.id.notifi_percentage, percentage + "%");

            // 指定个性化视图
            mNotification.contentView = remoteView;
            // 指定个性化视图中的点击Intent
            mNotification.contentIntent = pendingIntent;
            // 发动通知
            ((NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(0, mNotification);
        }
        if(state ==1){
            Intent intent1 = new Intent(getReactApplicationContext(), MainActivity.class);
            // Built the same way as pendingIntent, so it resolves to the same pending intent that
            // opens MainActivity.
            PendingIntent pendingIntent1 = PendingIntent.getActivity(getReactApplicationContext(), 0 ,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            // Completion is passed 100, so the bar is full, and the text replaces the percentage.
            remoteView.setProgressBar(R.id.notifi_progress, 100, percentage, false);
            remoteView.setTextViewText(R.id.notifi_percentage, "下载完成");

            // 指定个性化视图
            mNotification.contentView = remoteView;
            // 指定个性化视图中的点击Intent
            mNotification.contentIntent = pendingIntent1;
            // 发动通知
            ((NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(0, mNotification);
        }
        // Any state other than 0, 1 or 2 posts nothing.
        if (state==2){
            // Failure empties the bar whatever progress was passed in.
            remoteView.setProgressBar(R.id.notifi_progress, 100, 0, false);
            remoteView.setTextViewText(R.id.notifi_percentage, "下载失败");

            // 指定个性化视图
            mNotification.contentView = remoteView;
            // 指定个性化视图中的点击Intent
            mNotification.contentIntent = pendingIntent;
            // 发动通知
            ((NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(0, mNotification);
        }
    }

}
