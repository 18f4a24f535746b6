/*
 * Adapts RxJava's raw Observer to one callback: each onNext value is cast to a grouping map and
 * passed to onMusicMapReceived. Subscribe, error and completion do nothing unless a subclass
 * overrides them.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.localmusic.browse;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Map;

public abstract class MusicMapObserver implements Observer {

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
    }

    @Override
    public void onNext(Object data) {
        onMusicMapReceived((Map<String, ArrayList<Music>>) data);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    public abstract void onMusicMapReceived(Map<String, ArrayList<Music>> musicMap);
}
