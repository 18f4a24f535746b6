/*
 * Mutable bean holding one equalizer band's tag, max, progress, minEqualizer and maxEqualizer.
 * EqualizerConfig copies each field to and from JSON under a key with the same name. Number fields
 * default to 0 and the tag to null. toString lists all five values.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer;

/**
 * Plain holder for one band. EqualizerConfig keys bands by tag, so the tag must be set before
 * addBand.
 */
public class EqualizerBand {

    /**
     * Used as the map key in EqualizerConfig. A later band with the same tag replaces the earlier
     * one but keeps the earlier one's position, as LinkedHashMap does on re-insertion.
     */
    private String tag;

    private int max;

    private int progress;

    private int minEqualizer;

    private int maxEqualizer;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMinEqualizer() {
        return minEqualizer;
    }

    public void setMinEqualizer(int minEqualizer) {
        this.minEqualizer = minEqualizer;
    }

    public int getMaxEqualizer() {
        return maxEqualizer;
    }

    public void setMaxEqualizer(int maxEqualizer) {
        this.maxEqualizer = maxEqualizer;
    }

    @Override
    public String toString() {
        return "EqualizerBand{" +
                "tag='" + tag + '\'' +
                ", max=" + max +
                ", progress=" + progress +
                ", minEqualizer=" + minEqualizer +
                ", maxEqualizer=" + maxEqualizer +
                '}';
    }
}
