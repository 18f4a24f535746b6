/*
 * Runs the app's search, download, Downloads and playback screens against a local MusicApiServer
 * under Robolectric. setUp resets the app through Host, sets music.api.url to the server, opens
 * MainActivity and collects the started services. tearDown stops playback, then destroys screens,
 * services and server, in that order. Tests click through the UI, read rows from DownloadDao by
 * status and the player's MediaPlayer source by reflection, and use await to idle the main looper
 * while work runs on other threads.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.app.Application;
import android.app.Service;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.storage.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store.DownloadDao;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.CustomContextMenuImageView;
import musicapi.MusicApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloading found songs, the Downloads screen's two tabs, and the streaming cache. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerManager player;
    /**
     * Every controller opened through open, so tearDown can pause, stop and destroy each.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private MusicApiServer server;
    private List<Service> services;

    @Before
    public void setUp() throws IOException {
        Host.resetApp();
        player = PlayerManager.getInstance();
        // Clears CacheManager's shared proxy so each test gets a new one.
        ReflectionHelpers.setField(CacheManager.getInstance(), "cache", null);
        Host.playableMedia(185000);
        server = MusicApiServer.start(0);
        System.setProperty("music.api.url", server.getUrl());
        Host.installMediaIndex();
        open(MainActivity.class);
        // Runs after MainActivity is set up, so the services it started are there to collect.
        services = Host.runStartedServices();
    }

    @After
    public void tearDown() {
        player.stopPlayback();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        for (Service service : services) service.onDestroy();
        server.stop();
    }

    @Test
    public void aDownloadWaitsPausesResumesAndMovesToTheDownloadedTab() throws Exception {
        // A server that never answers keeps the downloader's three slots busy, so the song waits.
        ServerSocket gate = new ServerSocket(0, 3, InetAddress.getLoopbackAddress());
        List<String> busy = new ArrayList<>();
        List<Socket> held = new ArrayList<>();
        for (int n = 0; n < 3; n++) {
            busy.add("http://127.0.0.1:" + gate.getLocalPort() + "/" + n);
            FileDownloader.start(busy.get(n));
            // accept blocks until the downloader has connected, so all three slots are taken
            // before the song is queued.
            held.add(gate.accept());
        }
        search("morning").getChildAt(0).findViewById(R.id.download).performClick();

        DownloadActivity screen = open(DownloadActivity.class);
        RecyclerView downloading = list(screen, "downloading");
        RecyclerView downloaded = list(screen, "downloaded");
        await(() -> downloading.getChildCount() == 1);
        View row = downloading.getChildAt(0);
        assertEquals("Morning Light", text(row, R.id.title));
        assertEquals("0%", text(row, R.id.download_progress));
        // Status "1" rows hold the unfinished song; its URL is the key for FileDownloader's record
        // at the end.
        String url = rows("1").get(0).getUrl();
        View status = row.findViewById(R.id.download_status);
        // Selected marks the download as running; a click pauses it.
        assertTrue(status.isSelected());
        status.performClick();
        assertFalse(status.isSelected());

        // The slots come free; the paused song stays.
        gate.close();
        for (Socket socket : held) socket.close();
        await(() -> busy.stream().allMatch(u -> FileDownloader.getDownloadFile(u).getStatus() > 5));
        // The pause plus an idle give a queued download time to start. The counts below then show
        // that the freed slots did not start the paused song.
        Thread.sleep(200);
        idle();
        assertEquals(1, downloading.getChildCount());
        assertEquals(0, downloaded.getChildCount());

        status = downloading.getChildAt(0).findViewById(R.id.download_status);
        assertFalse(status.isSelected());
        // Resuming selects the status again. The song, now free to run, finishes and moves to the
        // other tab.
        status.performClick();
        assertTrue(status.isSelected());
        await(() -> downloaded.getChildCount() == 1 && downloading.getChildCount() == 0);
        assertEquals("Morning Light", text(downloaded.getChildAt(0), R.id.title));
        // Finished rows are read with status "0"; the stored path must be the file FileDownloader
        // wrote.
        assertEquals(FileDownloader.getDownloadFile(url).getFilePath(), rows("0").get(0).getDownloadPath());
    }

    @Test
    public void tappingADownloadedSongPlaysItsFile() throws Exception {
        downloaded("river");
        // Offline: the web address cannot be played.
        String url = rows("0").get(0).getUrl();
        // Any attempt to play the web URL now throws, so playing succeeds only from the downloaded
        // file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("offline"));
        // The tab's view is built again while its fragment stays, as a pager detaching it does.
        DownloadActivity screen = (DownloadActivity) screens.get(screens.size() - 1).get();
        Fragment tab = tab(screen, "downloaded");
        // commitNow applies each step at once, so the view is torn down and rebuilt before list
        // looks it up.
        screen.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView downloaded = list(screen, "downloaded");
        await(() -> downloaded.getChildCount() == 1);
        downloaded.getChildAt(0).performClick();
        idle();
        assertEquals("Blue River", player.getCurrentMusic().getTitle());
        assertEquals("_music_player_status_playing_", player.getPlayerStatus());
    }

    @Test
    public void theMoreMenuDeletesTheFileAndItsRow() throws Exception {
        RecyclerView downloaded = downloaded("harbour", "river");
        // Kept before deleting, so the remaining row's song can be checked after the list shifts.
        String below = text(downloaded.getChildAt(1), R.id.title);
        File file = new File(rows("0").get(0).getDownloadPath());
        assertTrue(file.exists());
        downloaded.getChildAt(0).findViewById(R.id.action_more).performClick();
        // The popup's content view is clicked as a whole; the test expects that click to delete
        // the first row's file.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(1, rows("0").size());
        assertEquals(1, downloaded.getChildCount());
        // the row that was below plays its own song
        downloaded.getChildAt(0).performClick();
        idle();
        assertEquals(below, player.getCurrentMusic().getTitle());
    }

    @Test
    public void theContextMenuImageShowsOneMenuAtATime() {
        DownloadActivity screen = open(DownloadActivity.class);
        // Built directly and added to the activity's content view, so it sits in the window like a
        // view from a layout.
        CustomContextMenuImageView more = new CustomContextMenuImageView(screen, null);
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(more);
        more.performClick();
        PopupWindow first = shadowOf(app).getLatestPopupWindow();
        more.performClick();
        PopupWindow second = shadowOf(app).getLatestPopupWindow();
        assertTrue(second.isShowing());
        // Either the same popup was reused, or the first one was dismissed when the second opened.
        assertTrue(first == second || !first.isShowing());
    }

    @Test
    public void aSongPlayedTwiceOnlinePlaysFromTheCacheTheSecondTime() throws Exception {
        RecyclerView results = search("slow train");
        results.getChildAt(0).performClick();
        idle();
        String url = player.getCurrentMusic().getUrl();
        // The first play is streamed from the web URL itself.
        assertEquals(DataSource.toDataSource(url), source());
        // getProxyUrl returns the URL unchanged until the cache holds the song, so waiting for a
        // different answer waits for the fetch to complete.
        await(() -> !url.equals(CacheManager.getInstance().getCache(app).getProxyUrl(url)));

        results.getChildAt(0).performClick();
        idle();
        String cached = CacheManager.getInstance().getCache(app).getProxyUrl(url);
        // The replay's data source is the address the cache now gives.
        assertEquals(DataSource.toDataSource(cached), source());
        assertEquals("_music_player_status_playing_", player.getPlayerStatus());
    }

    /** Searches online on the search screen; returns the result list. */
    private RecyclerView search(String keyword) throws InterruptedException {
        SearchActivity search = open(SearchActivity.class);
        EditText input = search.findViewById(R.id.editText);
        input.setText(keyword);
        ((ViewGroup) input.getParent().getParent()).getChildAt(1).performClick();
        RecyclerView results = search.findViewById(R.id.online_recyclerView);
        await(() -> results.getChildCount() > 0);
        return results;
    }

    /** Downloads the song found for each keyword, then opens the downloaded tab; returns its list. */
    private RecyclerView downloaded(String... keywords) throws InterruptedException {
        for (String keyword : keywords) {
            search(keyword).getChildAt(0).findViewById(R.id.download).performClick();
        }
        await(() -> rows("0").size() == keywords.length);
        RecyclerView list = list(open(DownloadActivity.class), "downloaded");
        await(() -> list.getChildCount() == keywords.length);
        return list;
    }

    private <T extends android.app.Activity> T open(Class<T> type) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are ready when returned.
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    private static RecyclerView list(DownloadActivity screen, String type) {
        // Looks up the tab's current view each time, so a rebuilt view is found after its fragment
        // is detached and attached.
        return tab(screen, type).getView().findViewById(R.id.recyclerView);
    }

    private static Fragment tab(DownloadActivity screen, String type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their "type" argument; this test uses "downloading" and
            // "downloaded".
            if (type.equals(fragment.getArguments().getString("type"))) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type + " tab");
    }

    private List<Music> rows(String status) {
        return DownloadDao.getInstance().queryDownloadsByStatus(app, status);
    }

    private DataSource source() {
        // Reads the player's private mediaPlayer field to see what it was last given to play.
        return shadowOf(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer")).getDataSource();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread while background work runs, until done (at most 5 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; each round idles the main looper so posted results
        // reach the views. The condition is then asserted once more, so a timeout fails the test.
        for (int n = 0; n < 250 && !done.getAsBoolean(); n++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
