/*
 * Lets the owner tell a user's drag apart from a value set in code, since the two arrive through
 * different methods.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.equalizerSeekbar;

/**
 * Reports of a CustomEqualizerSeekBar: a drag starts with onDragStart, reports every move through
 * onProgressChanged and ends with onDragEnd; setProgress reports through onProgressSet.
 */
public interface CustomEqualizerSeekBarListener {

    void onDragStart();

    void onProgressSet(int progress);

    void onProgressChanged(int progress);

    void onDragEnd(int progress);
}
