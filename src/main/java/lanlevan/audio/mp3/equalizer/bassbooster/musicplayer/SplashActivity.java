/*
 * Shows the splash layout, then starts analytics, an interstitial ad load and a fetch of remote
 * switches before checking permissions. If any of four storage and audio permissions is missing,
 * it asks for all four; the request does not block, so onCreate goes on to wire the enter button
 * and start LocalScannerService before the user answers. Tapping enter opens MainActivity with a
 * custom transition and finishes the splash.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.android.common.ads.AdHelper;
import com.android.common.analytics.AnalyticsManager;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.service.LocalScannerService;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.api.MusicApi;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // These three calls come before the permission check, so they run whether or not the user
        // later grants anything.
        new AnalyticsManager().init(App.getInstance());

        AdHelper.loadInterstitial(App.getInstance(), true, null);

        MusicApi.fetchSwitches();

        // check storage and audio permissions
        requestStoragePermissions();

        setupEnterButton();

        // start scan local audio files
        startService(new Intent(this, LocalScannerService.class));
    }

    private void requestStoragePermissions() {
        // The dialog is shown when any one of the four checks fails; when all four are granted
        // nothing is asked.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.MODIFY_AUDIO_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {

            // The request code 1002 is handed back to onRequestPermissionsResult with the user's
            // answers.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
            }, 1002);
        }
    }

    /**
     * Only passes the result to the superclass; no grant or denial is acted on in this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupEnterButton() {
        findViewById(R.id.button_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SINGLE_TOP reuses a MainActivity already at the top of the task instead of
                // stacking a second one.
                startActivity(new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                // Finishing removes the splash from the back stack, so Back from the main screen
                // does not return here.
                finish();
            }
        });
    }

}
