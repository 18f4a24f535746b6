/*
 * Stand-in for a download's record in the org.wlf FileDownloader library (no registry serves it):
 * its url, the file it is saved to, bytes so far, total bytes and a status code. FileDownloader
 * keeps one per url and updates it while the download runs; getDownloadFile(url) returns it.
 */
package org.wlf.filedownloader;

import java.io.File;

public class DownloadFileInfo {

    // Status codes returned by getStatus(). 0 to 5 (and 9, unused here) count as still downloading.
    /** Never started: neither a partial nor a whole file in the folder. */
    static final int STATUS_UNKNOWN = 0;
    /** Queued, waiting for a free download slot. */
    static final int STATUS_WAITING = 1;
    /** Connecting. */
    static final int STATUS_PREPARING = 2;
    /** Connected, total size known. */
    static final int STATUS_PREPARED = 3;
    /** Receiving bytes. */
    static final int STATUS_DOWNLOADING = 4;
    /** An attempt failed; the next one is starting. */
    static final int STATUS_RETRYING = 5;
    /** Paused, or a partial file left by an earlier run of the app. */
    static final int STATUS_PAUSED = 6;
    /** The whole file is saved. */
    static final int STATUS_COMPLETED = 7;
    /** Failed after every retry. */
    static final int STATUS_FAILED = 8;

    final String url;
    final File file;
    final File tempFile;
    // The total size of a partial file, kept beside it so a later run of the app still knows it.
    final File sizeFile;

    volatile long downloadedSize;
    volatile long fileSize;
    volatile int status = STATUS_UNKNOWN;

    DownloadFileInfo(String url, File file) {
        this.url = url;
        this.file = file;
        this.tempFile = new File(file.getPath() + ".temp");
        this.sizeFile = new File(file.getPath() + ".size");
    }

    /**
     * Bytes saved so far.
     */
    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    /**
     * Total bytes, 0 until the server has said.
     */
    public long getFileSizeLong() {
        return fileSize;
    }

    /**
     * The status code (see the STATUS_ constants).
     */
    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Where the whole file is (or will be) saved.
     */
    public String getFilePath() {
        return file.getAbsolutePath();
    }
}
