/*
 * Fetches the downloads that have a given status off the main thread and delivers the list on the
 * main thread. The type is emitted once and mapped through DownloadDao on the io scheduler. The
 * result is observed on the Android main thread and reaches the observer's onMusicsLoaded. An
 * exception from the query reaches the observer's onError instead.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.popup;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store.DownloadDao;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MusicLoader {

    /**
     * A null or empty type throws NullPointerException at once, before anything is subscribed.
     */
    public static void loadMusics(String type, MusicListObserver observer) throws Exception {
        // not allowed null type
        if (StringUtils.isEmpty(type)) throw new NullPointerException("type can not be null");

        Observable
                .just(type)
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String type) throws Exception {
                        // Runs on an io scheduler thread, because subscribeOn below moves the
                        // emission and this map there.
                        return DownloadDao.getInstance().queryDownloadsByStatus(App.getInstance(), type);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
