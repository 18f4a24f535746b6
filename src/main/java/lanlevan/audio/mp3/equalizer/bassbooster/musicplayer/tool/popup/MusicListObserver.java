/*
 * Adapts a raw RxJava Observer by casting each emitted item to a list of Music and passing it to
 * onMusicsLoaded. onSubscribe and onComplete do nothing, and subclasses supply onError.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.popup;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public abstract class MusicListObserver implements Observer {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object o) {
        // The unchecked cast expects every item to be a Music list; any other type throws
        // ClassCastException here.
        onMusicsLoaded((ArrayList<Music>)o);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onMusicsLoaded(ArrayList<Music> musics);
}
