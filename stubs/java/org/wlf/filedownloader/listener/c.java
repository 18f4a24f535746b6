/*
 * Stand-in for the download listener of the org.wlf FileDownloader library (no registry serves
 * it). Added with i.a(c) and removed with i.b(c); every callback comes on the main thread.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.e_2;

public interface c {

    /**
     * Queued: waiting for one of the configured download slots.
     */
    void a(e_2 downloadFileInfo);

    /**
     * Connecting to the server.
     */
    void b(e_2 downloadFileInfo);

    /**
     * Bytes arrived. downloadSpeed is in KB/s over the last interval; remainingTime is in seconds,
     * -1 when the total size or the speed is not known.
     */
    void a(e_2 downloadFileInfo, float downloadSpeed, long remainingTime);

    /**
     * Connected; the total size is known from here on (0 when the server does not say).
     */
    void c(e_2 downloadFileInfo);

    /**
     * Paused by i.c(url); i.b(url) resumes where it stopped.
     */
    void d(e_2 downloadFileInfo);

    /**
     * The whole file is saved at downloadFileInfo.n().
     */
    void e(e_2 downloadFileInfo);

    /**
     * Failed after the configured retries.
     */
    void a(String url, e_2 downloadFileInfo, a failReason);

    /**
     * Why a download failed: the last error's message and cause.
     */
    class a extends Exception {

        public a(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
