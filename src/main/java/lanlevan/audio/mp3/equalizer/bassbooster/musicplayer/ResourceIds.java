package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

/**
 * Attribute arrays that the custom views read by index. Each is the styleable that res/values/attrs.xml
 * declares, whose attributes stand in the order the views read them.
 */
public final class ResourceIds {

    public static final class Styleable {
        // 0 background colour, 1 progress colour, 2 rect width, 3 rect height, 4 corner radius x,
        // 5 corner radius y, 6 dash advance, 7 dash phase
        public static final int[] DashProgressbar = R.styleable.DashProgressbar;
        // 0 background, 1 selected bar, 2 unselected bar, 3 selected progress, 4 unselected progress
        public static final int[] CustomEqualizerSeekBar = R.styleable.CustomEqualizerSeekBar;
    }
}
