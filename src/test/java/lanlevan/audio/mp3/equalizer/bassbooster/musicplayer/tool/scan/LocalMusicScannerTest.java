/*
 * Fills Robolectric's media index through Host, then calls LocalMusicScanner.queryMusic with the
 * short-song filter on or off and checks which songs it returns, in what order and with which
 * fields.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.scan;

import android.app.Application;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;

import static org.junit.Assert.assertEquals;

/** The scan of the media index: which rows become songs, and what a song carries. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicScannerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shortSongsOfAMinuteOrLessAreLeftOutOnlyWhenFilteringAndGoneFilesAlways() {
        Host.installMediaIndex();
        // Durations are in ms: 60000 is exactly a minute and is left out when filtering, while
        // 60001 is kept.
        Host.addSong("Music", "A Minute", "Ana Lake", "Morning", 1, 60000);
        Host.addSong("Music", "Just Over", "Ana Lake", "Morning", 1, 60001);
        // addSong gives the song's file path; deleting that file leaves a row whose file is gone,
        // and that row is dropped with or without the filter.
        new File(Host.addSong("Music", "Gone", "Ana Lake", "Morning", 1, 200000)).delete();

        assertEquals(Arrays.asList("Just Over"), titles(LocalMusicScanner.queryMusic(app, true)));
        assertEquals(Arrays.asList("A Minute", "Just Over"), titles(LocalMusicScanner.queryMusic(app, false)));
    }

    @Test
    public void rowsBecomeSongsWithTheirAlbumArtAndUnknownNamesNamed() {
        Host.installMediaIndex();
        String path = Host.addSong("Music/Morning", "Blue Sky", "Ana Lake", "Morning", 7, 185000);
        // An empty title and MediaStore.UNKNOWN_STRING as artist are both expected back as
        // Unknown.
        Host.addSong("Music", "", MediaStore.UNKNOWN_STRING, "Night", 8, 185000);
        // Art for album 7, the album Blue Sky was added with; the Night song's album has none, so
        // its cover comes back empty.
        Host.addAlbumArt(7, "/sdcard/art/7.jpg");

        ArrayList<Music> songs = LocalMusicScanner.queryMusic(app, true);
        assertEquals(2, songs.size());
        Music unknown = songs.get(0);
        assertEquals(Arrays.asList("Unknown", "Unknown", "Night", ""),
                Arrays.asList(unknown.getTitle(), unknown.getSinger(), unknown.getAlbum(), unknown.getCover()));
        Music song = songs.get(1);
        assertEquals(Arrays.asList("Blue Sky", "Ana Lake", "Morning", path, "/sdcard/art/7.jpg"),
                Arrays.asList(song.getTitle(), song.getSinger(), song.getAlbum(), song.getUrl(), song.getCover()));
    }

    @Test
    public void noMediaIndexGivesAnEmptyList() {
        // No installMediaIndex call here, and the query is expected to give an empty list rather
        // than fail.
        assertEquals(0, LocalMusicScanner.queryMusic(app, true).size());
    }

    private static List<String> titles(List<Music> songs) {
        List<String> titles = new ArrayList<>();
        for (Music music : songs) {
            titles.add(music.getTitle());
        }
        return titles;
    }
}
