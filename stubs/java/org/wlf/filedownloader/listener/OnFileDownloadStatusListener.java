/*
 * Stand-in for the download listener of the org.wlf FileDownloader library (no registry serves
 * it). Added with FileDownloader.registerDownloadStatusListener and removed with
 * unregisterDownloadStatusListener; every callback comes on the main thread.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {

    /**
     * Queued: waiting for one of the configured download slots.
     */
    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    /**
     * Connecting to the server.
     */
    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

    /**
     * Bytes arrived. downloadSpeed is in KB/s over the last interval; remainingTime is in seconds,
     * -1 when the total size or the speed is not known.
     */
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    /**
     * Connected; the total size is known from here on (0 when the server does not say).
     */
    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

    /**
     * Paused by FileDownloader.pause(url); start(url) resumes where it stopped.
     */
    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

    /**
     * The whole file is saved at downloadFileInfo.getFilePath().
     */
    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    /**
     * Failed after the configured retries.
     */
    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    /**
     * Why a download failed: the last error's message and cause.
     */
    class FileDownloadStatusFailReason extends Exception {

        /**
         * Only a message and a cause are kept here; the library's fail reason also carries a type,
         * read with getType(), which this stub lacks.
         */
        public FileDownloadStatusFailReason(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
