/*
 * Keeps at most one BassBoost at a time: init releases the previous effect before taking the new
 * one, and every other call does nothing while none is held. apply turns the saved knob step into
 * a strength through setStrength, so it also does nothing before init.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.media.audiofx.BassBoost;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerConfig;

/**
 * Holds the BassBoost of the player's current audio session.
 */
class BassBoostController {

    private BassBoost bassBoost = null;

    /**
     * Takes over a new effect; the one of the previous session is released.
     */
    public void init(BassBoost bassBoost) {
        release();
        this.bassBoost = bassBoost;
    }

    /**
     * Sets the strength from the saved knob step, mapped as the equalizer screen does: step 1 is
     * off, step n gives n * 1000 / 14. A null config leaves the effect as it is.
     */
    public void apply(EqualizerConfig config) {
        if (config == null)
            return;
        int step = config.getBassBoost();
        // For example, step 3 gives 3000 / 14 = 214.28, which the short cast cuts to 214, and step
        // 14 gives 1000.
        setStrength((short) (step == 1 ? 0 : (step * 1000) / 14.0f));
    }

    public void setEnabled(boolean enabled) {
        if (bassBoost != null)
            bassBoost.setEnabled(enabled);
    }

    public void setStrength(short strength) {
        if (bassBoost != null)
            bassBoost.setStrength(strength);
    }

    public void release() {
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
    }
}
