/*
 * Stand-in for the configuration of the org.wlf FileDownloader library (no registry serves it):
 * the download folder, how many downloads run at once, how often a failed download is retried and
 * the connect timeout. Built by g.a and handed to i.a(g).
 */
package org.wlf.filedownloader;

import android.content.Context;

public class g {

    final String folder;
    final int tasksAtOnce;
    final int retries;
    final boolean debug;
    final int connectTimeout;

    private g(a builder) {
        this.folder = builder.folder;
        this.tasksAtOnce = builder.tasksAtOnce;
        this.retries = builder.retries;
        this.debug = builder.debug;
        this.connectTimeout = builder.connectTimeout;
    }

    public static class a {

        // Without a folder, downloads go to the app's own files folder.
        private String folder;
        private int tasksAtOnce = 2;
        private int retries = 0;
        private boolean debug = false;
        private int connectTimeout = 15000;

        public a(Context context) {
            this.folder = context.getFilesDir().getAbsolutePath();
        }

        /**
         * The folder the downloaded files are saved in.
         */
        public a a(String folder) {
            this.folder = folder;
            return this;
        }

        /**
         * How many downloads run at once (at least 1); the others wait.
         */
        public a a(int tasksAtOnce) {
            this.tasksAtOnce = Math.max(1, tasksAtOnce);
            return this;
        }

        /**
         * How many times a failed download is tried again before it is reported as failed.
         */
        public a b(int retries) {
            this.retries = retries;
            return this;
        }

        /**
         * Logs each state change when true.
         */
        public a a(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * The connect (and read) timeout, in milliseconds.
         */
        public a e(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public g a() {
            return new g(this);
        }
    }
}
