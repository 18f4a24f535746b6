/*
 * Stand-in for the configuration of the org.wlf FileDownloader library (no registry serves it):
 * the download folder, how many downloads run at once, how often a failed download is retried and
 * the connect timeout. Built by FileDownloadConfiguration.Builder and handed to
 * FileDownloader.init.
 */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {

    final String folder;
    final int tasksAtOnce;
    final int retries;
    final boolean debug;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        this.folder = builder.folder;
        this.tasksAtOnce = builder.tasksAtOnce;
        this.retries = builder.retries;
        this.debug = builder.debug;
        this.connectTimeout = builder.connectTimeout;
    }

    public static class Builder {

        // Without a folder, downloads go to the app's own files folder.
        private String folder;
        private int tasksAtOnce = 2;
        private int retries = 0;
        private boolean debug = false;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.folder = context.getFilesDir().getAbsolutePath();
        }

        /**
         * The folder the downloaded files are saved in.
         */
        public Builder configFileDownloadDir(String folder) {
            this.folder = folder;
            return this;
        }

        /**
         * How many downloads run at once (at least 1); the others wait.
         */
        public Builder configDownloadTaskSize(int tasksAtOnce) {
            this.tasksAtOnce = Math.max(1, tasksAtOnce);
            return this;
        }

        /**
         * How many times a failed download is tried again before it is reported as failed.
         */
        public Builder configRetryDownloadTimes(int retries) {
            this.retries = retries;
            return this;
        }

        /**
         * Logs each state change when true.
         */
        public Builder configDebugMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * The connect (and read) timeout, in milliseconds.
         */
        public Builder configConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
