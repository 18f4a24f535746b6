/*
 * onCreate gives each page its own layout first, because setHeadTitle and the page's setup look up
 * views in it. The rescan page fills view fields inherited from CommonSetting and runs a
 * FolderScanTask whose callbacks drive that parent's progress helpers. The headset and fade pages
 * read and write stored settings, and the text pages only show a title and a text string.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.common.storage.SharedPrefs;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.commonSetting.CommonSetting;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.folderscan.FolderScanTask;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.folderscan.ScanCallback;

/**
 * Sub-page of the settings screen. The "_page_type_" extra picks the page: rescan, headset, fade,
 * privacy policy or about; any other value closes the screen.
 */
public class CommonSettingActivity extends CommonSetting {

    /** Fade times offered on the fade page, in milliseconds. */
    private static final int[] FADE_TIMES = {0, 500, 1000, 2000, 3000, 5000};

    /**
     * Holds the latest scan so that a second press can cancel it; each new scan replaces it.
     */
    private FolderScanTask scanTask = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent or extra gives null, which matches no page and closes the screen.
        String pageType = intent != null ? intent.getStringExtra("_page_type_") : null;
        if ("_page_type_rescan_".equals(pageType)) {
            initRescanPage();
        } else if ("_page_type_headset_".equals(pageType)) {
            initHeadsetPage();
        } else if ("_page_type_fade_".equals(pageType)) {
            initFadePage();
        } else if ("_page_type_privacy_policy__".equals(pageType)) {
            initTextPage(R.string.common_setting_privacy_policy_title, R.string.common_setting_privacy_policy_text);
        } else if ("_page_type_about_".equals(pageType)) {
            initTextPage(R.string.common_setting_about_title, R.string.common_setting_about_text);
        } else {
            // The screen closes before any layout is set.
            finish();
        }
    }

    private void setHeadTitle(int titleId) {
        // Valid only after setContentView, because the title view lives in each page's layout.
        TextView title = findViewById(R.id.common_head_title);
        title.setText(titleId);
    }

    private void initRescanPage() {
        setContentView(R.layout.activity_common_setting_rescan);
        setHeadTitle(R.string.common_setting_rescan_title);
        // These fields belong to CommonSetting and are the views its rescan helpers update.
        countText = findViewById(R.id.rescan_count_text);
        percentText = findViewById(R.id.rescan_percent_text);
        messageText = findViewById(R.id.rescan_message_text);
        rescanButton = findViewById(R.id.rescan_button);
        seekBar = findViewById(R.id.rescan_seek_bar);
        progressBar = findViewById(R.id.rescan_progress_bar);
    }

    /**
     * android:onClick of the rescan button: starts a scan, or cancels the running one, which then
     * ends through onScanEnd like a finished scan.
     */
    public void onRescan(View v) {
        // rescanning comes from CommonSetting. cancel(false) lets the running background step
        // finish rather than interrupting its thread.
        if (rescanning && scanTask != null) {
            scanTask.cancel(false);
            return;
        }
        // Each scan gets a new task, since an AsyncTask can be executed only once.
        scanTask = new FolderScanTask(new ScanCallback() {
            @Override
            public void onMusicCount(int count) {
                // Each callback hands its value to the matching CommonSetting helper.
                updateCount(count);
            }

            @Override
            public void onMatchCount(int count) {
            }

            @Override
            public void onProgress(int progress) {
                // One progress value moves both the percent display and the seek bar.
                updateProgress(progress);
                updateSeekBar(progress);
            }

            @Override
            public void onDirectoryScanned(String directoryPath) {
                showMessage(directoryPath);
            }

            @Override
            public void onScanStart() {
                startRescan();
            }

            @Override
            public void onScanEnd() {
                endRescan();
            }

            @Override
            public void onScanError() {
                reportScanError();
            }
        });
        // execute runs the scan off the main thread, and the callbacks above report back from it.
        scanTask.execute();
    }

    private void initHeadsetPage() {
        setContentView(R.layout.activity_common_setting_headset);
        setHeadTitle(R.string.common_setting_headset_title);
        Switch headsetSwitch = findViewById(R.id.headset_switch);
        // Set before the listener, so showing the stored value stores nothing.
        headsetSwitch.setChecked(isHeadsetSettingEnabled());
        headsetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableHeadsetSetting();
                } else {
                    disableHeadsetSetting();
                }
            }
        });
    }

    /**
     * One radio button per entry of FADE_TIMES; the stored time (default 2000 ms, as the player
     * reads it) starts checked, and a click stores the button's time.
     */
    private void initFadePage() {
        setContentView(R.layout.activity_common_setting_fade);
        setHeadTitle(R.string.common_setting_fade_title);
        RadioGroup fadeGroup = findViewById(R.id.fade_time_group);
        // The key and the default must stay the same wherever the fade time is read.
        int current = SharedPrefs.getInstance().getInt(this, "_setting_fade_current_time_", 2000);
        for (final int fadeTime : FADE_TIMES) {
            RadioButton button = new RadioButton(this);
            // The label is given seconds: 500 becomes 0.5 and 2000 becomes 2.0 in the format
            // string.
            button.setText(String.format(getString(R.string.common_setting_fade_time_item), fadeTime / 1000f));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The time is stored only on click, so checking the current button below
                    // writes nothing.
                    SharedPrefs.getInstance().put(getApplicationContext(), "_setting_fade_current_time_", fadeTime);
                }
            });
            // Buttons are added in FADE_TIMES order, 0 ms first.
            fadeGroup.addView(button);
            // If the stored time is not one of FADE_TIMES, no button starts checked.
            if (fadeTime == current) {
                button.setChecked(true);
            }
        }
    }

    private void initTextPage(int titleId, int textId) {
        // The privacy policy and about pages share this layout and differ only in their two string
        // resources.
        setContentView(R.layout.activity_common_setting_text);
        setHeadTitle(titleId);
        TextView text = findViewById(R.id.common_setting_text);
        text.setText(textId);
    }
}
