/*
 * Runs the app's screens under Robolectric with ads that never fill. It checks that the ad
 * containers stay empty and that failed loads schedule their reload on the main looper. dueIn
 * finds a helper's pending reload by walking the looper's message queue, and assertReloadsEvery
 * uses it to step the clock up to and past that reload. The ad helpers and MusicCache keep state
 * in static fields that outlive a test, so setUp clears it before each one.
 */
package com.android.common.ads;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.LocalMusicActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.MainActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.SettingActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.SplashActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that load ads, with no ad ever filling: nothing shows and the reload timers run. A
 * banner that fills is the test's own call.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    @Before
    public void setUp() {
        AdHelper.releaseInterstitial();
        AdHelper.destroyBanner();
        MusicCache.getInstance().release();
        Host.installMediaIndex();
    }

    /** Milliseconds until the helper's reload task runs on the main handler; -1 when none waits. */
    private static long dueIn(Class<?> helper) {
        // The helper keeps its reload Runnable in a static refreshTask field. The queue is a
        // linked list of Messages, reached through the framework's private mMessages and next
        // fields.
        Runnable task = ReflectionHelpers.getStaticField(helper, "refreshTask");
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            if (task != null && message.getCallback() == task) {
                // Message times are on the uptime clock, so the difference is how far off the run
                // is.
                return message.getWhen() - SystemClock.uptimeMillis();
            }
        }
        return -1;
    }

    /** Runs the main looper until the reload is due, then checks it failed again and is due anew. */
    private static void assertReloadsEvery(Class<?> helper, long ms) {
        long due = dueIn(helper);
        assertTrue(due > 0 && due <= ms);
        // Stopping 1 ms early checks that the task hasn't run too soon: with ms 15000 and due
        // 15000, idling 14999 must leave 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due - 1));
        assertEquals(1, dueIn(helper));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Running the task makes the load fail again, which queues the next reload the full period
        // ahead.
        assertEquals(ms, dueIn(helper));
    }

    /** Counts the views with the id under view, each of which must hold no ad. */
    private static int emptyContainers(View view, int id) {
        int count = 0;
        if (view.getId() == id) {
            // A matching view must be a ViewGroup, or the cast fails the test.
            assertEquals(0, ((ViewGroup) view).getChildCount());
            count++;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += emptyContainers(((ViewGroup) view).getChildAt(i), id);
        }
        return count;
    }

    @Test
    public void screensThatLoadAdsOpenWithNoAdShown() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        ActivityController<LocalMusicActivity> library = Robolectric.buildActivity(LocalMusicActivity.class).setup();
        // One second of idling lets the loads queued by the screens run and fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, emptyContainers(main.get().getWindow().getDecorView(), R.id.banner_container));
        assertEquals(1, emptyContainers(main.get().getWindow().getDecorView(), R.id.navigation_native_container));
        assertEquals(1, emptyContainers(settings.get().getWindow().getDecorView(), R.id.native_container));
        // Here any count above zero passes, while the other screens must have exactly one.
        assertTrue(emptyContainers(library.get().getWindow().getDecorView(), R.id.native_container) > 0);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CUSTOM")) {
            // No log line under the CUSTOM tag may contain "advert".
            assertFalse(item.msg, item.msg.contains("advert"));
        }
        // Screens are torn down in the reverse order of their start.
        library.pause().stop().destroy();
        settings.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void failedInterstitialReloadsEvery15Seconds() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling runs the splash screen's interstitial load to its failure, which queues the first
        // reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertReloadsEvery(InterstitialAdHelper.class, 15000);
        assertFalse(InterstitialAdHelper.interstitialAd.isLoaded());
        AdHelper.releaseInterstitial();
        // releaseInterstitial must also take the queued reload off the main handler.
        assertEquals(-1, dueIn(InterstitialAdHelper.class));
    }

    @Test
    public void failedBannerReloadsEvery45SecondsUntilTheMainScreenStops() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertReloadsEvery(BannerAdHelper.class, 45000);
        assertEquals(1, emptyContainers(main.get().getWindow().getDecorView(), R.id.banner_container));
        main.pause().stop();
        // Stopping the main screen takes the banner's pending reload off the queue.
        assertEquals(-1, dueIn(BannerAdHelper.class));
        // A no-fill still on its way when the screen stops queues no reload; a new start loads again.
        shadowOf(Looper.getMainLooper()).runPaused(() -> main.restart().stop());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, dueIn(BannerAdHelper.class));
        main.restart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dueIn(BannerAdHelper.class) > 0);
        main.stop().destroy();
    }

    @Test
    public void aBannerThatFillsLeavesItsOldParentsOtherViews() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout oldParent = new FrameLayout(context);
        View sibling = new View(context);
        PublisherAdView ad = new PublisherAdView(context);
        oldParent.addView(sibling);
        oldParent.addView(ad);
        FrameLayout container = new FrameLayout(context);
        // loadBanner sets the ad listener that the next line calls.
        AdHelper.loadBanner(context, ad, false, container, null);
        ad.getAdListener().onAdLoaded(); // the test plays the ad service filling the banner
        assertSame(container, ad.getParent());
        // Only the ad moves into the container; the sibling stays in the old parent.
        assertSame(oldParent, sibling.getParent());
    }
}
