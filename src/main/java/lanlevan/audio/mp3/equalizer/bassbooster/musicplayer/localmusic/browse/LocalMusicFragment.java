/*
 * Shows local music in a RecyclerView for one category taken from the "argument" argument: "music"
 * for a flat list, or a grouping such as "artist", "album" or "folder". The flat list comes in
 * through updateMusicList and plays a tapped track, or the whole list, through PlayerManager.
 * Grouped categories are built by MusicGroupMapper on an io thread and handed to showGroupedMusic
 * on the main thread. A group tap stores that group in MusicCache and opens an expand activity.
 * Only "music" inflates the layout with the play-all header and native ad, and only it listens to
 * PlaybackNotifier; onDestroyView detaches the adapter listeners, clears the ad, removes the
 * playback listener and disposes the running grouping.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.localmusic.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.LocalMusicAlbumExpandActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.LocalMusicFolderExpandActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.GroupClickListener;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.LocalMusicAdapter;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.MusicClickListener;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseFragment;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlaybackNotifier;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.CustomLinearLayoutManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;

import java.util.ArrayList;
import java.util.Map;

public class LocalMusicFragment extends BaseFragment implements PlaybackNotifier.PlaybackListener {

    // views
    protected View rootView;
    private RecyclerView recyclerView;

    // data
    private String category = null;
    /**
     * Shared by both display paths. It is built on the first list or map and reused after that,
     * then set to null in onDestroyView so the next view builds its own.
     */
    private LocalMusicAdapter localMusicAdapter = null;
    /**
     * The latest flat list. Both the play-all button and the item click read it, so they play what
     * is shown now. It stays null until updateMusicList delivers a non-null list.
     */
    private ArrayList<Music> musicList = null;

    // native ad
    private FrameLayout nativeContainer;

    // the running grouping, disposed with the view it would fill
    private io.reactivex.disposables.Disposable groupingDisposable = null;

    /**
     * The category goes under the "argument" key, which onCreate reads back before onCreateView
     * picks a layout from it.
     */
    public static LocalMusicFragment newInstance(String category) {
        LocalMusicFragment fragment = new LocalMusicFragment();

        Bundle bundle = new Bundle();
        bundle.putString("argument", category);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * For "music" the given list is shown directly. Other categories ignore the argument and
     * regroup from MusicCache in the background. onCreate must have run so that category is set,
     * and the view must exist because both paths reach recyclerView.
     */
    public void updateMusicList(ArrayList<Music> musicArrayList) {
        if (category.equals("music")) {
            setupMusicList(musicArrayList);
        } else {
            loadGroupedMusic();
        }
    }

    private void setupMusicList(ArrayList<Music> musicList) {
        // A null list is ignored, and the current contents stay on screen.
        if (musicList != null) {
            this.musicList = musicList;
            if (localMusicAdapter == null) {
                localMusicAdapter = new LocalMusicAdapter("music", musicList);
                localMusicAdapter.setOnMusicClickListener(new MusicClickListener() {
                    @Override
                    public void onMusicClick(Music music, int position) {
                        // The field, the list the adapter shows now, not the first one passed in.
                        PlayerManager.getInstance().setPlaylist(LocalMusicFragment.this.musicList);
                        PlayerManager.getInstance().playAt(position);
                    }
                });

                // style && adapter
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setHasFixedSize(false);

                CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());

                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(localMusicAdapter);
            } else {
                // Later calls only swap the data in the existing adapter. Because the click
                // listener reads the field, it follows the new list.
                localMusicAdapter.setMusicList(musicList);
            }
        }
    }

    /**
     * The first call builds the adapter from the category and the map. Later calls pass the new
     * map into the same adapter, so the RecyclerView setup runs once per view.
     */
    public void showGroupedMusic(Map<String, ArrayList<Music>> musicMap) throws Exception {
        // init adapter
        if (localMusicAdapter == null) {
            localMusicAdapter = new LocalMusicAdapter(category, musicMap);
            localMusicAdapter.setOnGroupClickListener(new GroupClickListener() {
                @Override
                public void onGroupClick(String itemType, String name, ArrayList<Music> musicList) {
                    // Folder groups open the folder expand screen, while artist and album groups
                    // share the album one; any other item type does nothing. The intent carries
                    // only the title, so the group's musics are put in MusicCache as the recent
                    // list before the activity starts.
                    if (itemType.equals("folder")) {
                        // set recent musics
                        MusicCache.getInstance().setRecentList(musicList);

                        // jump to expand activity
                        Intent intent = new Intent(LocalMusicFragment.this.getContext(), LocalMusicFolderExpandActivity.class);
                        intent.putExtra("title", name);
                        LocalMusicFragment.this.startActivity(intent);
                        LocalMusicFragment.this.getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                    } else if (itemType.equals("artist") || itemType.equals("album")) {
                        // set recent musics
                        MusicCache.getInstance().setRecentList(musicList);

                        // jump to expand activity
                        Intent intent = new Intent(LocalMusicFragment.this.getContext(), LocalMusicAlbumExpandActivity.class);
                        intent.putExtra("title", name);
                        LocalMusicFragment.this.startActivity(intent);
                        LocalMusicFragment.this.getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                    }
                }
            });

            // style && adapter
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);

            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(localMusicAdapter);
        } else {
            localMusicAdapter.setMusicMap(musicMap);
        }
    }

    /**
     * The mapper reads MusicCache itself, so the groups reflect the cache when the work runs, not
     * any list passed to updateMusicList. Delivering on the main thread lets showGroupedMusic
     * touch the RecyclerView.
     */
    private void loadGroupedMusic() {
        // group the musics off the main thread, then show them
        io.reactivex.Observable.just(category)
                .map(new MusicGroupMapper())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MusicMapObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // Holds the latest subscription so that onDestroyView can dispose it. Each
                        // call to loadGroupedMusic replaces the one held.
                        groupingDisposable = disposable;
                    }

                    @Override
                    public void onMusicMapReceived(Map<String, ArrayList<Music>> musicMap) {
                        try {
                            // Exceptions from building or updating the adapter are printed here.
                            // Errors raised inside the chain go to MusicMapObserver's onError,
                            // which ignores them.
                            showGroupedMusic(musicMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.category = getArguments().getString("argument");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only "music" gets the layout that initListeners expects, and only it registers for track
        // changes. The removal in onDestroyView runs for every category.
        if (category.equals("music")) {
            rootView = inflater.inflate(R.layout.fragment_local_music_music, container, false);

            // register listener
            PlaybackNotifier.getInstance().addListener(this);
        } else {
            rootView = inflater.inflate(R.layout.fragment_local_music_common, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init views
        initViews();

        // init listeners
        if (category.equals("music")) {
            // Other categories use the common layout and skip both the play-all button and the ad.
            initListeners();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remove listeners
        try {
            // If the view is destroyed before any list or map arrives, the adapter is still null
            // and the exception is caught here. Clearing the adapter makes the next view build a
            // new one on its own RecyclerView.
            localMusicAdapter.setOnGroupClickListener(null);
            localMusicAdapter.setOnMusicClickListener(null);
            localMusicAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // remove ads
        try {
            // Kept in its own try so that a failure here cannot stop the playback listener from
            // being removed or the grouping from being disposed.
            nativeContainer.removeAllViews();
            nativeContainer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // unregister listener
        PlaybackNotifier.getInstance().removeListener(this);

        // stop the grouping, whose result would go to this view's RecyclerView
        if (groupingDisposable != null) {
            groupingDisposable.dispose();
        }
    }

    @Override
    protected void initViews() {
        // recycler view
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // ad
        nativeContainer = rootView.findViewById(R.id.native_container);
    }

    /**
     * Play-all makes the current musicList the playlist and starts at index 0, its first track.
     */
    @Override
    protected void initListeners() {
        // play all button
        rootView.findViewById(R.id.layout_player_header_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager.getInstance().setPlaylist(musicList);
                PlayerManager.getInstance().playAt(0);
            }
        });

        // show ad
        showNativeAd(nativeContainer);
    }

    private void showNativeAd(ViewGroup container) {
        // Called only from initListeners, so an ad is requested only for the "music" category.
        com.android.common.ads.AdHelper.loadNativeAd(App.getInstance(), R.layout.layout_local_music_mini_native, container, null);
    }

    @Override
    public void onPlayStatusChanged(String status) {
    }

    @Override
    public void onMusicChanged(Music music) {
        // The adapter looks up the playing track itself rather than taking the new one. The
        // adapter is null before the first list arrives and after onDestroyView, so the check
        // skips those cases.
        if (localMusicAdapter != null) {
            localMusicAdapter.refreshPlayingMusic();
        }
    }

    @Override
    public void onProgressChanged(int progress, int duration) {
    }
}
