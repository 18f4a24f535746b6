/*
 * Base activity for screens that show a music rescan. Subclasses bind the optional count, button,
 * message and percent texts, the circular seek bar and the dashed bar, and any view left null is
 * skipped. startRescan resets the views to zero. endRescan fills them to 100 and schedules
 * LocalScannerService to start 1.5 s later. The progress, count, message and seek bar updates hop
 * to the UI thread, so any thread may call them. A headset preference is kept in shared
 * preferences under a single key.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.commonSetting;

import android.content.Intent;
import android.widget.TextView;

import com.android.common.MainHandler;
import com.android.common.storage.SharedPrefs;
import com.android.common.log.Logger;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base.BaseActivity;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.service.LocalScannerService;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.circleSeekbar.CircleSeekBar;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.dashProgressbar.DashProgressbar;

public abstract class CommonSetting extends BaseActivity {

    protected TextView countText, rescanButton, messageText, percentText;

    protected CircleSeekBar seekBar;

    protected DashProgressbar progressBar;

    /**
     * True from startRescan until endRescan.
     */
    protected boolean rescanning = false;

    /**
     * Touches views directly without runOnUiThread, so call it on the UI thread; the button
     * switches to the stop label.
     */
    public void startRescan() {
        Logger.log("onStartRescan");
        rescanning = true;

        if (rescanButton != null) {
            rescanButton.setText(R.string.common_setting_rescan_stop_rescan);
        }

        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        if (percentText != null) {
            percentText.setText("0");
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        if (messageText != null) {
            messageText.setText("");
        }

        if (countText != null) {
            countText.setText("0");
        }
    }

    public void showMessage(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageText != null) {
                    messageText.setText(message);
                }
            }
        });
    }

    public void updateProgress(int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (percentText != null) {
                    percentText.setText(progress + "");
                }

                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    public void updateCount(int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countText != null) {
                    countText.setText(count + "");
                }
            }
        });
    }

    /**
     * Like startRescan, this updates views directly and must run on the UI thread; the bar,
     * percent and seek bar go to 100, but the message and count keep their last values.
     */
    public void endRescan() {
        Logger.log("onEndRescan");
        rescanning = false;
        if (rescanButton != null) {
            rescanButton.setText(R.string.common_setting_rescan_start_rescan);
        }

        if (progressBar != null) {
            progressBar.setProgress(100);
        }

        if (percentText != null) {
            percentText.setText("100");
        }

        if (seekBar != null) {
            seekBar.setProgress(100);
        }


        // Restart the local scanner service shortly after the rescan ends
        MainHandler.getHandler().removeCallbacks(scanServiceStarter);
        // The pending starter is removed first, so several endRescan calls within 1500 ms start
        // the service once, timed from the last call.
        MainHandler.getHandler().postDelayed(scanServiceStarter, 1500L);
    }

    public void reportScanError() {
        Logger.log("onScanningError");
    }

    public void updateSeekBar(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seekBar != null) {
                    // Wraps into 0-99: progress 105 shows 5, and 100 shows 0.
                    seekBar.setProgress(progress % 100);
                }
            }
        });
    }

    public void enableHeadsetSetting() {
        SharedPrefs.getInstance().put(getApplicationContext(), "_setting_headset_", true);
    }

    public void disableHeadsetSetting() {
        SharedPrefs.getInstance().put(getApplicationContext(), "_setting_headset_", false);
    }

    /**
     * Defaults to true when neither enable nor disable has ever been called.
     */
    public boolean isHeadsetSettingEnabled() {
        return SharedPrefs.getInstance().getBoolean(getApplicationContext(), "_setting_headset_", true);
    }

    /**
     * Starts the service through App's context rather than this activity.
     */
    private Runnable scanServiceStarter = new Runnable() {
        @Override
        public void run() {
            startService(new Intent(App.getInstance(), LocalScannerService.class));
        }
    };
}
