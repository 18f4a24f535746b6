/*
 * Checks how MusicGroupMapper groups the songs held by the MusicCache singleton into the artist,
 * album and folder tabs. It runs as plain JUnit: it replaces the cache's song list directly and
 * needs no Android host. titles() turns each grouping into a key-sorted string of song titles, so
 * the assertions compare text.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.localmusic.browse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import static org.junit.Assert.assertEquals;

/** The artist, album and folder tabs' grouping of the scanned songs in MusicCache. */
public class MusicGroupMapperTest {

    @Test
    public void groupsBySingerAlbumAndParentFolderKeepingScanOrder() throws Exception {
        // The fourth song has Ana Lake's artist and the Morning album but lives in the Night
        // folder, so the folder grouping differs from the album grouping.
        MusicCache.getInstance().setMusicList(new ArrayList<>(Arrays.asList(
                new Music("1", "Blue Sky", "Ana Lake", "/sdcard/Music/Morning/Blue Sky.mp3", "Morning", ""),
                new Music("2", "Moon Road", "Ben Stone", "/sdcard/Download/Night/Moon Road.mp3", "Night", ""),
                new Music("3", "Early Train", "Ana Lake", "/sdcard/Music/Morning/Early Train.mp3", "Morning", ""),
                new Music("4", "Late Bus", "Ana Lake", "/sdcard/Download/Night/Late Bus.mp3", "Morning", ""))));
        MusicGroupMapper mapper = new MusicGroupMapper();

        // Inside a group, songs keep the scan order of the list, not title order.
        assertEquals("{Ana Lake=[Blue Sky, Early Train, Late Bus], Ben Stone=[Moon Road]}", titles(mapper.apply("artist")));
        assertEquals("{Morning=[Blue Sky, Early Train, Late Bus], Night=[Moon Road]}", titles(mapper.apply("album")));
        // The folder key is the parent folder's name: Late Bus joins Night after Moon Road,
        // matching list order.
        assertEquals("{Morning=[Blue Sky, Early Train], Night=[Moon Road, Late Bus]}", titles(mapper.apply("folder")));
    }

    @SuppressWarnings("unchecked")
    private static String titles(Object groups) {
        // A TreeMap sorts the keys, so the string does not depend on the order of the mapper's own
        // map.
        Map<String, List<String>> titles = new TreeMap<>();
        // apply is taken as returning a map of key to song list; the cast is unchecked, so another
        // shape fails here at run time.
        for (Map.Entry<String, ArrayList<Music>> group : ((Map<String, ArrayList<Music>>) groups).entrySet()) {
            List<String> list = new ArrayList<>();
            for (Music music : group.getValue()) {
                list.add(music.getTitle());
            }
            titles.put(group.getKey(), list);
        }
        return titles.toString();
    }
}
