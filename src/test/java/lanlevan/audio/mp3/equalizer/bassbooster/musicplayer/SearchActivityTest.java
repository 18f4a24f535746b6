/*
 * Exercises SearchActivity under Robolectric against a local MusicApiServer whose URL each test
 * publishes in the system property music.api.url and clears again afterwards. Online searches type
 * into the edit text and click the view labelled search_online. Local searches seed a media index
 * through Host, run splash and the started services, then fire IME_ACTION_SEARCH. Replies arrive
 * on other threads, so await polls a condition while idling the main looper, and texts idles
 * before reading rows. Player tests first open the search screen over a MainActivity that has
 * started the player service.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;
import musicapi.MusicApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (local and online through the music API stand-in) and the remote switch. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * One server per test: setUp starts it and tearDown stops it, so no test sees another test's
     * server.
     */
    private MusicApiServer server;

    @Before
    public void setUp() throws Exception {
        Host.resetApp();
        // The URL is read back from the running server rather than fixed, and it is set before any
        // activity is built.
        server = MusicApiServer.start(0);
        System.setProperty("music.api.url", server.getUrl());
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property lets the next setUp publish a new server
        // without reusing this one.
        server.stop();
        System.clearProperty("music.api.url");
    }

    @Test
    public void splashSwitchShowsDownloadEntryAndOnlineTip() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen turns the media type on off the main thread, so MainActivity is built
        // only once MusicCache reports it enabled; built earlier, it would be checked against the
        // old state.
        await(() -> MusicCache.getInstance().isMediaTypeEnabled());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigationDownload).getVisibility());
        // A SearchActivity built after the switch shows the online tip, which is the search
        // screen's side of the same switch.
        assertEquals(View.VISIBLE, open().findViewById(R.id.onlineSearchTipTxt).getVisibility());
    }

    @Test
    public void onlineSearchListsTheMatchingSongsWithCovers() throws Exception {
        SearchActivity search = open();
        searchOnline(search, "anna");
        RecyclerView list = search.findViewById(R.id.online_recyclerView);
        // Waits for exactly the two rows the server sends for "anna"; the reply comes on another
        // thread.
        await(() -> texts(list, R.id.title).size() == 2);
        assertEquals(Arrays.asList("Morning Light", "Blue River"), texts(list, R.id.title));
        assertEquals(Arrays.asList("Anna Reed", "Anna Reed"), texts(list, R.id.subtitle));
        // Covers load after the row text, so this needs a separate wait; isLoadedCover unwraps a
        // fade transition first.
        await(() -> isLoadedCover(((ImageView) list.getChildAt(0).findViewById(R.id.cover)).getDrawable()));

        // typed as is: a space and capitals reach the server
        searchOnline(search, "Paper Moon");
        // The whole list is compared so the wait ends only once the two "anna" rows have been
        // replaced, not while they still show.
        await(() -> texts(list, R.id.title).equals(Arrays.asList("Paper Moon Dance")));
        assertEquals(Arrays.asList("The Paper Boats"), texts(list, R.id.subtitle));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void emptyFieldSearchesNothingAndUnreachableServerShowsNoResult() throws Exception {
        SearchActivity search = open();
        // With the server stopped before any search, the one non-blank keyword fails to connect.
        server.stop();
        // An empty keyword through the online button and a blank one through the IME action must
        // both be ignored; the final count of one toast proves neither raised it.
        searchOnline(search, "");
        EditText field = search.findViewById(R.id.editText);
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        field.setText("Night");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After the first toast, it sleeps and idles again so that a late second toast would still
        // be counted.
        await(() -> ShadowToast.shownToastCount() > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(search.getString(R.string.search_no_result), toast.getText().toString());
        assertEquals(14 * search.getResources().getDisplayMetrics().scaledDensity, toast.getTextSize(), 0.01f);
    }

    /** The main screen starts the player service; search then opens over it. */
    private static SearchActivity openOverThePlayer() {
        // The 60000 is the song length in ms, which onlineHighlightFollowsTheNextTrack outlasts by
        // idling 61 s.
        Host.playableMedia(60000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The player service exists only once the started services run; pausing and stopping
        // MainActivity leaves it as a screen covered by search.
        Host.runStartedServices();
        main.pause().stop();
        return open();
    }

    @Test
    public void tappingAnOnlineResultPlaysItsUrl() throws Exception {
        SearchActivity search = openOverThePlayer();
        searchOnline(search, "train");
        RecyclerView list = search.findViewById(R.id.online_recyclerView);
        await(() -> texts(list, R.id.title).size() == 1);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerManager player = PlayerManager.getInstance();
        assertEquals("Slow Train", player.getCurrentMusic().getTitle());
        // The private mediaPlayer field is read by reflection; its data source must be the server
        // URL plus the song's path, so the URL came from the server's reply.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(DataSource.toDataSource(server.getUrl() + "/music/slow-train.wav"), shadowOf(mediaPlayer).getDataSource());
        assertEquals("_music_player_status_playing_", player.getPlayerStatus());
        player.pausePlayback();
    }

    @Test
    public void onlineHighlightFollowsTheNextTrack() throws Exception {
        SearchActivity search = openOverThePlayer();
        searchOnline(search, "anna");
        RecyclerView list = search.findViewById(R.id.online_recyclerView);
        await(() -> texts(list, R.id.title).size() == 2);
        list.getChildAt(0).performClick();
        // 61 s is just past the 60000 ms length, so completion moves playback to the list's next
        // item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the song ends
        assertEquals("Blue River", PlayerManager.getInstance().getCurrentMusic().getTitle());
        // The cyan highlight moves to row 1, and row 0 goes back to white.
        assertEquals(Color.parseColor("#00ffff"), ((TextView) list.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(Color.parseColor("#ffffff"), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
        PlayerManager.getInstance().pausePlayback();
    }

    /** Every matching row is on screen, four of each section at first and all once expanded. */
    @Test
    public void localResultsShowEveryMatchingRow() throws Exception {
        // Fifteen titles "Night 0" to "Night 14"; the singer is i % 5, so there are five singers
        // with three songs each, e.g. i = 7 gives "Night Band 2".
        String[][] songs = new String[15][];
        for (int i = 0; i < 15; i++) {
            songs[i] = new String[]{"Night " + i, "Night Band " + i % 5};
        }
        SearchActivity search = searchLocal(songs, "night");
        RecyclerView songList = search.findViewById(R.id.local_music_recyclerView);
        RecyclerView singerList = search.findViewById(R.id.local_singer_recyclerView);
        // Collapsed, each section shows only four rows, though 15 songs and 5 singers match.
        assertEquals(4, texts(songList, R.id.title).size());
        assertEquals(4, texts(singerList, R.id.title).size());
        search.findViewById(R.id.localMusicListAction).performClick();
        search.findViewById(R.id.localSingerListAction).performClick();
        assertEquals(15, texts(songList, R.id.title).size());
        assertEquals(5, texts(singerList, R.id.title).size());
    }

    @Test
    public void localSearchShowsSongsAndSingersAndOpensASinger() throws Exception {
        // Songs match "LAKE" by title regardless of case (five titles), and singers match by name
        // ("Ana Lake", "Dee Lakes"); "River" and "Hill" match only through their singer, and Ben
        // Stone and Cy Moss only through their songs.
        String[][] songs = {{"Lake One", "Ana Lake"}, {"Lake Two", "Ana Lake"}, {"River", "Ana Lake"},
                {"Lake Three", "Ben Stone"}, {"Lake Four", "Ben Stone"}, {"Lake Five", "Cy Moss"},
                {"Hill", "Dee Lakes"}, {"Night", "Ben Stone"}};
        SearchActivity search = searchLocal(songs, "LAKE");
        RecyclerView songList = search.findViewById(R.id.local_music_recyclerView);
        RecyclerView singerList = search.findViewById(R.id.local_singer_recyclerView);
        assertEquals(4, texts(songList, R.id.title).size());
        search.findViewById(R.id.localMusicListAction).performClick();
        // Expanded, the five matching titles come out in alphabetical order.
        assertEquals(Arrays.asList("Lake Five", "Lake Four", "Lake One", "Lake Three", "Lake Two"), texts(songList, R.id.title));
        // A second tap collapses the section back to four rows.
        search.findViewById(R.id.localMusicListAction).performClick();
        assertEquals(4, texts(songList, R.id.title).size());

        List<String> singers = texts(singerList, R.id.title);
        // Only two singers: Ben Stone and Cy Moss sing matching songs, but their names don't
        // match.
        assertEquals(2, singers.size());
        assertTrue(singers.containsAll(Arrays.asList("Ana Lake", "Dee Lakes")));
        // Row order of singers isn't fixed by the test, so the row is found by name.
        singerList.getChildAt(singers.indexOf("Ana Lake")).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(LocalMusicAlbumExpandActivity.class.getName(), started.getComponent().getClassName());
        Activity album = Robolectric.buildActivity(LocalMusicAlbumExpandActivity.class, started).setup().get();
        assertEquals("Ana Lake", ((TextView) album.findViewById(R.id.common_head_title)).getText().toString());
        RecyclerView tracks = album.findViewById(R.id.recyclerView);
        // Three tracks: all of Ana Lake's songs, including "River", which didn't match the
        // keyword.
        assertEquals(3, tracks.getAdapter().getItemCount());
    }

    /** Starts the app over a library of songs (title, singer), then searches it for keyword. */
    private static SearchActivity searchLocal(String[][] songs, String keyword) throws Exception {
        // The index is installed before songs are added; splash and the started services then
        // build the library that search reads.
        Host.installMediaIndex();
        for (String[] song : songs) {
            Host.addSong("Music", song[0], song[1], "Album", 1, 180000);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.runStartedServices();
        SearchActivity search = open();
        EditText field = search.findViewById(R.id.editText);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView songList = search.findViewById(R.id.local_music_recyclerView);
        RecyclerView singerList = search.findViewById(R.id.local_singer_recyclerView);
        // Both lists must get a row, so the keyword must match at least one song and one singer,
        // or the await assertion fails.
        await(() -> songList.getChildCount() > 0 && singerList.getChildCount() > 0);
        return search;
    }

    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types the keyword and taps "Search online". */
    private static void searchOnline(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.editText)).setText(keyword);
        String label = search.getString(R.string.search_online);
        // The button is found by its label text, not by id.
        findByText(search.getWindow().getDecorView(), label).performClick();
    }

    /**
     * Depth-first in child order, returning the first match; null if none, which makes
     * performClick in searchOnline throw.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the given view in each row the list shows. */
    private static List<String> texts(RecyclerView list, int id) {
        // Idles first so pending adapter updates are laid out; it reads attached child rows only,
        // i.e. rows on screen, not every adapter item.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static boolean isLoadedCover(Drawable drawable) {
        // When the image is wrapped in a crossfade TransitionDrawable, layer 1 is the one faded
        // to, so that is the layer checked.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideDrawable;
    }

    /** OkHttp and the search task answer on their own threads: idle the main looper until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 tries of 20 ms each, about 5 s of sleep in all; the final assertTrue checks
        // the condition once more.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
