/*
 * Tests EqualizerActivity against a shadow device Equalizer with five bands, levels from -1500 to
 * 1500, and three presets whose band levels are written when one is chosen. Before each test the
 * player is initialised and the screen is built. Tests click the switch and presets, turn Croller
 * knobs by touching a step's angle, and drag band sliders through the window. They read the
 * player's Equalizer, BassBoost and Virtualizer back, also after reopening the screen and
 * initialising the player again.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.croller.Croller;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.equalizerSeekbar.CustomEqualizerSeekBar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer screen on a device equalizer with five bands, -1500..1500 mB and three presets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerActivityTest.DeviceEqualizer.class)
public class EqualizerActivityTest {
    /**
     * Centre frequencies in milliHertz, as Equalizer reports them: 60000 is shown as 60.0Hz and
     * 3600000 as 3.6KHz.
     */
    private static final int[] FREQS = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESETS = {"Normal", "Pop", "Rock"};
    /**
     * One row of five band levels per preset, in PRESETS order; native_setParameter writes the
     * chosen row.
     */
    private static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};
    /**
     * The band sliders in band order, indexed by band number.
     */
    private static final int[] SLIDERS = {R.id.equalizer_first_brand_seeekbar, R.id.equalizer_second_brand_seeekbar,
            R.id.equalizer_third_brand_seeekbar, R.id.equalizer_fourth_brand_seeekbar, R.id.equalizer_fifth_brand_seeekbar};

    private PlayerManager player;
    private ActivityController<EqualizerActivity> screen;

    /** The host's part: the device's equalizer reports its range, centre frequencies and presets. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // duplicate leaves the caller's buffer position untouched, and native order matches
            // how AudioEffect packs its ints. The first int is the parameter. When the key is
            // longer than 4 bytes, the second int is the band or preset index.
            ByteBuffer key = param.duplicate().order(ByteOrder.nativeOrder());
            int band = key.limit() > 4 ? key.getInt(4) : 0;
            switch (key.getInt(0)) {
                // The range is two shorts, -1500 then 1500; the screen shows it as a slider of
                // 3000 steps.
                case Equalizer.PARAM_LEVEL_RANGE:
                    return bytes(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500)));
                case Equalizer.PARAM_BAND_LEVEL:
                    return bytes(AudioEffect.shortToByteArray((short) 0));
                case Equalizer.PARAM_CENTER_FREQ:
                    return bytes(AudioEffect.intToByteArray(FREQS[band]));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return bytes(AudioEffect.shortToByteArray((short) PRESETS.length));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // copyOf with one extra byte appends a zero terminator after the name.
                    return bytes(Arrays.copyOf(PRESETS[band].getBytes(), PRESETS[band].length() + 1));
                default:
                    // Any other parameter falls back to the stock shadow's answer.
                    return super.getDefaultParameter(param);
            }
        }

        /** Using a preset sets its band levels, as a device does. */
        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            // Only setting PARAM_CURRENT_PRESET triggers the copy; every call, preset or not,
            // still goes through to the stock shadow afterwards.
            if (key.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
                for (int i = 0; i < 5; i++) {
                    // The key is PARAM_BAND_LEVEL followed by the band, 8 bytes; the value is one
                    // 2-byte short. For example, Rock gives band 0 the level 500.
                    byte[] p = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL), AudioEffect.intToByteArray(i));
                    super.native_setParameter(8, p, 2, AudioEffect.shortToByteArray(PRESET_LEVELS[preset][i]));
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }

        private static Optional<ByteBuffer> bytes(byte[] value) {
            return Optional.of(ByteBuffer.wrap(value));
        }
    }

    @Before
    public void setUp() {
        Host.resetApp();
        player = PlayerManager.getInstance();
        // The player gets its context and effects before the screen is built, since the tests read
        // those effects through the player.
        player.attachContext(RuntimeEnvironment.getApplication());
        player.initPlayer();
        screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
    }

    private <T extends View> T view(int id) {
        return screen.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void reopen() {
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
    }

    /** The player's effects, held by its controllers. */
    private BassBoost bassBoost() {
        // The player's bassBoost field holds a controller whose own bassBoost field is the effect.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "bassBoost"), "bassBoost");
    }

    private Virtualizer virtualizer() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "virtualizer"), "virtualizer");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Turns a 14-step knob to the step's angle on its dial. */
    private void turn(int id, int step) {
        Croller knob = view(id);
        // Steps spread over 270 degrees starting at 135, with y pointing down. Step 7 lands at
        // 270, straight above the centre, and step 14 at 405, which is 45 degrees to the lower
        // right. The touch point sits a third of the knob's size from its centre.
        double angle = Math.toRadians(135 + 270.0 * step / 14);
        float x = knob.getWidth() / 2f + (float) Math.cos(angle) * knob.getWidth() / 3f;
        float y = knob.getHeight() / 2f + (float) Math.sin(angle) * knob.getHeight() / 3f;
        touch(knob, MotionEvent.ACTION_DOWN, x, y);
        // A press and release at one point are all the knob needs to jump to that step.
        touch(knob, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags a band slider to its top with a finger, through the window as on a device, once drawn. */
    private void dragToTop(int band) {
        CustomEqualizerSeekBar slider = view(SLIDERS[band]);
        // The slider is drawn into a bitmap of its own size before it is touched, since the drag
        // is expected to work only once drawn.
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        View window = screen.get().getWindow().getDecorView();
        // Events go to the decor view in window coordinates, so they are routed to the slider as a
        // real finger's would be. The finger goes down at its centre, then moves and lifts at its
        // top edge.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + slider.getWidth() / 2f, at[1] + slider.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + slider.getWidth() / 2f, at[1]);
        touch(window, MotionEvent.ACTION_UP, at[0] + slider.getWidth() / 2f, at[1]);
    }

    @Test
    public void listsTheDevicesPresetsAndBands() {
        LinearLayout scenes = view(R.id.layoutSceneContainer);
        assertEquals(3, scenes.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(PRESETS[i], ((TextView) scenes.getChildAt(i)).getText().toString());
        }
        int[] tags = {R.id.equalizer_first_brand_tag, R.id.equalizer_second_brand_tag, R.id.equalizer_third_brand_tag,
                R.id.equalizer_fourth_brand_tag, R.id.equalizer_fifth_brand_tag};
        // Frequencies come from FREQS in milliHertz, so 3600000 is 3600 Hz and shows as 3.6KHz.
        String[] shown = {"60.0Hz", "230.0Hz", "910.0Hz", "3.6KHz", "14.0KHz"};
        for (int i = 0; i < 5; i++) {
            assertEquals(shown[i], text(tags[i]));
        }
        CustomEqualizerSeekBar slider = view(SLIDERS[2]);
        // Max is 1500 - (-1500) = 3000 and progress is level + 1500, so level 0 shows as 1500.
        assertEquals(3000, slider.getMax());
        assertEquals(1500, slider.getProgress());
    }

    @Test
    public void switchTurnsTheEffectsOnAndStaysAfterARestart() {
        view(R.id.equalizer_switch).performClick();
        assertTrue(player.getEqualizer().getEnabled());
        assertTrue(bassBoost().getEnabled() && virtualizer().getEnabled());

        // Reopening rebuilds the screen from saved state; initPlayer then recreates the effects,
        // which must come back enabled.
        reopen();
        assertTrue(view(R.id.equalizer_switch).isSelected());
        player.initPlayer();
        assertTrue(player.getEqualizer().getEnabled() && bassBoost().getEnabled());
        view(R.id.equalizer_switch).performClick();
        assertFalse(player.getEqualizer().getEnabled());
        assertFalse(bassBoost().getEnabled() || virtualizer().getEnabled());
    }

    @Test
    public void knobsSetTheStrengthsAndShowThePercentage() {
        // Step 7 sits at the top of the dial, half way: strength 500 of 1000, shown as 50%.
        turn(R.id.equalizer_croller_boost, 7);
        turn(R.id.equalizer_croller_virtual, 7);
        assertEquals(500, bassBoost().getRoundedStrength());
        assertEquals(500, virtualizer().getRoundedStrength());
        assertEquals("50%", text(R.id.bassBoostPercent));
        assertEquals("50%", text(R.id.virtualMachinePercent));
    }

    @Test
    public void knobStepsMapToStrength() {
        // Each row is step, expected strength and shown percent. Step 1 gives 0, step 3 gives 214
        // (21%), and step 14 gives 1000 (100%).
        int[][] cases = {{1, 0, 0}, {3, 214, 21}, {14, 1000, 100}};
        for (int[] c : cases) {
            turn(R.id.equalizer_croller_boost, c[0]);
            assertEquals(c[1], bassBoost().getRoundedStrength());
            assertEquals(c[2] + "%", text(R.id.bassBoostPercent));
        }
    }

    @Test
    public void draggingASliderSetsTheBandLevel() {
        dragToTop(2);
        assertEquals(1500, player.getEqualizer().getBandLevel((short) 2));
        assertEquals(0, player.getEqualizer().getBandLevel((short) 1));
        // a slider not marked clickable follows the finger too
        view(SLIDERS[1]).setClickable(false);
        dragToTop(1);
        assertEquals(1500, player.getEqualizer().getBandLevel((short) 1));
    }

    @Test
    public void tappingAPresetSelectsItAndRefreshesTheSliders() {
        LinearLayout scenes = view(R.id.layoutSceneContainer);
        scenes.getChildAt(2).performClick();
        assertEquals(2, player.getEqualizer().getCurrentPreset());
        // Rock's levels 500 and -100 show as progress 2000 and 1400 on sliders 0 and 2.
        assertEquals(500 + 1500, ((CustomEqualizerSeekBar) view(SLIDERS[0])).getProgress());
        assertEquals(-100 + 1500, ((CustomEqualizerSeekBar) view(SLIDERS[2])).getProgress());
        // The tapped preset gets the selected background and the others the unselected one.
        assertEquals(R.drawable.icon_equalizer_scene_selected, shadowOf(scenes.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_equalizer_scene_unselected, shadowOf(scenes.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void savedValuesComeBackOnTheScreenAndThePlayer() {
        turn(R.id.equalizer_croller_boost, 7);
        turn(R.id.equalizer_croller_virtual, 14);
        // Band 2 dragged to the top is level 1500, progress 3000.
        dragToTop(2);
        reopen();
        assertEquals("50%", text(R.id.bassBoostPercent));
        assertEquals("100%", text(R.id.virtualMachinePercent));
        assertEquals(3000, ((CustomEqualizerSeekBar) view(SLIDERS[2])).getProgress());
        assertEquals("910.0Hz", text(R.id.equalizer_third_brand_tag));

        // initPlayer applies the saved values to new effects: 500, 1000, and band 2 at 1500.
        player.initPlayer();
        assertEquals(500, bassBoost().getRoundedStrength());
        assertEquals(1000, virtualizer().getRoundedStrength());
        assertEquals(1500, player.getEqualizer().getBandLevel((short) 2));
    }
}
