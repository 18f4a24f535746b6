/*
 * Runs FolderScanTask under Robolectric on files written to external storage, then checks which
 * files it counts and hands to the media scanner, which folders it reports, and how it starts and
 * ends. setUp marks the storage mounted and registers MediaScanner as the provider for
 * MediaStore.AUTHORITY, so every scan_file call lands in its static list. scan() runs the task
 * with a callback that records the count, the reported folders and the start, end and error calls.
 * It waits for the task and idles the main looper before the assertions read what was recorded.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.folderscan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The scan's file rules: which files count and reach the media scanner, which folders it walks. */
@RunWith(RobolectricTestRunner.class)
public class FolderScanTaskTest {

    /** The device's media scanner: a MediaScannerConnection hands each file to the media provider's "scan_file". */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static, so setUp must clear it before each test; synchronized because the scanner's
         * thread adds to it while the test thread reads.
         */
        public static final List<String> scanned = Collections.synchronizedList(new ArrayList<>());

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("scan_file".equals(method)) {
                scanned.add(arg);
            }
            return new Bundle();
        }

        /** The scanned paths, once count of them came (the scanner has its own thread). */
        public static Set<String> await(int count) throws InterruptedException {
            // Polls up to 100 times with 20 ms between, about 2 s, until count paths have come,
            // then waits 50 ms more so that a path beyond those expected also arrives and fails
            // the set comparison.
            for (int i = 0; i < 100 && scanned.size() < count; i++) {
                Thread.sleep(20);
            }
            Thread.sleep(50);
            // Copying iterates the list, and a synchronized list must be locked by hand while it
            // is iterated.
            synchronized (scanned) {
                return new HashSet<>(scanned);
            }
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Writes a file of size bytes under external storage; returns its canonical path. */
    public static String file(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A size of 0 gives an empty file, which the scan is expected not to count.
            out.write(new byte[size]);
        }
        // Canonical, so it compares equal to the paths the assertions expect the scan to send to
        // the scanner.
        return file.getCanonicalPath();
    }

    private final List<String> events = new ArrayList<>();
    private final List<String> directories = new ArrayList<>();
    /**
     * The last value onMusicCount gave; it stays 0 if that call never came.
     */
    private int count;
    private FolderScanTask task;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaScanner.scanned.clear();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    private void scan(boolean cancelAtFirstFolder) throws Exception {
        task = new FolderScanTask(new ScanCallback() {
            public void onMusicCount(int c) { count = c; }
            public void onMatchCount(int c) { }
            public void onProgress(int progress) { }
            public void onDirectoryScanned(String path) {
                directories.add(path);
                if (cancelAtFirstFolder) {
                    // cancel(false) ends the task without interrupting its thread; task is
                    // assigned before execute, so it is set when this runs.
                    task.cancel(false);
                }
            }
            public void onScanStart() { events.add("start"); }
            public void onScanEnd() { events.add("end"); }
            public void onScanError() { events.add("error"); }
        });
        task.execute();
        try {
            // Waits at most 5 s; a cancelled task throws CancellationException here instead of
            // returning, which is caught below.
            task.get(5, TimeUnit.SECONDS);
        } catch (CancellationException e) {
            Thread.sleep(200); // the walk's thread is still ending
        }
        // Runs whatever the task posted to the main looper, so the recorded calls are complete
        // before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countsNonEmptyAudioFilesOutsideHiddenAndroidAndNomediaFolders() throws Exception {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        Set<String> audio = new HashSet<>(Arrays.asList(
                file("Music/a.mp3", 64), file("Music/B.WAV", 64), file("Music/c.flac", 64),
                file("Music/Deep/d.ogg", 64), file("Music/e.m4a", 64), file("Music/f.aac", 64), file("Music/g.ape", 64)));
        file("Music/empty.mp3", 0);
        // Each of these is expected to be left out: a wrong type, a partial download, a song in a
        // folder holding .nomedia, a hidden folder or file, and Android folders in either letter
        // case.
        for (String other : new String[]{"Music/clip.mp4", "Music/notes.txt", "Music/song.mp3.part", "Quiet/.nomedia",
                "Quiet/q.mp3", ".hidden/h.mp3", ".h.mp3", "Android/media/j.mp3", "android/k.mp3"}) {
            file(other, 64);
        }

        scan(false);

        // Seven: extensions match in any case, as B.WAV shows, and the empty mp3 is not counted.
        assertEquals(7, count);
        assertEquals(audio, MediaScanner.await(7));
        // Quiet is still reported as a walked folder though its song is left out, while the hidden
        // and Android folders are not reported at all.
        assertEquals(new HashSet<>(Arrays.asList(root + "/Music", root + "/Music/Deep", root + "/Quiet")),
                new HashSet<>(directories));
        // Exactly start then end, with no error call.
        assertEquals(Arrays.asList("start", "end"), events);
    }

    @Test
    public void cancelStopsTheWalkAndEndsTheScanOnce() throws Exception {
        file("One/a.mp3", 64);
        file("Two/b.mp3", 64);

        scan(true);

        // Cancelling at the first folder leaves the second one unwalked, and onMusicCount never
        // comes.
        assertEquals(1, directories.size());
        assertEquals(0, count);
        // A cancelled scan still reports end, and only once.
        assertEquals(Arrays.asList("start", "end"), events);
    }
}
