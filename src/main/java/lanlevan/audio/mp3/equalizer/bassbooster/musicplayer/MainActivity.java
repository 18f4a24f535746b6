/*
 * Runs the main player screen: it starts the player service, wires the play-mode and play/pause
 * buttons, the seek bar and a volume knob to PlayerManager and AudioManager, and shows four
 * swipeable pages (bars, spinning disc, glow, wave). PlaybackNotifier callbacks are received only
 * between onStart and onStop. Status, track and progress changes then drive the play button, the
 * disc rotation, the visualizer's audio-session attachment and the seek bar. onStart also reads
 * the current status and track directly, so the screen shows what happened while it was not
 * listening. A volume broadcast keeps the knob in step with the system volume, and a Handler hides
 * the page arrows two seconds after the last touch or arrow press.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.common.AppUtils;
import com.android.common.ads.AdHelper;
import com.android.common.ads.BannerListener;
import com.android.common.image.ImageLoader;
import com.android.common.network.HttpClientHolder;
import com.android.common.screen.ScreenUtils;
import com.android.common.storage.SharedPrefs;
import com.android.common.view.FlashLayout;
import com.android.common.visualizer.VisualizerSource;
import com.android.common.visualizer.VisualizerView;
import com.android.common.visualizer.renderer.BarRenderer;
import com.android.common.visualizer.renderer.CircleBarRenderer;
import com.android.common.visualizer.renderer.CircleRenderer;
import com.android.common.visualizer.renderer.WaveRenderer;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.dialog.PlayerListDialog;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.dialog.SystemDialog;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.dialog.TimerDialog;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlaybackNotifier;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.service.MusicPlayerService;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.service.DownloadListenerService;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.croller.Croller;

import java.util.ArrayList;

/**
 * Only the play-mode and play/pause buttons route through onClick, registered in initListeners.
 * The public methods that take a View are not wired anywhere in this class, and none of them reads
 * its View argument.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PlaybackNotifier.PlaybackListener {
    private DrawerLayout         drawerLayout;
    private NavigationView       navigationView;

    // 音量控制
    private Croller              volumeCroller;
    // 底部播放模式
    private ImageView            playerModeButton;
    // 底部播放状态
    private ImageView            playerStatusButton;
    // 当前音乐播放位置
    private TextView             currentProgressText;
    // 播放的最大时长
    private TextView             maxProgressText;
    // 播放滚动条
    private SeekBar              playerSeekBar;
    // 顶部背景轮播
    private ViewPager            viewPager;

    // 横幅广告父布局
    private FrameLayout          bannerContainer;
    // 横幅广告: never assigned, so BannerAdHelper builds a new view on each load
    private PublisherAdView      bannerAdView;

    // 音乐名称
    private TextView             titleText;
    // 歌手名称
    private TextView             subtitleText;

    // 底部播放模式
    private String               playerMode;
    // 底部播放转态
    private String               playerStatus;
    /**
     * Starts at -1 so the first progress callback differs from it and sets the seek bar maximum.
     * For example, a first callback with duration 180000 sets currentMax to 180000 and both the
     * bar max and the total-time label. Later callbacks with the same duration skip that work.
     */
    private int                  currentMax          = -1;

    // 左右移动背景View
    private ImageView            leftButton;
    private ImageView            rightButton;
    // 隐藏或显示播放器底部的移动按钮
    private Handler              hideHandler         = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 10) {
                setNavigationButtonsVisible(false);
            }
        }
    };

    private FlashLayout          flashLayout;

    /*
     * 音量控制开始
     */
    private AudioManager         audioManager        = null;
    /**
     * Keeps the knob in step when the volume changes outside this screen, for example from the
     * hardware keys. It is registered in onCreate after initViews and setupVolumeControl, so
     * volumeCroller and audioManager are set by then. onDestroy nulls audioManager, so a late
     * broadcast only skips the update.
     */
    private BroadcastReceiver    volumeReceiver      = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                try {
                    if (audioManager != null) {
                        volumeCroller.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /*
     * 音量控制结束
     */

    /*
     * 动画开始
     */
    private FrameLayout plasticDishBody = null;
    /**
     * Set in setupVisualizers from the disc page. It is read by updatePlayStatusUi,
     * updateMusicInfo and the banner callback, which all guard against it being null or catch the
     * resulting exception.
     */
    private ImageView                      plasticDishCover = null;
    private RotateAnimation                rotateAnimation  = null;
    /**
     * Page order is fixed by setupVisualizers: 0 bars, 1 disc, 2 glow, 3 wave. onLeft, onRight and
     * onPageSelected all rely on exactly these four positions.
     */
    private ArrayList<View>      visualizerViews = new ArrayList<>();
    // 频谱时域数据对象
    private VisualizerSource visualizerData      = null;
    /*
     * 动画结束
     */

    // 通用Native父布局
    private FrameLayout          nativeAdContainer;
    @Override
    public void initViews() {
        // Only looks up views. It must run before initListeners and every setup step, since they
        // all use these fields.
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        volumeCroller = findViewById(R.id.soundCroller);

        playerModeButton = findViewById(R.id.button_player_mode);
        playerStatusButton = findViewById(R.id.button_player_status);
        currentProgressText = findViewById(R.id.current_progress);
        maxProgressText = findViewById(R.id.max_progress);
        playerSeekBar = findViewById(R.id.player_seekBar);

        viewPager = findViewById(R.id.viewPager);

        bannerContainer = findViewById(R.id.banner_container);

        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.subtitle);

        leftButton = findViewById(R.id.button_left);
        rightButton = findViewById(R.id.button_right);

        flashLayout = findViewById(R.id.flashLayout);
    }

    @Override
    public void initListeners() {
        playerModeButton.setOnClickListener(this);
        playerStatusButton.setOnClickListener(this);

        // 播放进度
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. onProgressChanged below moves this bar with
                // setProgress on every playback tick, and without this check each tick would send
                // a seek back to the player.
                if (fromUser) {
                    PlayerManager.getInstance().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 顶部背景滑动监听
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // hideHandler is null after onDestroy, so the check avoids a crash on a late
                // touch. Returning false leaves the event unconsumed, so the ViewPager still
                // handles the swipe.
                if (hideHandler != null) {
                    hideHandler.removeMessages(10);
                    hideHandler.sendEmptyMessageDelayed(10, 2000);
                }
                setNavigationButtonsVisible(true);
                return false;
            }
        });
    }

    public void setNavigationButtonsVisible(boolean visible) {
        if (leftButton != null) {
            leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (rightButton != null) {
            rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onLeft(View view) {
        // Steps back one page with wrap-around: from page 0 the index becomes -1 and is set to 3,
        // the last page. The jump is not animated. Unlike a swipe it only restarts the hide timer
        // and does not make the arrows visible.
        int nItem = viewPager.getCurrentItem() - 1;
        if (nItem < 0) {
            nItem = 3;
        }
        viewPager.setCurrentItem(nItem, false);

        if (hideHandler != null) {
            hideHandler.removeMessages(10);
            hideHandler.sendEmptyMessageDelayed(10, 2000);
        }
    }

    public void onRight(View view) {
        // Steps forward with wrap-around: from page 3 the index becomes 4 and is reset to 0.
        int nItem = viewPager.getCurrentItem() + 1;
        if (nItem >= 4) {
            nItem = 0;
        }

        viewPager.setCurrentItem(nItem, false);
        if (hideHandler != null) {
            hideHandler.removeMessages(10);
            hideHandler.sendEmptyMessageDelayed(10, 2000);
        }
    }

    public void onPlayerPre(View view) {
        PlayerManager.getInstance().playPrevious();
    }

    public void onPlayerNext(View view) {
        PlayerManager.getInstance().playNext();
    }

    public void onPlayerList(View view) {
        // The playlist dialog opens only when the player has at least one track. With an empty
        // playlist the tap does nothing.
        boolean canList = PlayerManager.getInstance().getPlaylist().size() > 0;
        if (canList) {
            new PlayerListDialog(MainActivity.this).show();
        }
    }

    /*
     * Navigation开始
     */
    private void setupNavigation() {
        // Inflated with no parent and then added to the drawer's NavigationView. removeAllViews
        // clears whatever the drawer held before, so only this layout is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_navigation, null);
        if (navigationView != null) {
            navigationView.removeAllViews();
            navigationView.addView(view);

            // Stays null when navigationView is missing. loadNativeAd, which runs later in
            // onCreate, then gets a null container.
            nativeAdContainer = view.findViewById(R.id.navigation_native_container);

            if (MusicCache.getInstance().isMediaTypeEnabled()) {
                // The download entry is looked up through the activity because the inflated view
                // is already attached. It is shown only while the remote media-type switch is on.
                findViewById(R.id.navigationDownload).setVisibility(View.VISIBLE);
            }
        }
    }

    public void onNavigationLocalMusic(View view) {
        Intent intent = new Intent(MainActivity.this, LocalMusicActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onNavigationTimer(View view) {
        new TimerDialog(this).show();
    }

    public void onNavigationEqualizer(View view) {
        Intent intent = new Intent(MainActivity.this, EqualizerActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onNavigationDownload(View view) {
        Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onNavigationAttention(View view) {
        // ActivityNotFoundException is caught because there may be no app that can handle
        // ACTION_VIEW for the address. In that case the tap only logs the error.
        try {
            Intent t = new Intent(Intent.ACTION_VIEW);
            t.setData(Uri.parse("https://twitter.com/ExampleMusicApp"));
            startActivity(t);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onNavigationSetting(View view) {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onSideBar(View view) {
        openDrawer();
    }

    public void onSearch(View view) {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    private void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /*
     * Navigation结束
     */
    private void setupVolumeControl() {
        // The knob's range is tied to the music stream. For example, a stream maximum of 15 and a
        // current volume of 7 give a knob of 0..15 at position 7. Each knob change is written
        // straight back as the stream volume.
        audioManager =
            (AudioManager) getSystemService(AUDIO_SERVICE);
        // 目前的最大音量
        int maxVolume = audioManager
            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 目前的音量
        int currentVolume = audioManager
            .getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeCroller.setMax(maxVolume);
        volumeCroller.setProgress(currentVolume);
        volumeCroller.setOnProgressChangedListener(new Croller.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (audioManager != null) {
                    // FLAG_SHOW_UI is not set, so no system volume panel is requested.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
    }

    private void showPraiseDialog() {
        // Counts launches with two flags, both true by default. The first onCreate only clears
        // praise_1. The next onCreate sees praise_1 false and praise_2 true, clears praise_2 and
        // shows the rating dialog. Every later onCreate finds both flags false and shows nothing,
        // so the dialog appears at most once. An activity recreation also counts as a launch.
        boolean first = SharedPrefs.getInstance().getBoolean(App.getInstance(), "praise_1", true);
        if (first) {
            SharedPrefs.getInstance().put(App.getInstance(), "praise_1", false);
        } else {
            boolean second = SharedPrefs.getInstance().getBoolean(App.getInstance(), "praise_2", true);
            if (second) {
                SharedPrefs.getInstance().put(App.getInstance(), "praise_2", false);
                new SystemDialog(this, true, new SystemDialog.SystemDialogListener() {
                    @Override
                    public void onPositive() {
                        AppUtils.openMarket(App.getInstance(), getPackageName());
                    }

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        }
    }

    /** 加载横幅广告 */
    private void loadBannerAd() {
        // When a banner loads, the disc cover gets a 54 dp margin on every side so it shrinks to
        // make room. The catch covers plasticDishCover still being null or having no layout
        // params. updateMusicInfo applies the same margin whenever the container already holds a
        // banner.
        AdHelper.loadBanner(App.getInstance(), bannerAdView, true, bannerContainer, new BannerListener() {
            @Override
            public void onAdLoaded(PublisherAdView ad) {
                try {
                    int padding = ScreenUtils.dpToPx(MainActivity.this, 54);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) plasticDishCover.getLayoutParams();
                    params.setMargins(padding, padding, padding, padding);
                    plasticDishCover.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 加载侧滑栏Native广告 */
    private void loadNativeAd() {
        AdHelper.loadNativeAd(App.getInstance(), R.layout.layout_navigation_native, nativeAdContainer, null);
    }

    /**
     * The order here matters. initViews must run first because every later step uses its fields.
     * setupVolumeControl must run before the receiver is registered, since the receiver reads
     * audioManager. setupVisualizers must run before onStart, whose updatePlayStatusUi uses the
     * disc view and visualizerData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        // 开启服务
        startService(new Intent(MainActivity.this, MusicPlayerService.class));

        initViews();

        initListeners();

        // 侧滑栏
        setupNavigation();

        // 设置音量控制
        setupVolumeControl();

        // 添加广播接收器
        registerVolumeReceiver();

        // 恢复播放模式
        restorePlayerMode();

        // 设置音乐动画
        setupVisualizers();

        // 五星好评
        showPraiseDialog();

        // 加载Native广告
        loadNativeAd();

        // 监听下载歌曲
        startService(new Intent(MainActivity.this, DownloadListenerService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();

        PlaybackNotifier.getInstance().addListener(this);

        // The status is pulled here because no callbacks arrived while the screen was stopped.
        // playerStatus must be non-null before updatePlayStatusUi and togglePlayback compare it.
        playerStatus = PlayerManager.getInstance().getPlayerStatus();
        updatePlayStatusUi();
        Music music = PlayerManager.getInstance().getCurrentMusic();
        updateMusicInfo(music);

        // 横幅广告
        loadBannerAd();

        if (flashLayout != null) {
            flashLayout.startFlash();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        PlaybackNotifier.getInstance().removeListener(this);

        AdHelper.destroyBanner();

        if (flashLayout != null) {
            flashLayout.stopFlash();
        }
    }

    @Override
    protected void onDestroy() {
        // The visualizer source is released before super.onDestroy. The volume receiver registered
        // in onCreate is unregistered here, its matching teardown. The pending hide message is
        // removed and the handler nulled, so the null checks elsewhere skip any late touch.
        AdHelper.releaseInterstitial();

        if (visualizerData != null) {
            visualizerData.release();
        }

        super.onDestroy();

        audioManager = null;

        unregisterVolumeReceiver();

        if (hideHandler != null) {
            hideHandler.removeMessages(10);
            hideHandler = null;
        }

        // Clears app-wide shared state from MusicCache and the shared HTTP client when the main
        // screen is destroyed.
        MusicCache.getInstance().release();
        HttpClientHolder.getInstance().reset();
    }

    /** 注册音量广播接收器 */
    private void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }

    /** 注销音量广播接收器 */
    private void unregisterVolumeReceiver() {
        unregisterReceiver(volumeReceiver);
    }

    /** 更新播放状态UI */
    private void updatePlayStatusUi() {
        // In the playing state the button is selected, the disc starts the shared rotation and the
        // visualizer source attaches to the player's current audio session. In every other state
        // the button is deselected and the rotation stops. The visualizer is not detached. The
        // catches keep a missing view or an invalid session from crashing the status update.
        if (playerStatus.equals("_music_player_status_playing_")) {
            playerStatusButton.setSelected(true);

            try {
                if (plasticDishBody != null) {
                    plasticDishBody.startAnimation(getRotateAnimation());
                }

                visualizerData.attach(PlayerManager.getInstance().getAudioSessionId());
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            playerStatusButton.setSelected(false);
            try {
                plasticDishBody.clearAnimation();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /** 播放 & 暂停动作 */
    private void togglePlayback() {
        // Maps each known state to its action: playing pauses, paused resumes, stopped plays the
        // current track. Any other status string does nothing. playerStatus is not changed here;
        // the UI updates only when onPlayStatusChanged reports the new state.
        if (playerStatus.equals("_music_player_status_playing_")) {
            PlayerManager.getInstance().pausePlayback();
        } else if (playerStatus.equals("_music_player_status_paused_")) {
            PlayerManager.getInstance().startPlayback();
        } else if (playerStatus.equals("_music_player_status_stopped_")) {
            PlayerManager.getInstance().playCurrent();
        }
    }

    private void updateMusicInfo(Music music) {
        // A null track leaves the previous title, singer and cover on screen.
        if (music != null) {
            if (titleText != null) {
                titleText.setText(music.getTitle());
            }

            if (subtitleText != null) {
                subtitleText.setText(music.getSinger());
                subtitleText.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadWithTransformation(App.getInstance(), plasticDishCover, music.getCover());

            // Re-applies the 54 dp cover margin when a banner is already shown. This covers the
            // case where the cover layout was reset or the banner loaded before this track.
            if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
                int padding = ScreenUtils.dpToPx(MainActivity.this, 54);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) plasticDishCover.getLayoutParams();
                params.setMargins(padding, padding, padding, padding);
                plasticDishCover.requestLayout();
            }
        }
    }

    /** 恢复播放模式 */
    private void restorePlayerMode() {
        // Only reflects the stored mode on the button and in playerMode, defaulting to cycle. It
        // does not call PlayerManager.setPlayMode. A stored value that matches none of the three
        // keeps the layout's icon, and cyclePlayerMode then matches no branch and passes that
        // value on unchanged.
        playerMode = SharedPrefs.getInstance().getString(App.getInstance(), "_player_mode_", "_music_player_mode_cycle_");
        if (playerMode.equals("_music_player_mode_cycle_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_cycle);
        } else if (playerMode.equals("_music_player_mode_single_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_single);
        } else if (playerMode.equals("_music_player_mode_random_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_random);
        }
    }

    /** 修改播放模式 */
    private void cyclePlayerMode() {
        // Advances cycle → single → random → cycle. Each step updates the icon, the field and the
        // saved preference together, so a later restorePlayerMode sees the same mode. Only then is
        // PlayerManager told.
        if (playerMode.equals("_music_player_mode_cycle_")) {// 循环 -> 单曲
            playerModeButton.setImageResource(R.mipmap.player_mode_single);
            playerMode = "_music_player_mode_single_";
            SharedPrefs.getInstance().put(App.getInstance(), "_player_mode_", "_music_player_mode_single_");
        } else if (playerMode.equals("_music_player_mode_single_")) {// 单曲 -> 随机
            playerModeButton.setImageResource(R.mipmap.player_mode_random);
            playerMode = "_music_player_mode_random_";
            SharedPrefs.getInstance().put(App.getInstance(), "_player_mode_", "_music_player_mode_random_");
        } else if (playerMode.equals("_music_player_mode_random_")) {// 随机 -> 循环
            playerModeButton.setImageResource(R.mipmap.player_mode_cycle);
            playerMode = "_music_player_mode_cycle_";
            SharedPrefs.getInstance().put(App.getInstance(), "_player_mode_", "_music_player_mode_cycle_");
        }

        // 设置播放模式
        PlayerManager.getInstance().setPlayMode(playerMode);
    }

    @Override
    public void onPlayStatusChanged(String playerStatus) {
        this.playerStatus = playerStatus;
        updatePlayStatusUi();
    }

    @Override
    public void onMusicChanged(Music music) {
        updateMusicInfo(music);
    }

    @Override
    public void onProgressChanged(int progress, int duration) {
        // progress and duration are passed unchanged to the seek bar and to AppUtils.formatTime.
        // User drags send the bar's value back through seekTo, so all three share one unit.
        if (currentProgressText != null) {
            currentProgressText.setText(AppUtils.formatTime(progress));
        }

        if (playerSeekBar != null) {
            playerSeekBar.setProgress(progress);
        }

        // The maximum and the total-time label are rewritten only when the duration changes. This
        // normally happens once per track, not on every tick.
        if (currentMax != duration) {
            currentMax = duration;
            if (playerSeekBar != null) {
                playerSeekBar.setMax(duration);
            }
            if (maxProgressText != null) {
                maxProgressText.setText(AppUtils.formatTime(duration));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_player_mode:                // 播放模式
                cyclePlayerMode();
                break;
            case R.id.button_player_status:              // 播放、暂停
                togglePlayback();
                break;
        }
    }

    private RotateAnimation getRotateAnimation() {
        // A single rotation instance is built lazily and reused. The layout listener in
        // setupVisualizers checks this same object, so creating a new one per call would break its
        // restart check. One turn takes 5000 ms at linear speed around the view's centre and
        // repeats indefinitely.
        if (rotateAnimation != null) {
            return rotateAnimation;
        }

        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatMode(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setFillAfter(true);

        return rotateAnimation;
    }

    /**
     * The pages are views built ahead of time, and each view is also its own key, so
     * isViewFromObject compares by identity. instantiateItem attaches the view stored for that
     * position, and destroyItem detaches it. With an offscreen limit of 4 and four pages, all
     * pages stay attached once created.
     */
    class VisualizerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return visualizerViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = visualizerViews.get(position);
            container.addView(view);
            return view;
        }
    }

    /** 播放动画 */
    private void setupVisualizers() {
        // One VisualizerSource feeds the three visualizer views linked below. The disc page uses
        // none and only rotates.
        visualizerData = new VisualizerSource();

        // 唱片动画
        View plasticDishView = LayoutInflater.from(this).inflate(R.layout.layout_animation_plastic_dish, null);
        // 条图动画
        final View barView = LayoutInflater.from(this).inflate(R.layout.layout_animation_visualizer, null);
        // 发光动画
        final View glowView = LayoutInflater.from(this).inflate(R.layout.layout_animation_visualizer, null);
        // 波浪动画
        final View waveView = LayoutInflater.from(this).inflate(R.layout.layout_animation_visualizer, null);

        visualizerViews.add(barView);
        visualizerViews.add(plasticDishView);
        visualizerViews.add(glowView);
        visualizerViews.add(waveView);

        plasticDishBody = plasticDishView.findViewById(R.id.plastic_dish_body);
        plasticDishCover = plasticDishView.findViewById(R.id.plastic_dish_cover);

        // 布局变化后重新开始旋转动画
        plasticDishBody.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Restarts the rotation after a layout change, such as the cover margin change
                // when a banner loads. It does so only if the animation has started and is still
                // set on the disc, which updatePlayStatusUi clears when playback stops. So a
                // paused disc is not restarted.
                if (rotateAnimation != null && rotateAnimation.hasStarted() && plasticDishBody.getAnimation() != null) {
                    plasticDishBody.clearAnimation();
                    plasticDishBody.startAnimation(rotateAnimation);
                }
            }
        });

        styleBarVisualizer((VisualizerView) barView);
        styleGlowVisualizer((VisualizerView) glowView);
        styleWaveVisualizer((VisualizerView) waveView);

        ((VisualizerView) barView).link(visualizerData);
        ((VisualizerView) glowView).link(visualizerData);
        ((VisualizerView) waveView).link(visualizerData);
        ((VisualizerView) barView).setShouldDraw(true);

        // The limit of 4 covers the three pages besides the current one, so the pager never
        // destroys and rebuilds a visualizer view.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new VisualizerPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                try {
                    // Only the visualizer on the selected page draws, and none draws on the disc
                    // page. Index 0 matches the bar view, which is why it alone was enabled at
                    // setup: the pager opens on page 0.
                    if (position == 0) {
                        ((VisualizerView) barView).setShouldDraw(true);
                        ((VisualizerView) glowView).setShouldDraw(false);
                        ((VisualizerView) waveView).setShouldDraw(false);
                    } else if (position == 1) {
                        ((VisualizerView) barView).setShouldDraw(false);
                        ((VisualizerView) glowView).setShouldDraw(false);
                        ((VisualizerView) waveView).setShouldDraw(false);
                    } else if (position == 2) {
                        ((VisualizerView) barView).setShouldDraw(false);
                        ((VisualizerView) glowView).setShouldDraw(true);
                        ((VisualizerView) waveView).setShouldDraw(false);
                    } else if (position == 3) {
                        ((VisualizerView) barView).setShouldDraw(false);
                        ((VisualizerView) glowView).setShouldDraw(false);
                        ((VisualizerView) waveView).setShouldDraw(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /** 发光频谱设置 */
    private void styleGlowVisualizer(final VisualizerView visualizerView) {
        try {
            visualizerView.setTag(true);

            Paint paintCircle = new Paint();
            paintCircle.setStrokeWidth(ScreenUtils.dpToPx(this, 1));
            paintCircle.setAntiAlias(true);
            paintCircle.setColor(Color.argb(255, 222, 92, 143));
            visualizerView.addRenderer(new CircleRenderer(paintCircle, true));

            Paint paintBars = new Paint();
            paintBars.setStrokeWidth(ScreenUtils.dpToPx(this, 3));
            paintBars.setAntiAlias(true);
            // LIGHTEN keeps the lighter of the bar colour and the pixel already drawn. Bars
            // overlapping the circle therefore brighten it and do not paint over it.
            paintBars.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            paintCircle.setColor(Color.argb(255, 222, 92, 143));
            visualizerView.addRenderer(new CircleBarRenderer(paintBars, 32, true));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /** 条图频谱设置 */
    private void styleBarVisualizer(final VisualizerView visualizerView) {
        try {
            visualizerView.setTag(false);

            Paint paintBars = new Paint();
            paintBars.setStrokeWidth(ScreenUtils.dpToPx(this, 20));
            paintBars.setAntiAlias(true);
            paintBars.setColor(Color.argb(200, 56, 138, 252));
            visualizerView.addRenderer(new BarRenderer(16, paintBars, false, new float[]{ScreenUtils.dpToPx(this, 2), ScreenUtils.dpToPx(this, 1)}, 0));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /** 波浪频谱设置 */
    private void styleWaveVisualizer(final VisualizerView visualizerView) {
        try {
            visualizerView.setTag(false);

            Paint paintWave = new Paint();
            paintWave.setStrokeWidth(ScreenUtils.dpToPx(this, 1));
            paintWave.setAntiAlias(true);
            paintWave.setStyle(Paint.Style.STROKE);
            paintWave.setColor(Color.argb(200, 56, 138, 252));
            visualizerView.addRenderer(new WaveRenderer(6, paintWave, false));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
