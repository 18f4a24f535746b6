/*
 * Shows the settings screen. Most rows open CommonSettingActivity, with a page-type extra naming
 * the setting; the music-lock switch is instead toggled in place and saved to SharedPrefs.
 * onCreate binds the views, loads a native ad into its container and sets the switch from the
 * stored value. onStart refreshes the headset and fade summaries each time the screen becomes
 * visible, so values changed on those pages show on return.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.ads.AdHelper;
import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseActivity;

public class SettingActivity extends BaseActivity
{
    private TextView fadeStatusView;
    private TextView headsetStatusView;
    private FrameLayout nativeContainer;
    private ImageView musicLockSwitch;

    public void onSettingRescan(View v)
    {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_", "_page_type_rescan_"));
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onSettingHeadset(View v)
    {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_", "_page_type_headset_"));
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onSettingFade(View v)
    {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_", "_page_type_fade_"));
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onSettingMusicLock(View v)
    {
        // The stored value defaults to true, the same default syncMusicLockSwitch uses, so with
        // nothing stored the first tap turns it off. The switch's selected state and the stored
        // value always flip together.
        if (SharedPrefs.getInstance().getBoolean(App.getInstance(), "_switch_music_lock_", true))
        {
            musicLockSwitch.setSelected(false);
            SharedPrefs.getInstance().put(App.getInstance(), "_switch_music_lock_", false);
        }
        else
        {
            musicLockSwitch.setSelected(true);
            SharedPrefs.getInstance().put(App.getInstance(), "_switch_music_lock_", true);
        }
    }

    public void onSettingPrivacyPolicy(View v)
    {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_", "_page_type_privacy_policy__"));
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onSettingAbout(View v)
    {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_", "_page_type_about_"));
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    @Override
    public void initViews()
    {
        TextView headTitle = findViewById(R.id.common_head_title);
        headTitle.setText(R.string.setting);
        fadeStatusView = findViewById(R.id.fade_status);
        headsetStatusView = findViewById(R.id.headset_status);
        nativeContainer = findViewById(R.id.native_container);
        musicLockSwitch = findViewById(R.id.navigationMusicLockSwitch);
    }

    @Override
    public void initListeners()
    {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        // initViews must run first, because loadNativeAd and syncMusicLockSwitch use
        // nativeContainer and musicLockSwitch.
        initViews();
        loadNativeAd();
        syncMusicLockSwitch();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (headsetStatusView != null)
        {
            // The headset setting reads as on when nothing is stored.
            if (SharedPrefs.getInstance().getBoolean(this, "_setting_headset_", true))
            {
                headsetStatusView.setText(R.string.setting_head_set_status_opened);
            }
            else
            {
                headsetStatusView.setText(R.string.setting_head_set_status_closed);
            }
        }
        if (fadeStatusView != null)
        {
            // Stored in milliseconds and shown in seconds; for example, the default 2000 becomes
            // 2.0f, which is passed to the format string.
            int fadeTimeMs = SharedPrefs.getInstance().getInt(this, "_setting_fade_current_time_", 2000);
            float seconds = (float) fadeTimeMs / 1000;
            String format = getString(R.string.setting_sound_fade_time);
            fadeStatusView.setText(String.format(format, seconds));
        }
    }

    private void loadNativeAd()
    {
        AdHelper.loadNativeAd(App.getInstance(), R.layout.layout_setting_native, nativeContainer, null);
    }

    private void syncMusicLockSwitch()
    {
        boolean enabled = SharedPrefs.getInstance().getBoolean(App.getInstance(), "_switch_music_lock_", true);
        if (enabled)
        {
            musicLockSwitch.setSelected(true);
        }
        else
        {
            musicLockSwitch.setSelected(false);
        }
    }
}
