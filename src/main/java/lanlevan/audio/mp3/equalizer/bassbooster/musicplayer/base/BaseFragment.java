/*
 * Base for fragments, which must each provide initViews and initListeners; both are abstract, with
 * no default.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base;

import android.support.v4.app.Fragment;

/**
 * Base of the list fragments; each finds its views and sets its listeners once its view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract void initViews();

    protected abstract void initListeners();
}
