/*
 * Drives the app's start and main screen through taps. It covers the launcher's splash with its
 * permission request and scan, the Enter button, and the drawer entries with the screens or dialog
 * each opens. It also covers the play-mode button, whose choice is saved in SharedPrefs and read
 * back by a new MainActivity, and the praise dialog shown on the second launch. Each open()
 * records its controller, so tearDown takes every MainActivity down again.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.storage.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.dialog.SystemDialog;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.dialog.TimerDialog;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash, Enter) and the main screen's drawer, play-mode button and praise dialog, tapped as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MainActivity built by open() is collected here so tearDown can pause, stop and destroy
     * it after the test.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        Host.resetApp();
        Host.installMediaIndex();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity open(Intent intent) {
        opened.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    private MainActivity open() {
        return open(null);
    }

    private static View withText(MainActivity main, int textId) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view showing that string. If none is found, get(0) throws and the test
        // fails.
        return found.get(0);
    }

    /** Opens the drawer with the menu button (it slides in as frames draw), taps the entry; returns what it started. */
    private static String tapEntry(MainActivity main, int textId) {
        withText(main, R.string.main_button_side_bar).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        View decor = main.getWindow().getDecorView();
        // DrawerLayout moves its sliding panel forward only as it is drawn. The loop therefore
        // advances the clock one 16 ms frame at a time and draws the window, for up to 60 frames
        // (about 1 s), until the drawer is open.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        withText(main, textId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Gives the class name for an explicit intent and the data string for an implicit one such
        // as a link. It gives null when no activity started, as with the timer dialog.
        return started == null ? null : started.getComponent() == null ? started.getDataString() : started.getComponent().getClassName();
    }

    @Test
    public void launcherShowsSplashScansAndEnterLandsOnMainScreen() {
        // The Robolectric application must be the same instance App hands out.
        assertSame(app, App.getInstance());
        Host.addSong("Music", "Blue Sky", "Ana", "Morning", 1, 185000);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The splash asks for four permissions in one request with code 1002.
        assertEquals(1002, asked.requestCode);
        assertEquals(4, asked.requestedPermissions.length);
        // Once granted, a later start does not ask again.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A second splash, started once the permissions are granted, makes no new request.
        assertNull(shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getLastRequestedPermission());
        // The cache holds the added song only after the services the splash started have run.
        Host.runStartedServices();
        assertEquals("Blue Sky", MusicCache.getInstance().getMusicList().get(0).getTitle());

        splash.findViewById(R.id.button_enter).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        MainActivity main = open(next);
        assertEquals(app.getString(R.string.app_name), ((TextView) main.findViewById(R.id.title)).getText().toString());
        // "00:00" is the track length shown before anything plays.
        assertEquals("00:00", ((TextView) main.findViewById(R.id.max_progress)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity main = open();
        assertEquals(LocalMusicActivity.class.getName(), tapEntry(main, R.string.navigation_local_music));
        assertEquals(EqualizerActivity.class.getName(), tapEntry(main, R.string.navigation_equalizer));
        assertEquals(SettingActivity.class.getName(), tapEntry(main, R.string.navigation_setting));
        // The attention entry starts an implicit intent, so tapEntry returns its https link.
        assertTrue(tapEntry(main, R.string.navigation_attention).startsWith("https://"));
        assertNull(tapEntry(main, R.string.navigation_timer));
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer instanceof TimerDialog && timer.isShowing());

        // The download entry shows only while the remote switch is on.
        assertEquals(View.GONE, main.findViewById(R.id.navigationDownload).getVisibility());
        // The switch is read when the main screen is created, so a new MainActivity is opened to
        // see the entry.
        MusicCache.getInstance().setMediaTypeEnabled(true);
        main = open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigationDownload).getVisibility());
        assertEquals(DownloadActivity.class.getName(), tapEntry(main, R.string.navigation_download));
    }

    @Test
    public void playModeCyclesAndIsSavedForTheNextStart() {
        ImageView mode = open().findViewById(R.id.button_player_mode);
        // Each tap moves one step: single, random, cycle and back to single. Since cycle comes
        // just before single, the first tap shows the starting mode was cycle.
        String[] steps = {"single", "random", "cycle", "single"};
        int[] images = {R.mipmap.player_mode_single, R.mipmap.player_mode_random, R.mipmap.player_mode_cycle, R.mipmap.player_mode_single};
        for (int i = 0; i < steps.length; i++) {
            mode.performClick();
            assertEquals("_music_player_mode_" + steps[i] + "_", SharedPrefs.getInstance().getString(app, "_player_mode_", null));
            assertEquals(images[i], shadowOf(mode.getDrawable()).getCreatedFromResId());
        }
        // A new MainActivity shows the mode last saved, "single", not the starting cycle mode.
        ImageView restored = open().findViewById(R.id.button_player_mode);
        assertEquals(R.mipmap.player_mode_single, shadowOf(restored.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void secondLaunchAsksForPraiseOnceAndRateOpensTheMarket() {
        open();
        // No dialog appears on the first launch. The second launch shows the praise dialog, and
        // its positive button dismisses it and opens the store page.
        assertNull(ShadowDialog.getLatestDialog());
        open();
        Dialog praise = ShadowDialog.getLatestDialog();
        assertTrue(praise instanceof SystemDialog && praise.isShowing());
        praise.findViewById(R.id.positive).performClick();
        assertFalse(praise.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        open();
        // The latest dialog is still the earlier one, so the third launch did not show a new
        // praise dialog.
        assertSame(praise, ShadowDialog.getLatestDialog());
    }
}
