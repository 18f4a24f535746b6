/*
 * Adds nothing of its own: the one-argument LinearLayoutManager constructor lays items out
 * vertically and not reversed.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical LinearLayoutManager that every list of the app is laid out with.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
