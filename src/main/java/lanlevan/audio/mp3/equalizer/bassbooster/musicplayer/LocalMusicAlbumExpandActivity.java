/*
 * Shows one album: a collapsing header with the first track's cover, a blurred copy behind it and
 * the album title, above a list of its tracks. The title comes from the intent's "title" extra.
 * Tapping a track or the floating button hands the album to PlayerManager as the playlist and
 * plays from that track or from the first. While open, the screen listens to PlaybackNotifier and
 * refreshes the list when the current track changes.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.AppBarStateListener;
import com.android.common.image.ImageLoader;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.folder.FolderExpandAdapter;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.folder.FolderItemClickListener;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlaybackNotifier;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.CustomLinearLayoutManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import java.util.ArrayList;

/**
 * Album detail screen. Its tracks come from MusicCache's recent list rather than the intent, and
 * that list is cleared when the screen finishes.
 */
public class LocalMusicAlbumExpandActivity extends BaseActivity implements PlaybackNotifier.PlaybackListener{
    // album title
    private String albumTitle;
    // appbarLayout
    private AppBarLayout appBarLayout;
    // expand layout
    private RelativeLayout expandLayout;
    // expand cover
    private ImageView expandCover;
    // expand blur cover
    private ImageView expandBlurCover;
    // expand title
    private TextView expandTitle;
    // appbar layout title
    private TextView toolbarTitle;
    // recyclerView
    private RecyclerView recyclerView;
    // album tracks
    private ArrayList<Music> albumTracks = null;
    // album adapter
    private FolderExpandAdapter albumAdapter = null;

    @Override
    public void initViews() {
        super.initViews();

        appBarLayout = findViewById(R.id.appBarLayout);
        expandLayout = findViewById(R.id.layoutExpand);
        expandCover = findViewById(R.id.expandCover);
        expandBlurCover = findViewById(R.id.expandBlurCover);
        expandTitle = findViewById(R.id.expandTitle);
        toolbarTitle = findViewById(R.id.common_head_title);
        recyclerView = findViewById(R.id.recyclerView);

        // The listener reads albumTracks when tapped, so it sees the list that readIntent sets
        // later in onCreate.
        findViewById(R.id.floatingActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerManager.getInstance().setPlaylist(albumTracks);
                PlayerManager.getInstance().playAt(0);
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The title lines come before the cover lines, so they are set even when the covers fail.
        // A null track list throws NullPointerException and an empty one throws
        // IndexOutOfBoundsException; both are only logged.
        try {
            // set value
            expandTitle.setText(albumTitle);
            // set toolbar title
            toolbarTitle.setText(albumTitle);
            // set image
            ImageLoader.loadRoundedImage(App.getInstance(), expandCover, albumTracks.get(0).getCover());
            ImageLoader.loadBlurredImage(App.getInstance(), expandBlurCover, albumTracks.get(0).getCover());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }


        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateListener.State state) {

            }

            @Override
            public void onScrollProgress(float ratio) {
                // Cross-fades header and toolbar title by the absolute ratio. At 0 the header is
                // opaque and the title hidden; at 0.25 the header alpha is 0.75 and the title's is
                // 0.25.
                if (null != expandLayout) expandLayout.setAlpha((1 - Math.abs(ratio)));
                if (null != toolbarTitle) toolbarTitle.setAlpha(Math.abs(ratio));
            }
        });
    }

    private void setupAdapter() {
        // The first call builds the adapter, its click listener and the layout manager; later
        // calls only swap in albumTracks. A click makes the album the playlist and starts at the
        // clicked position, so list positions must match indexes in albumTracks.
        if (albumAdapter == null) {
            albumAdapter = new FolderExpandAdapter(albumTracks);
            albumAdapter.setItemClickListener(new FolderItemClickListener() {
                @Override
                public void onItemClick(Music music, int position) {
                    PlayerManager.getInstance().setPlaylist(albumTracks);
                    PlayerManager.getInstance().playAt(position);
                }
            });
            CustomLinearLayoutManager manager = new CustomLinearLayoutManager(this);

            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(albumAdapter);
        } else {
            albumAdapter.setMusicList(albumTracks);
        }
    }

    // on create
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_album_expand);
        // register playback changed notifier
        PlaybackNotifier.getInstance().addListener(this);

        // Order matters: views are bound, then the intent is read, and only then do initListeners
        // and setupAdapter use the title and tracks.
        initViews();
        readIntent();
        initListeners();
        setupAdapter();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister playback changed notifier
        PlaybackNotifier.getInstance().removeListener(this);
        // Clearing the recent list makes it a one-time hand-off, so each launch needs it set
        // again. A screen that is only recreated keeps it for its next instance.
        if (isFinishing()) {
            MusicCache.getInstance().setRecentList(null);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent or a "title" extra, the screen goes back through onButtonBack.
        // onCreate still goes on after this returns, so initListeners and setupAdapter see
        // albumTitle and albumTracks left null.
        if (null == intent) {
            onButtonBack(null);
            return;
        }
        if (!intent.hasExtra("title")) {
            onButtonBack(null);
            return;
        } else {
            albumTitle = intent.getStringExtra("title");
            albumTracks = MusicCache.getInstance().getRecentList();
        }
    }

    @Override
    public void onPlayStatusChanged(String status) {
        
    }

    @Override
    public void onMusicChanged(Music track) {
        // The listener is registered earlier in onCreate than setupAdapter runs, so this check
        // covers a track change notified before the adapter exists.
        if (null != albumAdapter) {
            albumAdapter.refreshCurrentMusic();
        }
    }

    @Override
    public void onProgressChanged(int timeInMillis, int duration) {

    }
}
