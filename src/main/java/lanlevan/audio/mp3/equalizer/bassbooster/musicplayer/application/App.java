package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application;

import android.app.Application;
import android.os.Environment;

import com.android.common.analytics.AnalyticsManager;
import com.bumptech.glide.Glide;
import com.sdk.core.SdkInitializer;

import java.io.File;

import org.wlf.filedownloader.g;
import org.wlf.filedownloader.i;

/**
 * Application subclass that keeps a static handle to itself and sets up the SDK, analytics and the
 * file downloader once per process.
 */
public class App extends Application {

    private static App instance = null;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK and analytics init so anything they call can already use
        // getInstance(); it is null until onCreate runs.
        instance = this;
        SdkInitializer.init(this);
        new AnalyticsManager().init(this);
        initDownloader();
    }

    private void initDownloader() {
        // 下载器配置
        g.a myBuilder = new g.a(this);
        // 设置下载路径
        myBuilder.a(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "music/music_player");
        myBuilder.a(3);
        myBuilder.b(10);
        myBuilder.a(false);
        myBuilder.e(25000);
        i.a(myBuilder.a());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the system trim level on so Glide can shrink its image caches under memory
        // pressure.
        Glide.get(this).trimMemory(level);
    }
}
