/*
 * Checks PlayerManager's play-mode rules at the ends of a three-song playlist, and what it does
 * when a track's file is missing or its playback fails. Setup clears the singletons, indexes songs
 * A, B and C under "Rules", makes every source last 5000 ms, creates the music service and starts
 * in cycle mode. The tests drive the player directly and move the main looper's clock to let
 * tracks end or callbacks run.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.service.MusicPlayerService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The play-mode rules and the error paths of the one player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    private PlayerManager player;
    /**
     * The service is created before playback and destroyed after each test.
     */
    private ServiceController<MusicPlayerService> service;

    @Before
    public void setUp() {
        Host.resetApp();
        player = PlayerManager.getInstance();
        Host.installMediaIndex();
        // The media player sees 5000 ms per track, whatever duration the index records.
        Host.playableMedia(5000);
        service = Robolectric.buildService(MusicPlayerService.class).create();
        ArrayList<Music> list = new ArrayList<>();
        for (String title : new String[]{"A", "B", "C"}) {
            // Each Music uses its title as id too, and its url is the path addSong returned.
            list.add(new Music(title, title, "", Host.addSong("Rules", title, "", "", 1, 90000), "", ""));
        }
        player.setPlaylist(list);
        player.setPlayMode("_music_player_mode_cycle_");
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Moving the main looper's clock runs the player's completion and posted callbacks due within
     * that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String track() {
        return player.getCurrentMusic().getTitle();
    }

    @Test
    public void stepsFollowTheModeAtTheEnds() {
        player.playAt(0);
        // In cycle mode, previous from the first track wraps to C, and next from the last wraps
        // back to A.
        player.playPrevious();
        assertEquals("C", track());
        player.playNext();
        assertEquals("A", track());

        player.setPlayMode("_music_player_mode_single_");
        player.playAt(1);
        // 5500 ms passes B's 5000 ms duration, so B completes. Single mode plays B again and the
        // status stays playing.
        idle(5500); // B ends
        assertEquals("B", track());
        assertEquals("_music_player_status_playing_", player.getPlayerStatus());

        player.setPlayMode("_music_player_mode_random_");
        // getPlaylist's list is cleared in place; the test passes as long as next and previous on
        // the empty list do not throw.
        player.getPlaylist().clear();
        player.playNext(); // an emptied playlist steps nowhere
        player.playPrevious();
    }

    @Test
    public void aMissingFileStopsAndAFailingTrackIsSkipped() {
        player.playAt(0);
        idle(100);
        // B's file is deleted before the player steps to it, so opening it fails and the player
        // stops instead of skipping.
        new File(player.getPlaylist().get(1).getUrl()).delete();
        player.playNext();
        idle(100);
        assertEquals("_music_player_status_stopped_", player.getPlayerStatus());

        // From the stopped B, next plays C. A reported error then skips on: in cycle mode that
        // wraps to A, on the same MediaPlayer object, which plays again.
        player.playNext();
        idle(100);
        MediaPlayer engine = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(engine.isPlaying());
        shadowOf(engine).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(100);
        assertEquals("A", track());
        assertTrue(engine.isPlaying());
    }
}
