package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.folder.FolderExpandAdapter;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.folder.FolderItemClickListener;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlaybackNotifier;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.CustomLinearLayoutManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import java.util.ArrayList;

/** 文件夹下扩展列表 */
public class LocalMusicFolderExpandActivity extends BaseActivity implements PlaybackNotifier.PlaybackListener {
    private RecyclerView           musicRecyclerView;
    private FolderExpandAdapter    musicAdapter  = null;
    private ArrayList<Music>       musicList     = null;
    private String                 folderTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_folder_expand);

        // Registered for this activity's whole lifetime and removed in onDestroy. onMusicChanged
        // can arrive before the adapter exists, which is why it checks for null.
        PlaybackNotifier.getInstance().addListener(this);
        // The order matters: parseIntent fills folderTitle and musicList for the header, and
        // initViews must look up musicRecyclerView before setupRecyclerView uses it.
        parseIntent();
        initViews();
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PlaybackNotifier.getInstance().removeListener(this);

        // Clears the list read from MusicCache in parseIntent, so it is not held after this screen
        // closes. A recreated screen reads it again.
        if (isFinishing()) {
            MusicCache.getInstance().setRecentList(null);
        }
    }

    /**
     * With no intent or no "title" extra, the screen backs out. onCreate still goes on to initViews
     * and setupRecyclerView with folderTitle and musicList null. The tracks come from MusicCache,
     * not the intent, and may be null.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            onButtonBack(null);
            return;
        }
        if (!intent.hasExtra("title")) {
            onButtonBack(null);
            return;
        }

        folderTitle = intent.getStringExtra("title");

        musicList = MusicCache.getInstance().getRecentList();
    }

    @Override
    public void initViews() {
        super.initViews();

        TextView headTitle = findViewById(R.id.common_head_title);
        // A null list shows a count of 0. A folder "Music" with 12 tracks passes ("Music", 12) to
        // the format string.
        headTitle.setText(String.format(getString(R.string.local_music_folder_expand_title), folderTitle, (musicList != null ? musicList.size() : 0)));

        musicRecyclerView = findViewById(R.id.recyclerView);
    }

    private void setupRecyclerView() {
        // The adapter is built once. Later calls only swap in the current list.
        if (musicAdapter == null) {
            musicAdapter = new FolderExpandAdapter(musicList);
            musicAdapter.setItemClickListener(new FolderItemClickListener() {
                @Override
                public void onItemClick(Music music, int position) {
                    PlayerManager.getInstance().setPlaylist(musicList);
                    PlayerManager.getInstance().playAt(position);
                }
            });

            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
            musicRecyclerView.setLayoutManager(linearLayoutManager);

            musicRecyclerView.setAdapter(musicAdapter);
        } else {
            musicAdapter.setMusicList(musicList);
        }
    }

    @Override
    public void onPlayStatusChanged(String playerStatus) {

    }

    @Override
    public void onMusicChanged(Music music) {
        if (musicAdapter != null) {
            musicAdapter.refreshCurrentMusic();
        }
    }

    @Override
    public void onProgressChanged(int progress, int duration) {

    }
}
