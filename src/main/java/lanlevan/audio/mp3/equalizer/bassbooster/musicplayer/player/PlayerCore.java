/*
 * Gives the player's life-cycle names to the engine calls it inherits, each a one-line forward
 * with nothing added.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

/**
 * Maps the player's life-cycle calls onto the engine. stop fades out, as the sleep timer's end
 * expects.
 */
abstract class PlayerCore extends MediaPlayerEngine {

    public void initPlayer() {
        initMediaPlayer();
    }

    public void releasePlayer() {
        releaseMediaPlayer();
    }

    public void stop() {
        stopWithFade();
    }

    /**
     * Goes straight to the engine's seekTo, which BasePlayer overrides to call this method.
     */
    protected void seekToPosition(int msec) {
        // Calling super is what keeps this from reaching BasePlayer's override and looping back
        // here.
        super.seekTo(msec);
    }
}
