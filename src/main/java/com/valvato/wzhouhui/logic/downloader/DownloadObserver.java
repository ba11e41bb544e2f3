/*
 * Callback set a downloader calls at start, on progress, and on stop, finish or failure.
 */
package com.valvato.wzhouhui.logic.downloader;

/**
 * Told about the course of a download.
 */
public interface DownloadObserver {

    void onDownloadStart();

    void onDownLoadProgress(int percent, int total, int completedsize);

    void onDowanloadStop();

    void onDowanloadFinish();

    void onDownloadFail();
}
