/*
 * Keeps at most one Virtualizer: init releases the effect it held before taking the new one, and
 * release nulls the field so it may be called again. The setters do nothing while no effect is
 * held.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.media.audiofx.Virtualizer;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerConfig;

/**
 * Holds the Virtualizer of the player's current audio session.
 */
class VirtualizerController {

    private Virtualizer virtualizer = null;

    /**
     * Takes over a new effect; the one of the previous session is released.
     */
    public void init(Virtualizer virtualizer) {
        release();
        this.virtualizer = virtualizer;
    }

    /**
     * Sets the strength from the saved knob step, mapped as the equalizer screen does: step 1 is
     * off, step n gives n * 1000 / 14. A null config leaves the effect as it is.
     */
    public void apply(EqualizerConfig config) {
        if (config == null)
            return;
        int step = config.getVirtual();
        // For example, step 5 gives 5000 / 14 = 357.14, cut to 357 by the short cast, and step 14
        // gives 1000.
        setStrength((short) (step == 1 ? 0 : (step * 1000) / 14.0f));
    }

    public void setEnabled(boolean enabled) {
        if (virtualizer != null)
            virtualizer.setEnabled(enabled);
    }

    public void setStrength(short strength) {
        if (virtualizer != null)
            virtualizer.setStrength(strength);
    }

    public void release() {
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }
}
