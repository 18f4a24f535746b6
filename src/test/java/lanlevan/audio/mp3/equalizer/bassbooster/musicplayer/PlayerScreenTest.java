/*
 * Exercises playback through the main screen and its player service. setUp indexes three 185000 ms
 * songs, opens MainActivity and runs the services it started. Tests mostly call play(), which sets
 * the scanned songs as PlayerManager's playlist, then tap buttons, send broadcasts or call
 * MainActivity's handlers. They advance the paused main-looper clock with idle(seconds) so
 * progress, track ends, prepare delays and the sleep timer happen without real waiting. Assertions
 * read the title on screen, PlayerManager's status strings and, by reflection, whether the private
 * "mediaPlayer" engine is really playing. tearDown stops playback, takes the activity down and
 * destroys each service it started.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.common.storage.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.scan.LocalMusicScanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playback as a user drives it, with the main screen and its player service started. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private static final String PLAYING = "_music_player_status_playing_";
    private static final String PAUSED = "_music_player_status_paused_";

    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerManager player;
    private ActivityController<MainActivity> main;
    /**
     * The services are kept so tearDown can call onDestroy on each one.
     */
    private List<Service> services;

    @Before
    public void setUp() {
        Host.resetApp();
        player = PlayerManager.getInstance();
        Host.installMediaIndex();
        for (String title : new String[]{"Blue Sky", "Early Train", "Moon Road"}) {
            Host.addSong("Music", title, "Ana", "Morning", 1, 185000);
        }
        Host.playableMedia(185000);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        services = Host.runStartedServices();
    }

    @After
    public void tearDown() {
        player.stopPlayback();
        main.pause().stop().destroy();
        for (Service service : services) {
            service.onDestroy();
        }
    }

    private static void idle(int seconds) {
        // idleFor moves Robolectric's clock forward and runs every task that falls due. One call
        // is thus that many seconds of playback time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The library's songs (by title) as the playlist, as the library screens set it. */
    private void play(int index) {
        player.setPlaylist(LocalMusicScanner.queryMusic(app, true));
        player.playAt(index);
        idle(1);
    }

    private boolean engineIsPlaying() {
        // The engine is read from the private field "mediaPlayer" by name, so this test depends on
        // that field name.
        return ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer").isPlaying();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    @Test
    public void tappingASongInTheLibraryPlaysIt() throws Exception {
        // The main screen is paused and stopped while the library is on top, then restarted and
        // resumed, as when the user comes back to it.
        main.pause().stop();
        ActivityController<LocalMusicActivity> local = Robolectric.buildActivity(LocalMusicActivity.class).setup();
        RecyclerView list = local.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        // Polls up to 250 times at 20 ms, about 5 s, until the first tab has rows.
        for (int i = 0; i < 250 && list.getChildCount() == 0; i++) {
            Thread.sleep(20); // the scan runs on an Rx thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Row 1 is "Early Train" in the library's title order.
        list.getChildAt(1).performClick();
        idle(1);
        local.pause().stop().destroy();
        main.restart().resume();

        assertEquals(PLAYING, player.getPlayerStatus());
        assertTrue(engineIsPlaying());
        assertEquals("Early Train", text(R.id.title));
        assertNotNull(main.get().findViewById(R.id.plastic_dish_body).getAnimation());
        idle(1);
        String before = text(R.id.current_progress);
        // Three seconds of clock must change the progress text; 185000 ms shows as "03:05".
        idle(3);
        assertNotEquals(before, text(R.id.current_progress));
        assertEquals("03:05", text(R.id.max_progress));
    }

    @Test
    public void playPauseTogglesFromTheMainAndLockScreens() {
        play(0);
        View lock = Robolectric.buildActivity(MusicLockScreenActivity.class).setup().get().findViewById(R.id.music_lock_player_state);
        // The same pair of taps runs on the main button and the lock screen's button. Each
        // button's selected state must follow the engine.
        for (View button : new View[]{main.get().findViewById(R.id.button_player_status), lock}) {
            button.performClick();
            assertEquals(PAUSED, player.getPlayerStatus());
            assertFalse(engineIsPlaying() || button.isSelected());
            button.performClick();
            assertEquals(PLAYING, player.getPlayerStatus());
            assertTrue(engineIsPlaying() && button.isSelected());
        }
    }

    @Test
    public void nextPreviousAndTheEndOfATrackFollowThePlayMode() {
        play(0);
        // 186 s passes the end of the 185 s first track. In the starting mode, playback must move
        // on to the next song and keep playing.
        idle(186);
        assertEquals("Early Train", text(R.id.title));
        assertTrue(engineIsPlaying());
        Visualizer earlier = player.getVisualizer();
        main.get().onPlayerPre(null);
        assertEquals("Blue Sky", text(R.id.title));
        // each track's new Visualizer frees the one before
        assertThrows(IllegalStateException.class, () -> earlier.setEnabled(true));
        main.get().onPlayerNext(null);
        assertEquals("Early Train", text(R.id.title));
        View mode = main.get().findViewById(R.id.button_player_mode);
        // One tap from the starting cycle mode gives single. Next and previous then keep "Early
        // Train".
        mode.performClick(); // single
        main.get().onPlayerNext(null);
        main.get().onPlayerPre(null);
        assertEquals("Early Train", text(R.id.title));
        mode.performClick(); // random
        Set<String> heard = new HashSet<>();
        // Forty random picks among three songs are expected to reach all of them.
        for (int i = 0; i < 40; i++) {
            main.get().onPlayerNext(null);
            heard.add(text(R.id.title));
        }
        assertEquals(3, heard.size());
    }

    @Test
    public void movingTheSeekBarMovesThePosition() {
        play(0);
        SeekBar bar = main.get().findViewById(R.id.player_seekBar);
        // AbsSeekBar's default key step is a twentieth of its max. If the bar's max is the 185000
        // ms track length, one press moves it by 9250, above the 9000 checked.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int target = bar.getProgress();
        // Idling lets the seek reach the player before its position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(target > 9000);
        assertTrue(player.getCurrentPosition() >= target);
    }

    private RecyclerView openPlaylist() {
        main.get().onPlayerList(null);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The dialog's rows are laid out only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    private static String row(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void playlistDialogListsPlaysAndDeletes() {
        play(0);
        RecyclerView rows = openPlaylist();
        assertEquals(3, rows.getChildCount());
        assertEquals("Moon Road", row(rows, 2));
        // Tapping row 2 plays "Moon Road" and closes the dialog.
        rows.getChildAt(2).performClick();
        idle(1);
        assertEquals("Moon Road", text(R.id.title));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        rows = openPlaylist();
        // Deletes "Blue Sky" while "Moon Road" plays. "Early Train" moves up to row 0, and tapping
        // it must play it at its new place.
        rows.getChildAt(0).findViewById(R.id.button_delete).performClick();
        idle(1);
        assertEquals(2, player.getPlaylist().size());
        assertEquals("Early Train", row(rows, 0));
        rows.getChildAt(0).performClick(); // a row below the deleted one plays its new place
        idle(1);
        assertEquals("Early Train", text(R.id.title));
        assertTrue(engineIsPlaying());
    }

    @Test
    public void nextAfterDeletingAnEarlierRowPlaysTheFollowingSong() {
        play(1);
        // "Early Train" at index 1 is playing when the earlier "Blue Sky" row is deleted. Next
        // must still go to "Moon Road" and not skip a song.
        openPlaylist().getChildAt(0).findViewById(R.id.button_delete).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        main.get().onPlayerNext(null);
        idle(1);
        assertEquals("Moon Road", text(R.id.title));
    }

    @Test
    public void nextWhileTheSongPreparesPlaysIt() {
        // a streamed song takes time to prepare; the player answers a call it can't take in that
        // state with an error, as a device does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 2500));
        play(0);
        // Three seconds cover the first song's 2.5 s prepare.
        idle(3);
        // EMULATE makes a call in a state the player can't take it in report an error, rather than
        // throw or be ignored.
        shadowOf(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        main.get().onPlayerNext(null);
        // Five seconds cover the next song's 2.5 s prepare.
        idle(5);
        assertEquals("Early Train", text(R.id.title));
        assertEquals(PLAYING, player.getPlayerStatus());
        assertTrue(engineIsPlaying());
    }

    private Intent screenOff() {
        // Clears earlier starts, so the intent returned is one caused by this broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lockScreenShowsOnScreenOffWhilePlayingWithTheSwitchOn() {
        play(0);
        // The lock screen opens on screen-off only while playing. It stays closed once paused, or
        // once "_switch_music_lock_" is false even though playback runs.
        assertEquals(MusicLockScreenActivity.class.getName(), screenOff().getComponent().getClassName());
        player.pausePlayback();
        assertNull(screenOff());
        player.startPlayback();
        SharedPrefs.getInstance().put(app, "_switch_music_lock_", false);
        assertNull(screenOff());
    }

    /** One press of a key: a down and an up event. */
    private void press(int keyCode) {
        // Both a down and an up event are sent, as one real key press gives.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        idle(1);
    }

    @Test
    public void headsetKeysActOnlyWhileTheSettingIsOn() {
        play(0);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Early Train", text(R.id.title));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Blue Sky", text(R.id.title));
        // The headset hook pauses, and play-pause resumes.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(PAUSED, player.getPlayerStatus());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(engineIsPlaying());

        // With "_setting_headset_" false, neither key changes anything: the status stays playing
        // and "Blue Sky" stays shown.
        SharedPrefs.getInstance().put(app, "_setting_headset_", false);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(PLAYING, player.getPlayerStatus());
        assertEquals("Blue Sky", text(R.id.title));
    }

    /** Opens the drawer's timer, picks the choice and taps OK. */
    private void setTimer(int choice) {
        main.get().onNavigationTimer(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.positive).performClick();
    }

    @Test
    public void sleepTimerEndStopsPlayback() {
        play(0);
        setTimer(R.id.layoutMinutes_10);
        // At 595 s the 10-minute timer has not ended. Eight more seconds make 603 s, past 600, by
        // which time playback has stopped and the left volume has been faded to 0.
        idle(9 * 60 + 55);
        assertEquals(PLAYING, player.getPlayerStatus());
        idle(8);
        assertEquals("_music_player_status_stopped_", player.getPlayerStatus());
        MediaPlayer engine = ReflectionHelpers.getField(player, "mediaPlayer");
        assertFalse(engine.isPlaying());
        assertEquals(0f, shadowOf(engine).getLeftVolume(), 0f); // faded out
    }

    @Test
    public void sleepTimerOffEndsTheEarlierCountdown() {
        play(0);
        setTimer(R.id.layoutMinutes_10);
        idle(60);
        // Choosing the off option one minute in leaves playback stopped. After play is tapped
        // again, ten more minutes pass the 600 s the first countdown had, and playback must still
        // be running.
        setTimer(R.id.layoutNotOpen);
        idle(3);
        assertEquals("_music_player_status_stopped_", player.getPlayerStatus());
        main.get().findViewById(R.id.button_player_status).performClick();
        idle(10 * 60);
        assertEquals(PLAYING, player.getPlayerStatus());
    }
}
