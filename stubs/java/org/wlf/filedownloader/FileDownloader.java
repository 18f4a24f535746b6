/*
 * Stand-in for the downloader of the org.wlf FileDownloader library (no registry serves it). Set
 * up once with init(configuration); start(url) downloads a url over HTTP into the configured folder
 * (resuming a partial file with a Range request), pause(url) pauses it, getDownloadFile(url)
 * returns its record (DownloadFileInfo), and listeners added with registerDownloadStatusListener
 * hear of every change on the main thread. At most the configured number of downloads run at
 * once; a failed attempt is retried the configured number of times.
 * A download is written to "<name>.temp" (its total size in "<name>.size") and renamed to <name>,
 * the last part of the url's path, once complete.
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileDownloader {

    private static final String TAG = "FileDownloader";
    // Progress is reported at most this often, in nanoseconds.
    private static final long PROGRESS_INTERVAL = 500L * 1000 * 1000;

    private static FileDownloadConfiguration config = null;
    private static ExecutorService executor = null;
    // One record and at most one current run per url; guarded by FileDownloader.class.
    private static final Map<String, Task> tasks = new HashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();

    private FileDownloader() {
    }

    /**
     * Sets the downloader up (again). Downloads already running carry on.
     */
    public static synchronized void init(FileDownloadConfiguration configuration) {
        if (executor != null) {
            executor.shutdown();
        }
        config = configuration;
        executor = Executors.newFixedThreadPool(configuration.tasksAtOnce, runnable -> {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        ((CopyOnWriteArrayList<OnFileDownloadStatusListener>) listeners).addIfAbsent(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * The url's record. A url not seen since the app started is looked up in the folder: a whole
     * file is completed, a partial one paused, none unknown.
     */
    public static synchronized DownloadFileInfo getDownloadFile(String url) {
        // Every url gets a record here, built on first sight from the files in the folder, where
        // the library returns null for a url it holds no record of.
        return task(url).info;
    }

    /**
     * Starts the url's download, or resumes it where it stopped. A download already on its way is
     * left alone; a completed one whose file is still there is reported completed again.
     */
    public static synchronized void start(String url) {
        Task task = task(url);
        final DownloadFileInfo info = task.info;
        if (task.run != null && !task.run.paused) {
            return;
        }
        if (info.status == DownloadFileInfo.STATUS_COMPLETED) {
            if (info.file.exists()) {
                post(() -> {
                    for (OnFileDownloadStatusListener listener : listeners) {
                        listener.onFileDownloadStatusCompleted(info);
                    }
                });
                return;
            }
            info.downloadedSize = 0;
            info.fileSize = 0;
        }
        try {
            info.tempFile.getParentFile().mkdirs();
            info.tempFile.createNewFile();
        } catch (IOException e) {
            // The run reports it if the folder cannot be written.
        }
        Run run = new Run(task);
        task.run = run;
        setStatus(run, DownloadFileInfo.STATUS_WAITING);
        post(() -> {
            for (OnFileDownloadStatusListener listener : listeners) {
                listener.onFileDownloadStatusWaiting(info);
            }
        });
        run.future = executor.submit(run);
    }

    /**
     * Pauses the url's download; the partial file stays for start(url) to resume.
     */
    public static synchronized void pause(String url) {
        Task task = tasks.get(url);
        if (task == null || task.run == null) {
            return;
        }
        Run run = task.run;
        if (run.paused) {
            return;
        }
        // Paused from now on, even while the worker is still closing the connection.
        run.paused = true;
        task.info.status = DownloadFileInfo.STATUS_PAUSED;
        if (run.future.cancel(false)) {
            // It had not started yet.
            finish(run, DownloadFileInfo.STATUS_PAUSED, null);
        } else {
            // The worker notices the flag, or its read fails once the connection is closed.
            HttpURLConnection connection = run.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Task task(String url) {
        Task task = tasks.get(url);
        if (task == null) {
            DownloadFileInfo info = new DownloadFileInfo(url, new File(config.folder, fileName(url)));
            if (info.file.exists() && !info.tempFile.exists()) {
                info.status = DownloadFileInfo.STATUS_COMPLETED;
                info.downloadedSize = info.file.length();
                info.fileSize = info.downloadedSize;
            } else if (info.tempFile.exists()) {
                info.status = DownloadFileInfo.STATUS_PAUSED;
                info.downloadedSize = info.tempFile.length();
                info.fileSize = readSize(info.sizeFile);
            }
            task = new Task(info);
            tasks.put(url, task);
        }
        return task;
    }

    /**
     * The last part of the url's path; a hash of the url stands in when there is none or when the
     * url carries a query (which would make several urls share one name).
     */
    private static String fileName(String url) {
        String name = "";
        try {
            URL parsed = new URL(url);
            String path = parsed.getPath();
            name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
            if (parsed.getQuery() != null) {
                name = Integer.toHexString(url.hashCode()) + "_" + name;
            }
        } catch (Exception e) {
            // Not a url this downloader can parse; the hash names it.
        }
        if (name.isEmpty()) {
            name = Integer.toHexString(url.hashCode());
        }
        return name;
    }

    private static long readSize(File sizeFile) {
        try {
            return Long.parseLong(new String(Files.readAllBytes(sizeFile.toPath()), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only the url's current run, and only until it is paused, changes the status.
     */
    private static void setStatus(Run run, int status) {
        synchronized (FileDownloader.class) {
            if (run.task.run == run && !run.paused) {
                applyStatus(run, status);
            }
        }
    }

    private static void applyStatus(Run run, int status) {
        run.task.info.status = status;
        if (config.debug) {
            Log.d(TAG, run.task.info.url + " status " + status);
        }
    }

    /**
     * Ends the run with its last status and tells the listeners; a run that is no longer its
     * url's current one says nothing.
     */
    private static void finish(Run run, int status, final FileDownloadStatusFailReason failReason) {
        synchronized (FileDownloader.class) {
            if (run.task.run != run) {
                return;
            }
            applyStatus(run, status);
            run.task.run = null;
        }
        final DownloadFileInfo info = run.task.info;
        post(() -> {
            for (OnFileDownloadStatusListener listener : listeners) {
                if (status == DownloadFileInfo.STATUS_PAUSED) {
                    listener.onFileDownloadStatusPaused(info);
                } else if (status == DownloadFileInfo.STATUS_COMPLETED) {
                    listener.onFileDownloadStatusCompleted(info);
                } else {
                    listener.onFileDownloadStatusFailed(info.url, info, failReason);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class Task {

        final DownloadFileInfo info;
        // Held by a run while it touches the files, so a resumed run waits for a paused one.
        final Object fileLock = new Object();
        Run run = null;

        Task(DownloadFileInfo info) {
            this.info = info;
        }
    }

    private static class Run implements Runnable {

        final Task task;
        volatile boolean paused = false;
        volatile HttpURLConnection connection = null;
        Future<?> future;

        Run(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            synchronized (task.fileLock) {
                int attempt = 0;
                while (true) {
                    if (paused) {
                        finish(this, DownloadFileInfo.STATUS_PAUSED, null);
                        return;
                    }
                    try {
                        boolean complete = transfer();
                        finish(this, complete ? DownloadFileInfo.STATUS_COMPLETED : DownloadFileInfo.STATUS_PAUSED, null);
                        return;
                    } catch (Exception e) {
                        if (paused) {
                            finish(this, DownloadFileInfo.STATUS_PAUSED, null);
                            return;
                        }
                        if (attempt++ >= config.retries) {
                            finish(this, DownloadFileInfo.STATUS_FAILED, new FileDownloadStatusFailReason(e.getMessage(), e));
                            return;
                        }
                        setStatus(this, DownloadFileInfo.STATUS_RETRYING);
                    }
                }
            }
        }

        /**
         * One attempt: returns true when the file is complete, false when the run was paused, and
         * throws otherwise.
         */
        private boolean transfer() throws IOException {
            final DownloadFileInfo info = task.info;
            setStatus(this, DownloadFileInfo.STATUS_PREPARING);
            post(() -> {
                for (OnFileDownloadStatusListener listener : listeners) {
                    listener.onFileDownloadStatusPreparing(info);
                }
            });

            info.tempFile.getParentFile().mkdirs();
            long start = info.tempFile.exists() ? info.tempFile.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
            connection = conn;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn.setConnectTimeout(config.connectTimeout);
                conn.setReadTimeout(config.connectTimeout);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // The whole file again: the server ignored the range, or there was none.
                    start = 0;
                } else if (code == 416) {
                    // The partial file does not fit the server's file: start over.
                    info.tempFile.delete();
                    throw new IOException("HTTP 416 for range from " + start);
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long length = conn.getContentLengthLong();
                info.downloadedSize = start;
                info.fileSize = length < 0 ? 0 : start + length;
                if (info.fileSize > 0) {
                    Files.write(info.sizeFile.toPath(), Long.toString(info.fileSize).getBytes(StandardCharsets.UTF_8));
                }
                setStatus(this, DownloadFileInfo.STATUS_PREPARED);
                post(() -> {
                    for (OnFileDownloadStatusListener listener : listeners) {
                        listener.onFileDownloadStatusPrepared(info);
                    }
                });

                in = conn.getInputStream();
                out = new FileOutputStream(info.tempFile, start > 0);
                setStatus(this, DownloadFileInfo.STATUS_DOWNLOADING);
                byte[] buffer = new byte[8192];
                long lastTime = System.nanoTime();
                long lastSize = start;
                boolean first = true;
                int count;
                while (!paused && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    info.downloadedSize += count;
                    long now = System.nanoTime();
                    if (first || now - lastTime >= PROGRESS_INTERVAL) {
                        float seconds = Math.max(now - lastTime, 1) / 1e9f;
                        final float speed = (info.downloadedSize - lastSize) / 1024f / seconds;
                        final long remaining = info.fileSize > 0 && speed > 0
                                ? (long) ((info.fileSize - info.downloadedSize) / 1024f / speed) : -1;
                        post(() -> {
                            for (OnFileDownloadStatusListener listener : listeners) {
                                listener.onFileDownloadStatusDownloading(info, speed, remaining);
                            }
                        });
                        lastTime = now;
                        lastSize = info.downloadedSize;
                        first = false;
                    }
                }
                out.close();
                out = null;
                if (paused) {
                    return false;
                }
                if (info.fileSize > 0 && info.downloadedSize < info.fileSize) {
                    throw new IOException("connection closed at " + info.downloadedSize + " of " + info.fileSize);
                }
                info.file.delete();
                if (!info.tempFile.renameTo(info.file)) {
                    throw new IOException("cannot rename " + info.tempFile);
                }
                info.sizeFile.delete();
                info.fileSize = info.downloadedSize;
                return true;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // already failing
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // closed with the connection
                    }
                }
                conn.disconnect();
                connection = null;
            }
        }
    }
}
