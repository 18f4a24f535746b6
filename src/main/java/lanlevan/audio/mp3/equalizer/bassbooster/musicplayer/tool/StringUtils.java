/*
 * Returns true for null or a zero-length string; a string of spaces counts as not empty.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return !(str != null && str.length() > 0);
    }

}
