/*
 * Plays the device's part for tests: it installs a media index provider, writes audio files under
 * external storage and indexes them, and makes every media source playable for a set duration. It
 * also runs the services the app starts and clears the app's process-wide singletons between
 * tests. installMediaIndex must come before addSong or addAlbumArt, whose inserts go to that
 * provider. runStartedServices drains whatever the code under test queued.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host;

import android.app.IntentService;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.event.DownloadEventHub;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.HeadSet;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlaybackNotifier;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store.DownloadDao;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.SleepTimer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, what a device would do for the app: a media index with audio files in
 * external storage, a media player that can play them, and the services the app starts.
 */
public final class Host {
    /**
     * The next _ID for addSong. It counts up across calls and resetApp does not reset it, so the
     * first song gets "1", the next "2", and so on.
     */
    private static int nextId = 1;

    private Host() {
    }

    /**
     * Forgets the app's process-wide singletons, as a new process would: Robolectric keeps the
     * app's classes, and so their statics, from one test to the next.
     */
    public static void resetApp() {
        // The live player is released before its singleton is dropped, so its MediaPlayer does not
        // stay open into the next test.
        PlayerManager player = ReflectionHelpers.getStaticField(PlayerManager.class, "instance");
        if (player != null) {
            player.releasePlayer();
        }
        // Each class's static field named instance is nulled; every class listed must have such a
        // field, or ReflectionHelpers throws.
        for (Class<?> type : new Class<?>[]{SharedPrefs.class, MusicCache.class, PlayerManager.class,
                PlaybackNotifier.class, HeadSet.class, SleepTimer.class, DownloadDao.class, DownloadEventHub.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    /** Puts the media index under MediaStore's authority. */
    public static void installMediaIndex() {
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries and these
        // inserts to MediaIndexProvider.
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes an audio file under external storage's folder and indexes it; returns its path. */
    public static String addSong(String folder, String title, String artist, String album, int albumId, int durationMs) {
        // The folder is relative to external storage; mkdirs' result is ignored, so an existing
        // folder is fine.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        // The file is named after the title, so two songs with one title in one folder share a
        // file but get two index rows.
        File file = new File(dir, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes give the file real content; its length and duration are set apart
            // through playableMedia.
            out.write(new byte[2048]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues row = new ContentValues();
        // The _ID is stored as a string, matching how the provider compares ids.
        row.put(MediaStore.Audio.Media._ID, String.valueOf(nextId++));
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        // The row goes to whichever provider holds MediaStore's authority, normally the one
        // installMediaIndex set up.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    /** Indexes an album's art. */
    public static void addAlbumArt(int albumId, String path) {
        ContentValues row = new ContentValues();
        // The album's _ID is stored as a string, and the provider matches it against the last path
        // segment of an album query.
        row.put(MediaStore.Audio.Albums._ID, String.valueOf(albumId));
        row.put(MediaStore.Audio.Albums.ALBUM_ART, path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, row);
    }

    /** Lets the media player open any source, each lasting durationMs. */
    public static void playableMedia(int durationMs) {
        // The provider is static in ShadowMediaPlayer, so it holds for every player until another
        // call replaces it. The second argument is a zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * Creates and starts each service the app asked for since the last call, as the device would,
     * and runs an IntentService's work; returns the services.
     */
    public static List<Service> runStartedServices() {
        List<Service> services = new ArrayList<>();
        Intent intent;
        // Each call takes one queued intent off the list, so the loop ends once the queue is
        // empty. It also picks up services started by services created in this loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // onStartCommand gets flags 0 and start id 1.
                Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                if (service instanceof IntentService) {
                    // An IntentService does its work on its own looper; idling that looper runs
                    // the queued intent's onHandleIntent before the next service is built.
                    Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
                    shadowOf(looper).idle();
                }
                services.add(service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The main looper is idled last, so results the services posted back reach the app before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return services;
    }

}
