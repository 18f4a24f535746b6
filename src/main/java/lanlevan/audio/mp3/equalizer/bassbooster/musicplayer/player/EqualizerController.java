/*
 * Keeps at most one Equalizer: init releases the old effect before holding the new one, and
 * release nulls the field, so a second release is a no-op. The setters forward to the effect only
 * while one is held. apply loads a whole saved config band by band, and getEqualizer hands out the
 * held effect, which is null before init or after release.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player;

import android.media.audiofx.Equalizer;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerBand;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer.EqualizerConfig;

/**
 * Holds the Equalizer of the player's current audio session.
 */
class EqualizerController {

    private Equalizer equalizer = null;

    /**
     * Takes over a new effect; the one of the previous session is released.
     */
    public void init(Equalizer equalizer) {
        release();
        this.equalizer = equalizer;
    }

    /**
     * Puts the saved bands on the effect: band i at the saved minimum plus the i-th saved
     * progress. A null config leaves the effect as it is.
     */
    public void apply(EqualizerConfig config) {
        if (config == null)
            return;
        // The band count comes from the effect, not the config. A config band that is null for an
        // index is skipped, and that band keeps its current level.
        short bands = equalizer.getNumberOfBands();
        for (short i = 0; i < bands; i++) {
            EqualizerBand band = config.getBand(i);
            if (band != null)
                equalizer.setBandLevel(i, (short) (band.getMinEqualizer() + band.getProgress()));
        }
    }

    public void setEnabled(boolean enabled) {
        if (equalizer != null)
            equalizer.setEnabled(enabled);
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public void setBandLevel(short band, short level) {
        if (equalizer != null)
            equalizer.setBandLevel(band, level);
    }

    public void setPreset(short preset) {
        if (equalizer != null)
            equalizer.usePreset(preset);
    }

    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }
}
