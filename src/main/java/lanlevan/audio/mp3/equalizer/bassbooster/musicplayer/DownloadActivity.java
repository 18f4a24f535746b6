/*
 * onCreate sets the layout, then calls initViews, initListeners and setupTabs in that order,
 * because setupTabs needs the ViewPager that initViews finds. setupTabs builds both fragments and
 * hands them to a two-page adapter. It then keeps the two tab views' selected state in step with
 * the pager, whether the page changes by swiping or by tapping a tab.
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
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.download.list.DownloadListFragment;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.TabView;

/**
 * Two-tab downloads screen: the downloaded files and the downloads still running. Each tab's
 * fragment loads its own list.
 */
public class DownloadActivity extends BaseActivity {
    // view pager
    private ViewPager viewPager;
    // downloaded fragment
    private DownloadListFragment downloadedFragment = null;
    // downloading fragment
    private DownloadListFragment downloadingFragment = null;

    /**
     * Runs after setContentView, because both views come from activity_download.
     */
    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.common_head_title)).setText(R.string.download_title);

        viewPager = findViewById(R.id.viewPager);
    }

    // tabs
    private void setupTabs() {
        // The adapter reads these two fields, so they are set before the adapter is attached
        // below.
        downloadedFragment = DownloadListFragment.newInstance("downloaded");
        downloadingFragment = DownloadListFragment.newInstance("downloading");

        // tab views
        final TabView tabDownloaded = findViewById(R.id.tab_1);
        final TabView tabDownloading = findViewById(R.id.tab_2);

        // set tab text
        tabDownloaded.setTextViewText(getString(R.string.download_tab_downloaded));
        tabDownloading.setTextViewText(getString(R.string.download_tab_downloading));
        // set tab selected state
        tabDownloaded.setSelectedStatus(true);
        // set adapter
        viewPager.setAdapter(new DownloadPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both tabs are set on every change, so exactly one stays selected whether the
                // page moved by a swipe or by a tab click.
                tabDownloaded.setSelectedStatus(position == 0);
                tabDownloading.setSelectedStatus(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabDownloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tab click only moves the pager; onPageSelected then updates the tab states.
                viewPager.setCurrentItem(0);
            }
        });

        tabDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        initViews();
        // initListeners comes from BaseActivity. setupTabs runs last because it uses viewPager and
        // the tab views from the layout.
        initListeners();
        setupTabs();
    }

    /**
     * An inner class, so getItem can return the activity's fragment fields.
     */
    class DownloadPagerAdapter extends FragmentPagerAdapter {
        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gives the running downloads; every other position, including 0, gives the
            // downloaded list.
            return position == 1 ? downloadingFragment : downloadedFragment;
        }

        @Override
        public int getCount() {
            // Must match the two tab views, since the pager has no third page.
            return 2;
        }
    }
}
