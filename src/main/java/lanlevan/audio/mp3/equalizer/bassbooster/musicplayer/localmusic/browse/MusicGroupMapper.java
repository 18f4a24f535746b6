/*
 * Groups the musics held in MusicCache into a map keyed by singer, album or parent-folder name,
 * depending on the category string passed in. It implements RxJava's raw Function so
 * LocalMusicFragment can use it as a map step: apply casts the input to String and returns the
 * map. Each group keeps the musics in the cache's order, while the HashMap gives no order to the
 * keys. An empty or null cache, or a category other than "artist", "album" or "folder", returns
 * null.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.localmusic.browse;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MusicGroupMapper implements Function {

    @Override
    public Object apply(Object o) throws Exception {
        String category = (String) o;
        return groupBy(category);
    }

    /**
     * Categories are matched exactly. For example, "artist" goes to groupBySinger, while "music"
     * matches none and returns null.
     */
    public Map<String, ArrayList<Music>> groupBy(String category) throws Exception {
        Map<String, ArrayList<Music>> musicMap = null;
        if (category.equals("artist")) {
            musicMap = groupBySinger();
        } else if (category.equals("album")) {
            musicMap = groupByAlbum();
        } else if (category.equals("folder")) {
            musicMap = groupByFolder();
        }
        return musicMap;
    }

    private Map<String, ArrayList<Music>> groupBySinger() {
        ArrayList<Music> musicList = MusicCache.getInstance().getMusicList();
        Map<String, ArrayList<Music>> musicMap = null;

        if (musicList != null && musicList.size() > 0) {
            musicMap = new HashMap<>();

            for (Music music : musicList) {
                // Example: musics one, two and three by singers A, B and A give {A: [one, three],
                // B: [two]}.
                if (musicMap.containsKey(music.getSinger())) {
                    musicMap.get(music.getSinger()).add(music);
                } else {
                    ArrayList<Music> list = new ArrayList<>();
                    list.add(music);

                    musicMap.put(music.getSinger(), list);
                }
            }
        }

        return musicMap;
    }

    private Map<String, ArrayList<Music>> groupByAlbum() {
        ArrayList<Music> musicList = MusicCache.getInstance().getMusicList();
        Map<String, ArrayList<Music>> musicMap = null;

        if (musicList != null && musicList.size() > 0) {
            musicMap = new HashMap<>();

            for (Music music : musicList) {
                // Same scheme as by singer, keyed by the album value, so equal album strings from
                // different singers share one group.
                if (musicMap.containsKey(music.getAlbum())) {
                    musicMap.get(music.getAlbum()).add(music);
                } else {
                    ArrayList<Music> list = new ArrayList<>();
                    list.add(music);

                    musicMap.put(music.getAlbum(), list);
                }
            }
        }

        return musicMap;
    }

    private Map<String, ArrayList<Music>> groupByFolder() {
        ArrayList<Music> musicList = MusicCache.getInstance().getMusicList();
        Map<String, ArrayList<Music>> musicMap = null;

        if (musicList != null && musicList.size() > 0) {
            musicMap = new HashMap<>();

            for (Music music : musicList) {
                File musicFile = new File(music.getUrl());
                File parentFile = musicFile.getParentFile();
                // Keys on the folder's name only, not its full path. Musics in /a/Music and
                // /b/Music therefore share one group named "Music".
                String folderName = parentFile.getName();

                if (musicMap.containsKey(folderName)) {
                    musicMap.get(folderName).add(music);
                } else {
                    ArrayList<Music> list = new ArrayList<>();
                    list.add(music);

                    musicMap.put(folderName, list);
                }
            }
        }

        return musicMap;
    }
}
