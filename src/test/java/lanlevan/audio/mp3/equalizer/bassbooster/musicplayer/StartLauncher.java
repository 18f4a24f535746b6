/*
 * Runs the app as a device would, with Robolectric as the host, and prints what each screen shows.
 * First it fills the media index with three songs and lets every source play. Then it builds the
 * manifest's launcher activity, runs the services it started, and waits for the remote switch. It
 * then clicks Enter and builds whatever activity that click started. The two print methods walk
 * each window's view tree depth first, printing text views and clickable ids.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;
import musicapi.MusicApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the host: it creates the app, starts the manifest's launcher
 * activity, presses Enter and prints what each screen shows. Kept out of the normal test run; the
 * README's start command runs it. The music API points at -Dmusic.api.url, or at a stand-in server
 * started here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        MusicApiServer server = null;
        // A local server starts only when no URL was given; keeping it in a local lets the finally
        // block stop only a server this run started.
        if (System.getProperty("music.api.url") == null) {
            server = MusicApiServer.start(0);
            // The property is set before any activity is built, so whatever the app reads from it
            // during creation already points at the running server.
            System.setProperty("music.api.url", server.getUrl());
        }
        try {
            Host.installMediaIndex();
            Host.addSong("Music/Morning", "Blue Sky", "Ana Lake", "Morning", 1, 185000);
            Host.addSong("Music/Morning", "Early Train", "Ana Lake", "Morning", 1, 201000);
            Host.addSong("Download/Night", "Moon Road", "Ben Stone", "Night", 2, 240000);
            // Every source the media player opens reports 185000 ms, whatever the file holds.
            Host.playableMedia(185000);

            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // The launcher class comes from the manifest's launch intent, so this keeps working if
            // the launcher activity changes.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() drives the activity through create, start and resume, so its layout is
            // inflated and attached before anything is printed.
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            // Services the activity asked for during setup are only queued by Robolectric; this
            // creates and runs them before the switch is awaited.
            Host.runStartedServices();
            waitForSwitches();
            print("Start screen (" + launcher.getSimpleName() + ")", splash);

            // Robolectric records the started activity instead of launching it, so the next
            // activity is read back from the shadow and built by hand below.
            splash.findViewById(R.id.button_enter).performClick();
            Intent next = shadowOf(splash).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity main = Robolectric.buildActivity(nextType, next).setup().get();
            Host.runStartedServices();
            print("After Enter (" + nextType.getSimpleName() + ")", main);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** The splash's switch fetch answers on OkHttp's thread; give it a few seconds. */
    private static void waitForSwitches() throws InterruptedException {
        // This polls at most 50 times, 100 ms apart, so it waits about 5 s. Each round idles the
        // main looper so callbacks posted there run. It ends early once the switch is on and never
        // fails the run.
        for (int i = 0; i < 50 && !MusicCache.getInstance().isMediaTypeEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Remote switch (media type) on: " + MusicCache.getInstance().isMediaTypeEnabled());
    }

    private static void print(String title, Activity activity) {
        System.out.println();
        System.out.println("=== " + title + " ===");
        print(activity.getWindow().getDecorView(), activity);
    }

    /**
     * An invisible or gone view is skipped with its whole subtree, because the return comes before
     * the children are visited.
     */
    private static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = null;
        try {
            // Ids of zero or less, such as View.NO_ID, are skipped before any lookup; a positive
            // id made in code makes the lookup throw, which leaves id null.
            id = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException e) {
            // an id made in code names no resource
        }
        // Any TextView with text, buttons included, prints as "id: text" or the bare text. Other
        // views print as "[id]" only when they are clickable and have a resource id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((id == null ? "" : id + ": ") + ((TextView) view).getText());
        } else if (id != null && view.isClickable()) {
            System.out.println("[" + id + "]");
        }
        // Children are visited in index order, so the output follows the layout's order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), activity);
            }
        }
    }
}
