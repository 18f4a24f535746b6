/*
 * Shows the device's local music in a four-page pager: music, artist, album and folder. Each page
 * is a LocalMusicFragment built with its category, and four TabView headers are kept in step with
 * the pager. After the pager's first layout, a scan runs LocalMusicFunction on an RxJava io thread
 * and delivers the list on the main thread. The list is stored in MusicCache and handed to all
 * four fragments, then the loading view is hidden; a failed scan shows the failure view instead.
 * The scan's Disposable is kept so onDestroy can stop delivery.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.localmusic.browse.LocalMusicFragment;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.scan.LocalMusicFunction;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.TabView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LocalMusicActivity extends BaseActivity {
    // view pager
    private ViewPager viewPager;
    // music fragment
    private LocalMusicFragment musicFragment = null;
    // artist fragment
    private LocalMusicFragment artistFragment = null;
    // album fragment
    private LocalMusicFragment albumFragment = null;
    // folder fragment
    private LocalMusicFragment folderFragment = null;
    // the running scan, disposed when the screen is destroyed
    private Disposable scanDisposable = null;

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.common_head_title)).setText(R.string.local_music_title);

        // loadingLayout and loadingFailedLayout are not declared in this class; they are assigned
        // here before loadMusic shows the loading view.
        viewPager = findViewById(R.id.viewPager);
        loadingLayout = findViewById(R.id.layoutLoading);
        loadingFailedLayout = findViewById(R.id.layoutLoadingFailed);
    }

    /**
     * Nothing is wired here; the tab and page listeners are set in setupTabs instead.
     */
    @Override
    public void initListeners() {
    }

    // tabs
    private void setupTabs() {
        // Fragments are created before the adapter, so distributeMusic reaches all four even for
        // pages not shown yet. getItem reuses these instances. A recreated screen takes the pages
        // the fragment manager restored, since the adapter shows those and never calls getItem.
        musicFragment = restoredOrNew(0, "music");
        artistFragment = restoredOrNew(1, "artist");
        albumFragment = restoredOrNew(2, "album");
        folderFragment = restoredOrNew(3, "folder");

        // tab views
        final TabView tabMusic = findViewById(R.id.tab_1);
        final TabView tabArtist = findViewById(R.id.tab_2);
        final TabView tabAlbum = findViewById(R.id.tab_3);
        final TabView tabFolder = findViewById(R.id.tab_4);

        // set tab text
        tabMusic.setTextViewText(getString(R.string.local_music_music));
        tabArtist.setTextViewText(getString(R.string.local_music_artist));
        tabAlbum.setTextViewText(getString(R.string.local_music_album));
        tabFolder.setTextViewText(getString(R.string.local_music_folder));
        // set tab selected state
        tabMusic.setSelectedStatus(true);
        // set adapter
        viewPager.setAdapter(new LocalMusicPagerAdapter(getSupportFragmentManager()));
        // A limit of 4 exceeds the three neighbours any page has. No page is torn down while
        // swiping, and every fragment stays in place to receive distributeMusic.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All tabs are cleared first and then only the tab for the new position is set; a
                // position outside 0 to 3 leaves none selected.
                if (null != tabMusic) tabMusic.setSelectedStatus(false);
                if (null != tabArtist) tabArtist.setSelectedStatus(false);
                if (null != tabAlbum) tabAlbum.setSelectedStatus(false);
                if (null != tabFolder) tabFolder.setSelectedStatus(false);
                switch (position) {
                    case 0: {
                        if (null != tabMusic) tabMusic.setSelectedStatus(true);
                    }
                    break;
                    case 1: {
                        if (null != tabArtist) tabArtist.setSelectedStatus(true);
                    }
                    break;
                    case 2: {
                        if (null != tabAlbum) tabAlbum.setSelectedStatus(true);
                    }
                    break;
                    case 3: {
                        if (null != tabFolder) tabFolder.setSelectedStatus(true);
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab clicks only move the pager; the highlight is then updated by onPageSelected.
        tabMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        tabArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        tabAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });

        tabFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3);
            }
        });
    }

    // the page the fragment manager restored (FragmentPagerAdapter's tag), else a new fragment
    private LocalMusicFragment restoredOrNew(int position, String category) {
        // The tag matches FragmentPagerAdapter's name for a page whose item id equals its
        // position, which holds because getItemId is not overridden. The cast is unchecked, so
        // each position must keep the same page type that getItem gives it.
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return restored != null ? (LocalMusicFragment) restored : LocalMusicFragment.newInstance(category);
    }

    // load music
    private void loadMusic() {
        // The loading view is later replaced by hideAllViews when the list arrives, or by
        // showLoadingFailedView on error.
        showLoadingView();
        // Observable.just(true) emits one value, which LocalMusicFunction maps to the scanned
        // list. subscribeOn runs that scan on the io scheduler, and observeOn delivers the result
        // on the main thread, where views and fragments may be touched. The Observer is raw, so
        // onNext gets an Object and casts it.
        Observable.just(true).map(new LocalMusicFunction()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                // Disposing it in onDestroy keeps a late result from reaching onNext after the
                // screen is gone.
                scanDisposable = d;
            }

            @Override
            public void onNext(Object o) {
                handleMusic((ArrayList<Music>) o);
            }

            @Override
            public void onError(Throwable t) {
                // Only the failure view is shown; the lists already in MusicCache and the
                // fragments stay as they were.
                showLoadingFailedView();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // on music loaded
    private void onMusicLoaded(ArrayList<Music> musicList) {
        // The cache is updated before the fragments, so it already holds the new list when each
        // fragment receives it.
        MusicCache.getInstance().setMusicList(musicList);
        distributeMusic(musicList);
    }

    private void handleMusic(ArrayList<Music> musicList) {
        onMusicLoaded(musicList);
    }

    // distribute music
    private void distributeMusic(ArrayList<Music> musicList) {
        // The same list object goes to all four fragments.
        if (null != musicFragment) {
            musicFragment.updateMusicList(musicList);
        }
        if (null != artistFragment) {
            artistFragment.updateMusicList(musicList);
        }
        if (null != albumFragment) {
            albumFragment.updateMusicList(musicList);
        }
        if (null != folderFragment) {
            folderFragment.updateMusicList(musicList);
        }
        // Hidden after delivery even when the list is empty.
        hideAllViews();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);

        initViews();
        initListeners();
        setupTabs();
        // The pager builds its fragments at its first layout; scanning after it lets the result
        // reach them.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                loadMusic();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when the screen is destroyed before the posted loadMusic has subscribed.
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Positions 0 to 3 map to music, artist, album and folder, the same order as the tabs.
     */
    class LocalMusicPagerAdapter extends FragmentPagerAdapter {
        public LocalMusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fields set in setupTabs and creates one only if it is still null, so the
            // fragments the pager shows are the ones distributeMusic updates. Any other position
            // falls back to the music page.
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    if (null == musicFragment) {
                        musicFragment = LocalMusicFragment.newInstance("music");
                    }
                    fragment = musicFragment;
                }
                break;
                case 1: {
                    if (null == artistFragment) {
                        artistFragment = LocalMusicFragment.newInstance("artist");
                    }
                    fragment = artistFragment;
                }
                break;
                case 2: {
                    if (null == albumFragment) {
                        albumFragment = LocalMusicFragment.newInstance("album");
                    }
                    fragment = albumFragment;
                }
                break;
                case 3: {
                    if (null == folderFragment) {
                        folderFragment = LocalMusicFragment.newInstance("folder");
                    }
                    fragment = folderFragment;
                }
                break;
                default: {
                    if (null == musicFragment) {
                        musicFragment = LocalMusicFragment.newInstance("music");
                    }
                    fragment = musicFragment;
                }
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles repeat the tab labels; an unknown position falls back to the music title.
            String title = "";
            switch (position) {
                case 0: {
                    title = getString(R.string.local_music_music);
                }
                break;
                case 1: {
                    title = getString(R.string.local_music_artist);
                }
                break;
                case 2: {
                    title = getString(R.string.local_music_album);
                }
                break;
                case 3: {
                    title = getString(R.string.local_music_folder);
                }
                break;
                default: {
                    title = getString(R.string.local_music_music);
                }
                break;
            }
            return title;
        }
    }
}
