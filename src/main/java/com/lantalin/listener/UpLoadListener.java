/*
 * Callbacks a downloader reports through: start, byte progress, completion and failure.
 */
package com.lantalin.listener;

public interface UpLoadListener {
    //开始下载
    void onStart();
    //下载的进度
    void onNext(long total, long progressSize);
    //下载结束
    void onComplete();
    //下载出错
    void onError();

}
