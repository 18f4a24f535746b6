/*
 * Application entry that records itself as a process-wide instance, runs SDK and analytics setup,
 * configures the file downloader once, and forwards memory-trim signals to Glide's image cache.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application;

import android.app.Application;
import android.os.Environment;

import com.android.common.analytics.AnalyticsManager;
import com.bumptech.glide.Glide;
import com.sdk.core.SdkInitializer;

import java.io.File;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class App extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before the application is created.
     */
    private static App instance = null;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SdkInitializer.init(this);
        new AnalyticsManager().init(this);
        initDownloader();
    }

    /**
     * Downloaded files go to music/music_player under external storage. The task size is 3, each
     * download retries up to 10 times, and the connect timeout is 25000 ms (25 s).
     */
    private void initDownloader() {
        // 下载器配置
        FileDownloadConfiguration.Builder myBuilder = new FileDownloadConfiguration.Builder(this);
        // 设置下载路径
        myBuilder.configFileDownloadDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "music/music_player");
        myBuilder.configDownloadTaskSize(3);
        myBuilder.configRetryDownloadTimes(10);
        myBuilder.configDebugMode(false);
        myBuilder.configConnectTimeout(25000);
        FileDownloader.init(myBuilder.build());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }
}
