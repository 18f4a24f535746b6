/*
 * RxJava function that ignores its input's value and returns the device's music from the media
 * store, keeping only songs longer than one minute.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.scan;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import io.reactivex.functions.Function;

import java.util.ArrayList;

public class LocalMusicFunction implements Function<Object, ArrayList<Music>> {



    @Override
    public ArrayList<Music> apply(Object ignore) throws Exception {
        // The input is cast to Boolean, so a non-null argument of any other type throws
        // ClassCastException.
        return loadMusic((Boolean) ignore);
    }

    // The flag is ignored; short songs are always filtered out.
    public ArrayList<Music> loadMusic(Boolean flag) throws Exception {
        return LocalMusicScanner.queryMusic(App.getInstance(), true);
    }
}
