/*
 * Turns JSON array text into a list of Music beans, copying id, title, url, author as singer and
 * pic as cover from each element.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.api;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicParser {

    public static ArrayList<Music> parseMusicList(String text) {
        ArrayList<Music> musics = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(text);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject object = arr.optJSONObject(i);
                Music music = new Music();
                // Missing keys become empty strings through optString rather than null.
                music.setId(object.optString("id"));
                music.setTitle(object.optString("title"));
                music.setSinger(object.optString("author"));
                music.setUrl(object.optString("url"));
                music.setCover(object.optString("pic"));
                musics.add(music);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musics;
    }
}
