/*
 * Stand-in for HttpProxyCacheServer of com.danikula:videocache, the streaming-cache library behind
 * com.android.common.storage.CacheManager (no registry serves it). getProxyUrl(url) gives the
 * cached file's path once the whole file is in the cache folder; otherwise it starts caching the
 * url on a background thread and gives the url back to be streamed as it is. A file is written
 * as "<name>.download" and renamed to <name> (the generator's name for the url) when complete;
 * past the configured number of files, the ones used least recently are deleted.
 */
package com.danikula.videocache;

import android.content.Context;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private static final String TAG = "StreamCache";
    private static final String PARTIAL = ".download";

    private final File folder;
    private final FileNameGenerator generator;
    private final int maxFiles;
    // Urls being cached now; guarded by itself.
    private final Set<String> caching = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private HttpProxyCacheServer(Builder builder) {
        this.folder = builder.folder;
        this.generator = builder.generator;
        this.maxFiles = builder.maxFiles;
    }

    /**
     * The cached file's path when the whole file is cached, else the url itself (and caching
     * starts unless it is already under way).
     */
    public String getProxyUrl(final String url) {
        final File file = new File(folder, generator.generate(url));
        if (file.exists()) {
            // Marks it as just used, so trimming keeps it longest.
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        if (caching.add(url)) {
            executor.execute(() -> {
                try {
                    cache(url, file);
                    trim();
                } catch (IOException e) {
                    Log.w(TAG, "caching " + url + " failed: " + e.getMessage());
                } finally {
                    caching.remove(url);
                }
            });
        }
        // This stub gives back the url itself and downloads it in the background; the library,
        // while its local server runs, returns a url on that server, which caches the file as the
        // player reads through it.
        return url;
    }

    private void cache(String url, File file) throws IOException {
        folder.mkdirs();
        File partial = new File(file.getPath() + PARTIAL);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            long size = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    size += count;
                }
            }
            if (length >= 0 && size != length) {
                throw new IOException("got " + size + " of " + length + " bytes");
            }
            if (!partial.renameTo(file)) {
                throw new IOException("cannot rename " + partial);
            }
        } finally {
            conn.disconnect();
            partial.delete();
        }
    }

    /**
     * Deletes the least recently used whole files beyond maxFiles.
     */
    private synchronized void trim() {
        File[] files = folder.listFiles(file -> file.isFile() && !file.getName().endsWith(PARTIAL));
        if (files == null || files.length <= maxFiles) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int index = 0; index < files.length - maxFiles; index++) {
            files[index].delete();
        }
    }

    public static class Builder {

        private File folder;
        /**
         * By default the library names a file by an MD5 of its url; this stub uses the hex of the
         * url's hashCode.
         */
        private FileNameGenerator generator = url -> Integer.toHexString(url.hashCode());
        private int maxFiles = 100;

        public Builder(Context context) {
            this.folder = new File(context.getCacheDir(), "stream-cache");
        }

        /**
         * The most files kept.
         */
        public Builder maxCacheFilesCount(int maxFiles) {
            this.maxFiles = maxFiles;
            return this;
        }

        /**
         * Names each url's cached file.
         */
        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.generator = generator;
            return this;
        }

        /**
         * The cache folder.
         */
        public Builder cacheDirectory(File folder) {
            this.folder = folder;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
