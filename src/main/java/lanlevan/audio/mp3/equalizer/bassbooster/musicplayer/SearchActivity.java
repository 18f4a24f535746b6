/*
 * Searches music either locally or online, and shows the results in lists inflated on first use
 * from two ViewStubs. An editor action or the online-search button chooses the path. A local
 * search runs a SearchTask on a fresh executor; it reports songs and singers separately, and each
 * result is posted to the main thread and shown in its own collapsible section. An online search
 * calls MusicApi and parses the response into one list. The result lists live in fields: each
 * search refills them, and adapters that already exist are updated rather than rebuilt. The class
 * also listens to PlaybackNotifier so it can mark the playing track in whichever list is visible.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.network.ResponseCallback;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.search.ItemActionListener;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.search.LocalSearchAdapter;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.search.OnlineSearchAdapter;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.search.SearchItemListener;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlaybackNotifier;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store.DownloadDao;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.CustomLinearLayoutManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.StringUtils;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.api.MusicApi;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.api.MusicParser;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.search.SearchListener;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.search.SearchTask;

import org.wlf.filedownloader.FileDownloader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchActivity extends BaseActivity implements PlaybackNotifier.PlaybackListener
{
    private EditText searchInput;
    private ViewStub localStub;
    private ViewStub onlineStub;
    private LinearLayout localSearchLayout;
    private RecyclerView localMusicRecycler;
    private RecyclerView localSingerRecycler;
    private ImageView localMusicAction;
    private ImageView localSingerAction;
    private RecyclerView onlineRecycler;
    /**
     * Guards inflateLocalViews, because the local stub can be inflated only once.
     */
    private boolean localViewsInflated = false;
    /**
     * Both section flags start true and are flipped by the section header icons; toggleSection
     * passes each new value to the matching adapter.
     */
    private boolean musicExpanded = true;
    private boolean singerExpanded = true;

    /**
     * Binds views, including loadingLayout and loadingFailedLayout from the base class. onCreate
     * calls this before initListeners, which needs searchInput.
     */
    @Override
    public void initViews()
    {
        super.initViews();
        searchInput = findViewById(R.id.editText);
        localStub = findViewById(R.id.view_stub_local);
        onlineStub = findViewById(R.id.view_stub_online);
        loadingLayout = findViewById(R.id.layoutLoading);
        loadingFailedLayout = findViewById(R.id.layoutLoadingFailed);
        localSearchLayout = findViewById(R.id.layoutLocalSearch);
    }

    @Override
    public void initListeners()
    {
        super.initListeners();
        // The tip shows only while the remote media-type switch is on.
        if (MusicCache.getInstance().isMediaTypeEnabled())
        {
            findViewById(R.id.onlineSearchTipTxt).setVisibility(View.VISIBLE);
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Any of the search, done, go, next or send actions starts a search. The action is
                // reported as handled even when the keyword is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND)
                {
                    // Lowercased and trimmed here, so "  Rock " becomes "rock"; onSearchOnline, by
                    // contrast, passes the field text unchanged.
                    String keyword = searchInput.getText().toString().toLowerCase().trim();
                    if (keyword.length() != 0)
                    {
                        // Only onSearchOnline sets onlineSearchMode, and nothing in this class
                        // clears it. Once the online button has been used, every later editor
                        // search goes online.
                        if (onlineSearchMode)
                        {
                            searchOnline(keyword);
                        }
                        else
                        {
                            searchLocal(keyword);
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void onClearSearchTxt(View v)
    {
        searchInput.setText("");
    }

    public void onSearchOnline(View v)
    {
        // Switching to online hides the local results layout. If text is already typed, it
        // searches with that text at once; with an empty field it only prepares the online list.
        onlineSearchMode = true;
        inflateOnlineViews();
        localSearchLayout.setVisibility(View.GONE);
        try
        {
            String keyword = searchInput.getText().toString();
            if (!StringUtils.isEmpty(keyword))
            {
                searchOnline(keyword);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void inflateLocalViews()
    {
        if (!localViewsInflated)
        {
            localViewsInflated = true;
            localStub.inflate();
            localMusicRecycler = findViewById(R.id.local_music_recyclerView);
            localSingerRecycler = findViewById(R.id.local_singer_recyclerView);
            localMusicAction = findViewById(R.id.localMusicListAction);
            localSingerAction = findViewById(R.id.localSingerListAction);
            localMusicAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    musicExpanded = !musicExpanded;
                    toggleSection(localMusicAdapter, localMusicAction, musicExpanded);
                }
            });
            localSingerAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    singerExpanded = !singerExpanded;
                    toggleSection(localSingerAdapter, localSingerAction, singerExpanded);
                }
            });
        }
    }

    private void toggleSection(LocalSearchAdapter adapter, ImageView actionIcon, boolean expanded)
    {
        // If showResults hasn't created this adapter yet, only the flag changes; the icon and the
        // adapter's limit are left as they are.
        if (adapter != null && actionIcon != null)
        {
            adapter.setLimitToFour(expanded);
            int iconRes = expanded ? R.mipmap.icon_search_expand : R.mipmap.icon_search_collapse;
            actionIcon.setImageResource(iconRes);
        }
    }

    private void inflateOnlineViews()
    {
        // A ViewStub inflates only once; later online searches reuse the inflated list.
        if (onlineRecycler != null)
        {
            return;
        }
        onlineStub.inflate();
        onlineRecycler = findViewById(R.id.online_recyclerView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_search);
        // Registered before the views exist; onMusicChanged checks every view and adapter for
        // null, so an early callback does nothing.
        PlaybackNotifier.getInstance().addListener(this);
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy()
    {
        // The result lists are emptied and the local adapters dropped before teardown, and any
        // running search is cancelled after unregistering from PlaybackNotifier.
        localMusicList.clear();
        localSingerMap.clear();
        onlineMusicList.clear();
        localMusicAdapter = null;
        localSingerAdapter = null;
        super.onDestroy();
        PlaybackNotifier.getInstance().removeListener(this);
        cancelSearchTask();
    }

    private boolean onlineSearchMode = false;
    private SearchTask searchTask = null;
    /**
     * Result holders shared with the adapters and the player; their contents are replaced on each
     * search, but the fields are never reassigned.
     */
    private ArrayList<Music> localMusicList = new ArrayList<>();
    private Map<String, ArrayList<Music>> localSingerMap = new HashMap<>();
    private ArrayList<Music> onlineMusicList = new ArrayList<>();
    private LocalSearchAdapter localMusicAdapter = null;
    private LocalSearchAdapter localSingerAdapter = null;
    private OnlineSearchAdapter onlineAdapter = null;

    private void searchLocal(String keyword)
    {
        hideSoftInput();
        // Any running search is cancelled and replaced first. The local views must be inflated
        // before results arrive, because showResults uses their recyclers.
        cancelSearchTask();
        inflateLocalViews();
        searchTask = new SearchTask(new SearchListener()
        {
            @Override
            public void onSongsFound(final ArrayList<Music> musicList)
            {
                // runOnUiThread moves the list and adapter changes onto the main thread, whichever
                // thread calls the listener. Songs and singers arrive in separate callbacks, and
                // each refreshes only its own section.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Replaces the contents rather than the list object, because the
                            // adapter, and any playlist set from a click, were given this same
                            // object.
                            localMusicList.clear();
                            localMusicList.addAll(musicList);
                            showResults(1);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onArtistsFound(final Map<String, ArrayList<Music>> artistMusicMap)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            localSingerMap.clear();
                            localSingerMap.putAll(artistMusicMap);
                            showResults(2);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // A failed local search is ignored, and the previously shown results stay on screen.
            @Override
            public void onError()
            {
            }
        });
        // Every search runs on its own new single-thread executor, whose thread ends with the task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        searchTask.executeOnExecutor(executor, keyword);
        // shutdown refuses new tasks but lets the already submitted search finish.
        executor.shutdown();
    }

    private void cancelSearchTask()
    {
        if (searchTask != null)
        {
            searchTask.cancel(true);
            // Clearing the field makes a second call do nothing.
            searchTask = null;
        }
    }

    // searchType 1 refreshes the song list, 2 the singer list.
    private void showResults(int searchType) throws Exception
    {
        if (searchType == 1)
        {
            // The first song result builds the adapter around localMusicList and wires up the
            // recycler. Later results pass the current music, both lists and the type to update
            // instead.
            if (localMusicAdapter == null)
            {
                localMusicAdapter = new LocalSearchAdapter(localMusicList, true);
                localMusicAdapter.setItemListener(new SearchItemListener()
                {
                    @Override
                    public void onSearchItemClick(int searchType, int position, Music music, ArrayList<Music> musics, String singer)
                    {
                        // Clicking a song makes the whole local song result the playlist and plays
                        // the clicked position. It then marks the track now playing in the list.
                        PlayerManager.getInstance().setPlaylist(localMusicList);
                        PlayerManager.getInstance().playAt(position);
                        localMusicAdapter.setCurrentMusic(PlayerManager.getInstance().getCurrentMusic());
                    }
                });
                CustomLinearLayoutManager lm = new CustomLinearLayoutManager(this);
                localMusicRecycler.setLayoutManager(lm);
                localMusicRecycler.setHasFixedSize(false);
                localMusicRecycler.setNestedScrollingEnabled(false);
                localMusicRecycler.setAdapter(localMusicAdapter);
            }
            else
            {
                localMusicAdapter.update(PlayerManager.getInstance().getCurrentMusic(), localMusicList, localSingerMap, searchType);
            }
        }
        else if (searchType == 2)
        {
            if (localSingerAdapter == null)
            {
                localSingerAdapter = new LocalSearchAdapter(localSingerMap, true);
                localSingerAdapter.setItemListener(new SearchItemListener()
                {
                    @Override
                    public void onSearchItemClick(int searchType, int position, Music music, ArrayList<Music> musics, String singer)
                    {
                        // Clicking a singer stores that singer's songs as MusicCache's recent
                        // list, then opens LocalMusicAlbumExpandActivity with the singer's name as
                        // the "title" extra.
                        MusicCache.getInstance().setRecentList(musics);
                        Intent intent = new Intent(SearchActivity.this, LocalMusicAlbumExpandActivity.class);
                        intent.putExtra("title", singer);
                        startActivity(intent);
                        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                    }
                });
                CustomLinearLayoutManager lm = new CustomLinearLayoutManager(this);
                localSingerRecycler.setLayoutManager(lm);
                localSingerRecycler.setHasFixedSize(false);
                localSingerRecycler.setNestedScrollingEnabled(false);
                localSingerRecycler.setAdapter(localSingerAdapter);
            }
            else
            {
                localSingerAdapter.update(PlayerManager.getInstance().getCurrentMusic(), localMusicList, localSingerMap, searchType);
            }
        }
    }

    private void searchOnline(String keyword)
    {
        if (!StringUtils.isEmpty(keyword))
        {
            hideSoftInput();
            try
            {
                // URL-encoded as UTF-8 before going into the "search" parameter; for example, "my
                // song" becomes "my+song". Every Java platform must support UTF-8, so the catch
                // below is not expected to run.
                String encodedKeyword = URLEncoder.encode(keyword, "utf-8");
                Map<String, String> params = new HashMap<>();
                params.put("search", encodedKeyword);
                MusicApi.search(params, new ResponseCallback()
                {
                    @Override
                    public void onSuccess(final String response)
                    {
                        // Parsing and list updates run on the main thread. A parse failure shows
                        // the same no-result toast as a network failure.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    ArrayList<Music> musicList = MusicParser.parseMusicList(response);
                                    // Refilled in place, like the local lists, so the adapter
                                    // built from this field keeps the same object.
                                    onlineMusicList.clear();
                                    onlineMusicList.addAll(musicList);
                                    showOnlineResults(onlineMusicList);
                                }
                                catch (Exception e)
                                {
                                    showToast(R.string.search_no_result);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showToast(R.string.search_no_result);
                            }
                        });
                    }
                });
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void showOnlineResults(ArrayList<Music> musicList)
    {
        try
        {
            // The first online results build the adapter and attach it to the recycler; later
            // results hand the new list to setMusicList.
            if (onlineAdapter == null)
            {
                onlineAdapter = new OnlineSearchAdapter(musicList);
                onlineAdapter.setItemActionListener(new ItemActionListener()
                {
                    @Override
                    public void onPlay(int position, Music music, ArrayList<Music> musics)
                    {
                        // Plays from the list the adapter passes in, making it the playlist, then
                        // marks the track now playing.
                        PlayerManager.getInstance().setPlaylist(musics);
                        PlayerManager.getInstance().playAt(position);
                        onlineAdapter.setCurrentMusic(PlayerManager.getInstance().getCurrentMusic());
                    }

                    @Override
                    public void onDownload(int position, Music music, ArrayList<Music> musics)
                    {
                        // The downloaded flag is set before the download starts, so a second tap
                        // on the same item does nothing. The download is also recorded through
                        // DownloadDao, and the row is redrawn to show its new state.
                        if (!music.isDownloaded())
                        {
                            music.setDownloaded(true);
                            FileDownloader.start(music.getUrl());
                            DownloadDao.getInstance().insertDownload(App.getInstance(), music, "1");
                            onlineAdapter.notifyItemChanged(position);
                        }
                    }
                });
                CustomLinearLayoutManager lm = new CustomLinearLayoutManager(this);
                onlineRecycler.setLayoutManager(lm);
                onlineRecycler.setAdapter(onlineAdapter);
            }
            else
            {
                onlineAdapter.setMusicList(musicList);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStatusChanged(String status)
    {
    }

    @Override
    public void onMusicChanged(Music music)
    {
        // Local results are marked only while the local layout is visible and its views are
        // inflated, using PlayerManager's current music; online results use the music passed in.
        if (localSearchLayout != null && localSearchLayout.getVisibility() == View.VISIBLE)
        {
            if (localViewsInflated)
            {
                if (localMusicList != null && localMusicAdapter != null)
                {
                    localMusicAdapter.setCurrentMusic(PlayerManager.getInstance().getCurrentMusic());
                }
            }
        }
        // The inflated list, since the stub itself stays GONE once inflated.
        if (onlineRecycler != null && onlineRecycler.getVisibility() == View.VISIBLE)
        {
            if (onlineAdapter != null)
            {
                onlineAdapter.setCurrentMusic(music);
            }
        }
    }

    @Override
    public void onProgressChanged(int progress, int duration)
    {
    }
}
