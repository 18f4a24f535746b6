/*
 * Shows one of two download lists in a RecyclerView, chosen by the "type" argument: "downloaded"
 * or "downloading". Once the view exists it asks MusicLoader for the matching list and builds the
 * adapter from the first result. Each later event from DownloadEventHub reloads the list and swaps
 * it into that adapter. The downloaded list plays a tapped row through PlayerManager and marks the
 * playing track when PlaybackNotifier reports a change; the downloading list redraws on each
 * FileDownloader progress callback. The listeners added in onCreateView, onViewCreated and
 * onActivityCreated are removed again in onDestroyView.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.download.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseFragment;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.event.DownloadEventHub;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlaybackNotifier;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.download.DownloadedMusicAdapter;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.download.DownloadingMusicAdapter;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.CustomLinearLayoutManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.popup.MusicListObserver;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.popup.MusicLoader;

import java.util.ArrayList;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

public class DownloadListFragment extends BaseFragment implements DownloadEventHub.DownloadEventListener, PlaybackNotifier.PlaybackListener {

    // fragment's type
    private String downloadType;

    // views
    private View rootView = null;
    /**
     * Set in initViews. Whether its adapter is null is how the show methods tell a first load from
     * a reload.
     */
    private RecyclerView recyclerView;

    // data
    private DownloadedMusicAdapter downloadedAdapter = null;
    /**
     * A given fragment builds only the adapter that matches downloadType, and the other stays
     * null. This is why the callbacks check for null before using either one.
     */
    private DownloadingMusicAdapter downloadingAdapter = null;

    // downloading listener
    private OnFileDownloadStatusListener downloadListener = new OnFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo fileDownloadTask) {

        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo fileDownloadTask) {

        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo fileDownloadTask, float downloadSpeed, long remainingTime) {
            // The progress listener is registered only for the downloading type, and the adapter
            // exists only after the first load. A progress tick that arrives before that load is
            // ignored.
            if (downloadType != null && downloadType.equals( "downloading") && downloadingAdapter != null) {
                downloadingAdapter.refresh();
            }
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo fileDownloadTask) {

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo fileDownloadTask) {

        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo fileDownloadTask) {

        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo task, FileDownloadStatusFailReason failReason) {

        }
    };

    /**
     * The type goes under the key "type", which onCreate reads back. Passing it through the
     * arguments Bundle lets it survive the system recreating the fragment.
     */
    public static DownloadListFragment newInstance(String downloadType) {
        DownloadListFragment fragment = new DownloadListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", downloadType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created through newInstance. A null type would make the equals
        // calls in the later lifecycle methods throw.
        this.downloadType = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so download events reach this
        // fragment only while it has a view.
        rootView = inflater.inflate(R.layout.layout_download_fragment, container, false);

        // download listener
        DownloadEventHub.getInstance().register(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init views
        initViews();

        // init listeners
        initListeners();

        // load downloads
        try {
            // If starting the load throws, the exception is printed and the RecyclerView keeps no
            // adapter. Errors reported later by the loader go to the observer's onError instead.
            loadDownloadFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // player listener
        if (downloadType.equals("downloaded")) {
            // Only the downloaded list shows which track is playing, so only it listens to
            // playback. onDestroyView removes the listener for both types.
            PlaybackNotifier.getInstance().addListener(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress listener is registered only when the type is "downloading", the same test
        // onDestroyView uses to unregister it.
        if (!downloadType.equals("downloaded") && downloadType.equals("downloading")) {
            FileDownloader.registerDownloadStatusListener(downloadListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // download listener
        DownloadEventHub.getInstance().unregister(this);

        // player listener
        PlaybackNotifier.getInstance().removeListener(this);

        // unregister listener
        if (downloadType.equals("downloading")) {
            FileDownloader.unregisterDownloadStatusListener(downloadListener);
        }
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    /**
     * Empty here, because the downloaded list's item clicks are wired when showDownloadedMusic
     * builds its adapter.
     */
    @Override
    protected void initListeners() {
    }

    private void loadDownloadFiles() throws Exception {
        // "0" loads the downloaded files, "1" the ones still downloading
        MusicLoader.loadMusics(downloadType.equals("downloaded") ? "0" : "1", new MusicListObserver() {
            @Override
            public void onMusicsLoaded(ArrayList<Music> musicList) {
                // Any type other than "downloaded" is shown as the downloading list, matching the
                // "1" passed to the loader above.
                if (downloadType.equals("downloaded")) {
                    showDownloadedMusic(musicList);
                } else {
                    showDownloadingMusic(musicList);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, and whatever list is on screen stays there.
                com.android.common.log.Logger.log("get download files error e=" + e.getMessage());
            }
        });
    }

    private void showDownloadedMusic(ArrayList<Music> musicList) {
        try {
            // The adapter and layout manager are set up once for each view, on its first load.
            // Later loads, including each one from onDownloadUpdated, only swap the list.
            if (recyclerView.getAdapter() == null) {
                downloadedAdapter = new DownloadedMusicAdapter(musicList);
                downloadedAdapter.setOnItemClickListener(new DownloadedMusicAdapter.MusicActionListener() {
                    @Override
                    public void onItemClick(Music music, int position, ArrayList<Music> musicList) {
                        // The adapter passes its whole list and the tapped index. For example,
                        // tapping the third row makes the full downloaded list the playlist and
                        // starts it at index 2.
                        PlayerManager.getInstance().setPlaylist(musicList);
                        PlayerManager.getInstance().playAt(position);
                    }
                });

                // style && adapter
                CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(downloadedAdapter);
            } else {
                downloadedAdapter.setMusicList(musicList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDownloadingMusic(ArrayList<Music> musicList) {
        try {
            // Built once for each view like the downloaded adapter, but without a click listener.
            if (recyclerView.getAdapter() == null) {
                downloadingAdapter = new DownloadingMusicAdapter(musicList);

                // style && adapter
                CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(downloadingAdapter);
            } else {
                downloadingAdapter.setMusicList(musicList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each event reloads the whole list from MusicLoader rather than patching the one task. The
     * result goes through the same show method, which swaps it into the existing adapter.
     */
    @Override
    public void onDownloadUpdated(DownloadFileInfo downloadTask) {
        try {
            loadDownloadFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStatusChanged(String status) {
    }

    @Override
    public void onMusicChanged(Music music) {
        try {
            // Only the downloaded fragment is added to PlaybackNotifier. Its adapter is still null
            // until the first load, so a track change before then is skipped.
            if (downloadType.equals("downloaded") && downloadedAdapter != null) {
                downloadedAdapter.setPlayingMusic(music);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback state and progress do not affect either list, so these callbacks do nothing.
     */
    @Override
    public void onProgressChanged(int progress, int duration) {
    }
}
