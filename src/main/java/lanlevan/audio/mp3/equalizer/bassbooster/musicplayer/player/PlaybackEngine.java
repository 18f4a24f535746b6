/*
 * Lists the low-level calls an audio engine has to offer, from creating and freeing the player
 * through loading, transport control and position queries.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

/**
 * The raw playback calls of one audio engine. These change no player status and tell no listener;
 * BasePlayer adds that on top.
 */
interface PlaybackEngine {

    void initMediaPlayer();

    void releaseMediaPlayer();

    int getAudioSessionId() throws NullPointerException;

    /**
     * A local file path or an http address.
     */
    void load(String url);

    void pause();

    void start();

    void stopWithFade();

    void seekTo(int msec);

    int getDuration();

    int getCurrentPosition();
}
