/*
 * Checked exception that EqualizerConfig.load throws when the stored equalizer JSON cannot be
 * read.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.equalizer;

public class EqualizerParseException extends Exception {

    public EqualizerParseException(String message) {
        super(message);
    }
}
