/*
 * Checks that the main screen's volume knob follows the music stream both ways. A volume change
 * made by the system and announced by broadcast must move the knob's private progress field, read
 * by reflection. A tap at the dial's lower right must set the music stream to its maximum.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's volume knob. */
@RunWith(RobolectricTestRunner.class)
public class VolumeKnobTest {

    @Test
    public void knobFollowsAndSetsTheMusicVolume() {
        // Singletons left by other tests are cleared before the activity is built.
        Host.resetApp();
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View knob = main.get().findViewById(R.id.soundCroller);

        // the system changes the volume and says so
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // Idling runs the receiver's work queued on the main thread before progress is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The knob's progress equals the stream's volume step, here 3.
        assertEquals(3, (int) ReflectionHelpers.getField(knob, "progress"));

        // a touch at the end of the dial (lower right) turns it up to the maximum
        long now = SystemClock.uptimeMillis();
        // The point lies 85% across and 85% down the knob, which the test takes as the end of the
        // dial.
        float x = knob.getWidth() * 0.85f;
        float y = knob.getHeight() * 0.85f;
        // A down and an up at the same point act as a tap, which sets the volume on release or
        // before it.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The stream's maximum is read from AudioManager, so the check does not depend on a fixed
        // step count.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        main.pause().stop().destroy();
    }
}
