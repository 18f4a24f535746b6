/*
 * Walks external storage on a background thread looking for audio files by extension, counts each
 * non-empty one and hands its path to MediaScannerHelper for media indexing, reporting through
 * ScanCallback. onPreExecute checks the mount state, sets the root, resets the counters, clears
 * MusicCache's list and starts a ticker that raises progress by 5 every 60 ms; the ticker measures
 * time, not work done. doInBackground walks the tree, and onPostExecute or onCancelled reports the
 * end and stops the ticker. Callbacks from the walk arrive on the background thread.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.folderscan;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;

public final class FolderScanTask extends AsyncTask<Void, Void, Void> {

    private ScanCallback callback = null;

    /**
     * Stays null when storage is not mounted, which makes scanRoot do nothing.
     */
    private String rootPath = null;

    /**
     * musicCount and foundCount rise together, so the two count callbacks always receive the same
     * number.
     */
    private int musicCount = 0;

    private int foundCount = 0;

    /**
     * Nothing caps this value: the 20th tick reports 100, and later ticks report 105, 110 and so
     * on.
     */
    private int progress = 0;

    public FolderScanTask(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            //checking SDCARD state
            String state = Environment.getExternalStorageState();
            // On an unmounted card the error is reported and the ticker never starts, but
            // onPostExecute still runs, so onScanEnd follows the error.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                if (callback != null) {
                    callback.onScanError();
                }
            } else {
                File dir = Environment.getExternalStorageDirectory();
                rootPath = dir.getAbsolutePath();

                musicCount = 0;
                foundCount = 0;
                progress = 0;

                if (callback != null) {
                    callback.onScanStart();
                }

                // Fires the first tick at once; each tick then reschedules the next.
                progressHandler.sendEmptyMessage(0);
                MusicCache.getInstance().setMusicList(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        scanRoot();
        return null;
    }

    protected void scanRoot() {
        // With storage not mounted onPreExecute has reported the error and set no root.
        if (rootPath == null) {
            return;
        }
        File file = new File(rootPath);
        // A missing root reports an error, and onScanEnd still follows through onPostExecute.
        if (!file.exists()) {
            if (callback != null) {
                callback.onScanError();
            }
        } else {
            scanDirectory(file);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onScanEnd();
        }

        releaseHandler();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        finishScan();
    }

    protected void finishScan() {
        if (callback != null) {
            callback.onScanEnd();
        }

        releaseHandler();
    }

    private void releaseHandler() {
        if (progressHandler != null) {
            // Dropping the pending tick and nulling the field stops the chain, because
            // handleMessage reschedules only while the field is non-null.
            progressHandler.removeMessages(0);
            progressHandler = null;
        }
    }

    // Walks the tree through the filter callback; the filter always rejects, so list() only drives the traversal
    private void scanDirectory(File directory) {
        directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Once cancelled, each remaining name is rejected at once, and the nested calls
                // unwind without further work.
                if (isCancelled()) {
                    return false;
                }

                boolean hasNoMediaFile = false;
                boolean isNoMusicFile = false;
                String childName = "";

                File musicFile = new File(dir.getAbsolutePath(), name);

                // Hidden entries and anything named android, in any letter case, are skipped,
                // directories included.
                if (name.startsWith(".") || name.toLowerCase().equals("android")) {
                    return false;
                }

                // A directory holding a .nomedia file is still reported to onDirectoryScanned but
                // is not descended; a null listing counts as having no .nomedia.
                if (musicFile.isDirectory()) {
                    File[] files = musicFile.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            childName = f.getName().toLowerCase();
                            if (childName.equals(".nomedia")) {
                                hasNoMediaFile = true;
                                break;
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onDirectoryScanned(musicFile.getAbsolutePath());
                    }

                    if (!hasNoMediaFile) {
                        scanDirectory(musicFile);
                    }
                } else {

                    String fileName = name.toLowerCase();
                    // The match is made on the lowercased name, so Song.MP3 counts.
                    if (fileName.endsWith(".mp3")
                            || fileName.endsWith(".wav") || fileName.endsWith(".ogg")
                            || fileName.endsWith(".aac") || fileName.endsWith(".ape")
                            || fileName.endsWith(".flac") || fileName.endsWith(".m4a")) {

                        try {
                            // A file that reports zero available bytes is treated as empty and
                            // skipped.
                            if (availableBytes(musicFile) <= 0) {
                                isNoMusicFile = true;
                            }

                            if (!isNoMusicFile) {
                                musicCount++;
                                foundCount++;

                                if (callback != null) {
                                    callback.onMatchCount(foundCount);
                                }

                                if (callback != null) {
                                    callback.onMusicCount(musicCount);
                                }

                                String[] paths = new String[]{musicFile.getAbsolutePath()};
                                // Each matched file gets its own scanner connection.
                                MediaScannerHelper.getInstance().scanFiles(App.getInstance(), paths, null, null);
                            }
                        } catch (Exception e) {
                            // A failure on one file is printed, and the walk moves on to the next
                            // entry.
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns 0 for a file that no longer exists, which the caller treats as empty.
     */
    private long availableBytes(File file) throws Exception {
        long availableBytes = 0;
        if (file.exists()) {
            FileInputStream stream = new FileInputStream(file);
            availableBytes = stream.available();
            stream.close();
        }
        return availableBytes;
    }

    // Advances the reported progress by 5 every 60 ms until released
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                progress += 5;

                if (callback != null) {
                    callback.onProgress(progress);
                }

                if (progressHandler != null) {
                    progressHandler.sendEmptyMessageDelayed(0, 60);
                }
            }
        }
    };
}
