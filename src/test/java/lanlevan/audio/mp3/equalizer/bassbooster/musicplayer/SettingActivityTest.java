/*
 * Tests SettingActivity and the CommonSettingActivity pages it opens, under Robolectric. setUp
 * resets the app, mounts external storage and routes AsyncTask work into scanWork instead of
 * running it, so each test decides when a rescan walks the files: on a thread, inline, or not at
 * all. Rows are found by label text and clicked, and the intent they start is built into a page.
 * status restarts the settings screen so it shows what a page changed. play seeds a media index,
 * creates the player service and starts a playlist, and pressKey broadcasts media-button events.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.common.storage.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.service.MusicPlayerService;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.service.LocalScannerService;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.folderscan.FolderScanTaskTest.MediaScanner;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.circleSeekbar.CircleSeekBar;

import static lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.folderscan.FolderScanTaskTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: its five pages, rescan, headset, fade and music-lock settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    /**
     * The Runnables AsyncTask would have executed, in order; tests run scanWork.get(0) as the
     * rescan's background work.
     */
    private final List<Runnable> scanWork = new ArrayList<>();
    private ActivityController<SettingActivity> settings;

    @Before
    public void setUp() {
        Host.resetApp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Background work is only collected here, so nothing on the scan's worker side runs until
        // a test runs it.
        ShadowPausedAsyncTask.overrideExecutor(scanWork::add);
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
    }

    private static View find(View view, String text) {
        // contentEquals compares the CharSequence directly, so styled text matches too; the search
        // is depth-first and stops at the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The settings row labelled label. */
    private View row(int label) {
        // The clickable row is the label's parent; an unknown label makes find return null and
        // this throw.
        return (View) find(settings.get().getWindow().getDecorView(), app.getString(label)).getParent();
    }

    /** Taps the row and opens the page it starts. */
    private CommonSettingActivity open(int label) {
        row(label).performClick();
        // The tap must have started an activity; that intent is taken from the shadow and built
        // into a new page.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        return Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
    }

    /** Back on the settings screen: what its view id shows. */
    private String status(int id) {
        // A full pause, stop, restart and resume cycle, so the screen shows values set on the
        // pages opened from it.
        settings.pause().stop().restart().resume();
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    private static String text(CommonSettingActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void play(String... titles) {
        Host.installMediaIndex();
        Host.playableMedia(60000);
        ArrayList<Music> songs = new ArrayList<>();
        for (String title : titles) {
            // Each title is added to the index, and the value addSong returns goes into the Music
            // built for the playlist.
            songs.add(new Music(title, title, "Singer", Host.addSong("Music", title, "Singer", "Album", 1, 60000), "Album", null));
        }
        // The service is created before the playlist is set and playback starts.
        Robolectric.buildService(MusicPlayerService.class).create();
        PlayerManager.getInstance().setPlaylist(songs);
        PlayerManager.getInstance().playAt(0);
    }

    private void pressKey(int key) {
        // Only a key-down event is sent; main.idle then delivers the broadcast and whatever it
        // posts.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        main.idle();
    }

    @Test
    public void eachRowOpensItsPage() {
        // Each row holds the label to tap, the page's expected title, and a view that page must
        // show.
        int[][] rows = {
                {R.string.setting_label_rescan, R.string.common_setting_rescan_title, R.id.rescan_button},
                {R.string.setting_label_headset, R.string.common_setting_headset_title, R.id.headset_switch},
                {R.string.setting_label_fade, R.string.common_setting_fade_title, R.id.fade_time_group},
                {R.string.setting_label_privacy_policy, R.string.common_setting_privacy_policy_title, R.id.common_setting_text},
                {R.string.setting_label_about, R.string.common_setting_about_title, R.id.common_setting_text}};
        for (int[] row : rows) {
            CommonSettingActivity page = open(row[0]);
            assertEquals(app.getString(row[1]), text(page, R.id.common_head_title));
            // The view must be shown and the page must not be finishing.
            assertTrue(page.findViewById(row[2]).isShown() && !page.isFinishing());
        }
    }

    @Test
    public void rescanCountsTheFilesHandsThemToTheScannerAndRestartsTheLibraryScan() throws Exception {
        // The provider is registered under MediaStore's authority, so scan requests land in
        // MediaScanner.scanned, cleared next.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        MediaScanner.scanned.clear();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Three audio files should be found; the others are skipped: the zero-byte empty.mp3,
        // r.mp3 in a folder holding .nomedia, and h.mp3 in the hidden .cache folder.
        HashSet<String> audio = new HashSet<>(Arrays.asList(file("Music/a.mp3", 64), file("Music/Live/b.ogg", 64), file("c.flac", 64)));
        file("Music/empty.mp3", 0);
        file("Ringtones/.nomedia", 0);
        file("Ringtones/r.mp3", 64);
        file(".cache/h.mp3", 64);
        CommonSettingActivity page = open(R.string.setting_label_rescan);

        page.findViewById(R.id.rescan_button).performClick();
        // After 300 ms, before the walk has run at all, the button offers to stop and the percent
        // is strictly between 0 and 100, so progress advances on its own timer.
        main.idleFor(Duration.ofMillis(300));
        assertEquals(app.getString(R.string.common_setting_rescan_stop_rescan), text(page, R.id.rescan_button));
        int progress = Integer.parseInt(text(page, R.id.rescan_percent_text));
        assertTrue(progress > 0 && progress < 100);
        // The queued walk runs on its own thread and is joined, then main.idle delivers its
        // results to the page.
        Thread walk = new Thread(scanWork.get(0));
        walk.start();
        walk.join();
        main.idle();

        assertEquals("3", text(page, R.id.rescan_count_text));
        assertTrue(text(page, R.id.rescan_message_text).startsWith(root + "/"));
        // Waits for three scan requests and checks they are exactly the three audio files.
        assertEquals(audio, MediaScanner.await(3));
        assertEquals("100", text(page, R.id.rescan_percent_text));
        assertEquals(100, ((CircleSeekBar) page.findViewById(R.id.rescan_seek_bar)).getProgress());
        assertEquals(app.getString(R.string.common_setting_rescan_start_rescan), text(page, R.id.rescan_button));
        // About 1.5 s after finishing, the library scan service is started again.
        main.idleFor(Duration.ofMillis(1500));
        assertEquals(LocalScannerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rescanButtonStopsARunningScan() throws Exception {
        file("Music/a.mp3", 64);
        CommonSettingActivity page = open(R.string.setting_label_rescan);
        page.findViewById(R.id.rescan_button).performClick();
        // Stopped 120 ms in, before the queued walk has run.
        main.idleFor(Duration.ofMillis(120));

        page.findViewById(R.id.rescan_button).performClick();
        // Running the walk after the stop counts nothing, the percent jumps to 100, and no second
        // task is queued.
        scanWork.get(0).run();
        main.idle();

        assertEquals(app.getString(R.string.common_setting_rescan_start_rescan), text(page, R.id.rescan_button));
        assertEquals("0", text(page, R.id.rescan_count_text));
        assertEquals("100", text(page, R.id.rescan_percent_text));
        assertEquals(1, scanWork.size());
    }

    @Test
    public void rescanWithStorageNotMountedReportsTheErrorAndEnds() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CommonSettingActivity page = open(R.string.setting_label_rescan);
        page.findViewById(R.id.rescan_button).performClick();
        scanWork.get(0).run(); // the scan's thread: it ends without an exception
        main.idle();
        // The error shows only as the log message onScanningError under tag CUSTOM.
        assertTrue(ShadowLog.getLogsForTag("CUSTOM").stream().anyMatch(item -> "onScanningError".equals(item.msg)));
    }

    @Test
    public void headsetOffShowsClosedAndKeysDoNothing() {
        // Two songs, so that next or previous would change the current title.
        play("One", "Two");
        main.idle();

        // A single tap turns the headset setting off, from its default of on.
        open(R.string.setting_label_headset).findViewById(R.id.headset_switch).performClick();
        assertEquals(app.getString(R.string.setting_head_set_status_closed), status(R.id.headset_status));
        pressKey(KeyEvent.KEYCODE_HEADSETHOOK);
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        pressKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Still playing "One": the hook, next and previous keys were all ignored.
        assertEquals("_music_player_status_playing_", PlayerManager.getInstance().getPlayerStatus());
        assertEquals("One", PlayerManager.getInstance().getCurrentMusic().getTitle());

        // switched on again, the same key acts
        open(R.string.setting_label_headset).findViewById(R.id.headset_switch).performClick();
        // Switched back on, the same hook key pauses playback.
        pressKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("_music_player_status_paused_", PlayerManager.getInstance().getPlayerStatus());
    }

    @Test
    public void chosenFadeTimeShowsAndFadesInTheSongOverIt() {
        ((RadioGroup) open(R.string.setting_label_fade).findViewById(R.id.fade_time_group)).getChildAt(1).performClick();
        assertEquals(String.format(app.getString(R.string.setting_sound_fade_time), 0.5f), status(R.id.fade_status));

        play("One");
        MediaPlayer player = ReflectionHelpers.getField(PlayerManager.getInstance(), "mediaPlayer");
        // One task at a time until playback starts, so start marks the beginning of the fade.
        while (!player.isPlaying()) {
            main.runOneTask();
        }
        long start = SystemClock.uptimeMillis();
        // 250 ms into the 500 ms fade, the left volume is about half (0.5 ± 0.1).
        while (SystemClock.uptimeMillis() - start < 250) {
            main.runOneTask();
        }
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.1f);
        // Idling the rest of the fade moves the clock to 500 ± 50 ms after start, so its steps
        // stop at the chosen time.
        main.idle();
        assertEquals(500, SystemClock.uptimeMillis() - start, 50);
    }

    @Test
    public void musicLockSwitchTogglesAndPersists() {
        View lock = settings.get().findViewById(R.id.navigationMusicLockSwitch);
        // The music-lock switch starts selected.
        assertTrue(lock.isSelected());
        row(R.string.setting_label_music_lock).performClick();
        // A default of true is passed, so only a stored false passes.
        assertFalse(lock.isSelected() || SharedPrefs.getInstance().getBoolean(app, "_switch_music_lock_", true));
        // A newly built SettingActivity reads the stored false.
        assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.navigationMusicLockSwitch).isSelected());
        row(R.string.setting_label_music_lock).performClick();
        // A default of false now, so only a stored true passes.
        assertTrue(lock.isSelected() && SharedPrefs.getInstance().getBoolean(app, "_switch_music_lock_", false));
    }
}
