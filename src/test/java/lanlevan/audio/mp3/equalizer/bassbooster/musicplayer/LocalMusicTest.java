/*
 * Tests the local library through its real screens. They check the song, artist, album and folder
 * tabs, the album and folder screens they open, and playback started from them. setUp indexes five
 * songs, and every test then expects only three of them listed: the 30 s "Short Intro" and "Gone
 * Song", whose file is deleted, never appear. Rx IO work runs on the calling thread, and the main
 * looper is drained by hand through idle(). So after each tap a test can read the RecyclerView
 * rows and PlayerManager's current song at once. The helpers reach each tab's list through the
 * ViewPager's adapter.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host.Host;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.localmusic.browse.LocalMusicFragment;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.service.MusicPlayerService;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local library: LocalMusicActivity's four tabs and the album and folder screens, over two
 * artists, albums and folders, with a song under a minute and an indexed song whose file is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    /**
     * Colour the tests expect on the playing row's title. Rows that are not playing are expected
     * in white.
     */
    private static final int CYAN = Color.parseColor("#00ffff");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The trampoline scheduler runs work meant for Rx's IO threads right away on the calling
        // thread. The library scan therefore finishes before open() returns; tearDown's reset
        // undoes this for later tests.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Host.resetApp();
        Host.installMediaIndex();
        Host.addSong("Music/Morning", "Early Train", "Ana Lake", "Morning", 1, 201000);
        Host.addSong("Music/Morning", "Blue Sky", "Ana Lake", "Morning", 1, 185000);
        Host.addSong("Download/Night", "Moon Road", "Ben Stone", "Night", 2, 240000);
        Host.addSong("Download/Night", "Short Intro", "Ben Stone", "Night", 2, 30000);
        // The song is indexed, but its file is removed straight after. Its absence from every list
        // shows that songs without a file are left out.
        new File(Host.addSong("Download/Night", "Gone Song", "Ben Stone", "Night", 2, 200000)).delete();
        Host.playableMedia(185000);
        // The player service is started and then run through Host.runStartedServices, so
        // PlayerManager can play before any screen opens.
        app.startService(new Intent(app, MusicPlayerService.class));
        Host.runStartedServices();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void musicTabListsSongsByTitleAndPlaysTheTappedOne() {
        RecyclerView list = tab(open(), 0);
        // The titles are sorted: "Blue Sky" < "Early Train" < "Moon Road". "Short Intro" (30000
        // ms) and "Gone Song" (no file) are missing.
        assertEquals(Arrays.asList("Blue Sky", "Early Train", "Moon Road"), texts(list, R.id.item_music_title));

        // Row 1 is "Early Train" by the order checked above. It must then be playing, with its
        // title turned cyan and row 0 left white.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("Early Train", playing());
        assertEquals("_music_player_status_playing_", PlayerManager.getInstance().getPlayerStatus());
        assertEquals(CYAN, titleColor(list, 1, R.id.item_music_title));
        assertEquals(Color.WHITE, titleColor(list, 0, R.id.item_music_title));
    }

    @Test
    public void playAllPlaysTheListFromTheFirstSong() {
        open().findViewById(R.id.layout_player_header_action).performClick();
        idle();
        assertEquals("Blue Sky", playing());
        assertEquals(3, PlayerManager.getInstance().getPlaylist().size());
    }

    @Test
    public void groupTabsShowEachGroupWithItsCountAndArtistRowOpensItsSongs() {
        Activity activity = open();
        // Ben Stone has four indexed songs, but only "Moon Road" survives the length and file
        // checks, hence "1 songs". The groups() helper sorts by title, so these strings do not
        // depend on row order.
        assertEquals("{Ana Lake=2 songs, Ben Stone=1 songs}", groups(tab(activity, 1), R.id.item_artist_title, R.id.item_artist_subtitle));
        assertEquals("{Morning=2 songs, Night=1 songs}", groups(tab(activity, 2), R.id.item_album_title, R.id.item_album_subtitle));
        assertEquals("{Morning=2 songs, Night=1 songs}", groups(tab(activity, 3), R.id.item_folder_title, R.id.item_folder_subtitle));

        RecyclerView artists = tab(activity, 1);
        // The row is found by its title because the tests set no order for group rows.
        artists.getChildAt(texts(artists, R.id.item_artist_title).indexOf("Ana Lake")).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalMusicAlbumExpandActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ana Lake", next.getStringExtra("title"));
        assertEquals(2, MusicCache.getInstance().getRecentList().size());
    }

    @Test
    public void albumRowOpensAlbumScreenThatPlaysItsSongs() throws Exception {
        // Writes a real 40 x 40 PNG so Glide has a bitmap to decode. The 1 passed to addAlbumArt
        // matches the number given for Morning's songs in setUp.
        File art = new File(app.getCacheDir(), "morning.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(art)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.addAlbumArt(1, art.getAbsolutePath());
        Activity activity = open();
        RecyclerView albums = tab(activity, 2);
        albums.getChildAt(texts(albums, R.id.item_album_title).indexOf("Morning")).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalMusicAlbumExpandActivity.class.getName(), next.getComponent().getClassName());

        // Builds the album screen from the very intent the tap started, so its extras are the ones
        // the library passed on.
        Activity album = Robolectric.buildActivity(LocalMusicAlbumExpandActivity.class, next).setup().get();
        assertEquals("Morning", ((TextView) album.findViewById(R.id.expandTitle)).getText().toString());
        // the cover's blur shrinks the 40 x 40 art by its sampling of 4
        ImageView blur = album.findViewById(R.id.expandBlurCover);
        // Glide decodes off the main thread, so this polls up to 100 times at 50 ms, about 5 s in
        // all, draining the looper each round.
        for (int i = 0; i < 100 && loaded(blur) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(loaded(blur));
        // 40 / 4 = 10, so a width of 10 shows the blurred, down-sampled bitmap reached the view.
        assertEquals(10, loaded(blur).getWidth());

        RecyclerView list = album.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Blue Sky", "Early Train"), texts(list, R.id.item_expand_title));
        list.getChildAt(1).performClick();
        idle();
        assertEquals("Early Train", playing());
        assertEquals(CYAN, titleColor(list, 1, R.id.item_expand_title));
        // The action button plays the album from its first song. The playlist then holds only the
        // album's two songs, not the library's three.
        album.findViewById(R.id.floatingActionButton).performClick();
        idle();
        assertEquals("Blue Sky", playing());
        assertEquals(2, PlayerManager.getInstance().getPlaylist().size());
    }

    @Test
    public void folderRowOpensFolderScreenTitledWithItsCount() {
        Activity activity = open();
        RecyclerView folders = tab(activity, 3);
        folders.getChildAt(texts(folders, R.id.item_folder_title).indexOf("Night")).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalMusicFolderExpandActivity.class.getName(), next.getComponent().getClassName());

        Activity folder = Robolectric.buildActivity(LocalMusicFolderExpandActivity.class, next).setup().get();
        // The count in the title is 1, not 5, because the short and missing songs are dropped from
        // the folder too.
        assertEquals("Night (1)", ((TextView) folder.findViewById(R.id.common_head_title)).getText().toString());
        RecyclerView list = folder.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Moon Road"), texts(list, R.id.item_expand_title));
        list.getChildAt(0).performClick();
        idle();
        assertEquals("Moon Road", playing());
        assertEquals(CYAN, titleColor(list, 0, R.id.item_expand_title));
    }

    @Test
    public void recreatedScreensKeepTheirSongs() {
        ActivityController<LocalMusicActivity> library = Robolectric.buildActivity(LocalMusicActivity.class).setup();
        idle();
        // Recreating the activity runs it through a configuration change; the check below shows
        // the list is rebuilt with the same songs.
        library.recreate();
        idle();
        assertEquals(Arrays.asList("Blue Sky", "Early Train", "Moon Road"), texts(tab(library.get(), 0), R.id.item_music_title));

        RecyclerView folders = tab(library.get(), 3);
        folders.getChildAt(texts(folders, R.id.item_folder_title).indexOf("Night")).performClick();
        Intent next = shadowOf(library.get()).getNextStartedActivity();
        // The folder screen is recreated straight after setup. Its title must still come from the
        // intent it was started with.
        Activity folder = Robolectric.buildActivity(LocalMusicFolderExpandActivity.class, next).setup().recreate().get();
        assertEquals("Night (1)", ((TextView) folder.findViewById(R.id.common_head_title)).getText().toString());

        RecyclerView albums = tab(library.get(), 2);
        albums.getChildAt(texts(albums, R.id.item_album_title).indexOf("Morning")).performClick();
        next = shadowOf(library.get()).getNextStartedActivity();
        Activity album = Robolectric.buildActivity(LocalMusicAlbumExpandActivity.class, next).setup().recreate().get();
        assertEquals(Arrays.asList("Blue Sky", "Early Train"), texts(album.findViewById(R.id.recyclerView), R.id.item_expand_title));
    }

    @Test
    public void tabsShowAndPlayTheirLatestListAfterANewListOrAViewRebuilt() {
        LocalMusicActivity activity = (LocalMusicActivity) open();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        // Keeps only "Moon Road" from the cached scan and hands that list to the first page
        // directly.
        ArrayList<Music> later = new ArrayList<>();
        for (Music music : MusicCache.getInstance().getMusicList()) {
            if (music.getTitle().equals("Moon Road")) later.add(music);
        }
        ((LocalMusicFragment) pages.getItem(0)).updateMusicList(later);
        RecyclerView songs = tab(activity, 0);
        assertEquals(Arrays.asList("Moon Road"), texts(songs, R.id.item_music_title));
        // Row 0 of the new list must play "Moon Road". Under the old list, row 0 would have been
        // "Blue Sky".
        songs.getChildAt(0).performClick();
        idle();
        assertEquals("Moon Road", playing());

        // The artist page's view is built again while its grouping is on its way.
        LocalMusicFragment artists = (LocalMusicFragment) pages.getItem(1);
        artists.updateMusicList(null);
        // Detaching and then attaching with commitNow destroys the page's view and builds a new
        // one. The row count after the attach shows the rebuilt view still lists both artists.
        activity.getSupportFragmentManager().beginTransaction().detach(artists).commitNow();
        idle();
        activity.getSupportFragmentManager().beginTransaction().attach(artists).commitNow();
        artists.updateMusicList(null);
        assertEquals(2, texts(tab(activity, 1), R.id.item_artist_title).size());
    }

    /**
     * setup() takes the activity through create, start and resume. idle() then runs whatever it
     * posted to the main looper.
     */
    private static Activity open() {
        Activity activity = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The playing song's title, when it is a song of this test's scan. */
    private static String playing() {
        // Yields null when the current song is not one of the scan's songs. That case includes no
        // current song, so getTitle is never reached with a foreign value.
        Music music = PlayerManager.getInstance().getCurrentMusic();
        return MusicCache.getInstance().getMusicList().contains(music) ? music.getTitle() : null;
    }

    private static void idle() {
        // Runs every task now due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView tab(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Relies on getItem returning the fragment already shown. A fresh fragment has no view
        // yet, so getView() would fail.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.recyclerView);
    }

    private static List<String> texts(RecyclerView list, int id) {
        // Idles first so pending adapter changes are laid out before rows are read. Only laid-out
        // children are counted.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Each row's title and subtitle, by title. */
    private static String groups(RecyclerView list, int titleId, int subtitleId) {
        // A TreeMap keeps titles sorted, so toString gives the same string in any row order. Rows
        // sharing a title would collapse into one entry.
        Map<String, String> groups = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            groups.put(texts(list, titleId).get(i), texts(list, subtitleId).get(i));
        }
        return groups.toString();
    }

    private static int titleColor(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getCurrentTextColor();
    }

    /** The bitmap Glide put into the view (through its cross-fade), or null while it loads. */
    private static Bitmap loaded(ImageView view) {
        Drawable drawable = view.getDrawable();
        // During Glide's cross-fade, layer 1 of the TransitionDrawable holds the new image, so
        // that layer is the one checked.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }
}
