package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.event.DownloadEventHub;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store.DownloadDao;

import org.wlf.filedownloader.e_2;
import org.wlf.filedownloader.i;
import org.wlf.filedownloader.listener.c;

/**
 * A simple {@link Service} subclass.
 */
public class DownloadListenerService extends Service {

    /**
     * No binding is offered; this service is only used in started form.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The same listener instance is passed here and to i.b in onDestroy, so the two calls stay
        // paired over the service's life.
        i.a(downloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        i.b(downloadListener);
    }

    private c downloadListener = new c() {
        @Override
        public void a(e_2 downloadFileInfo) {
        }

        @Override
        public void a(e_2 downloadFileInfo, float downloadSpeed, long remainingTime) {

        }

        @Override
        public void b(e_2 downloadFileInfo) {

        }

        @Override
        public void c(e_2 downloadFileInfo) {

        }

        @Override
        public void d(e_2 downloadFileInfo) {

        }

        // The store is written before the event is published, so anything reacting to the event
        // runs after updateDownload has returned. Every other callback is ignored.
        @Override
        public void e(e_2 downloadFileInfo) {
            DownloadDao.getInstance().updateDownload(DownloadListenerService.this, downloadFileInfo.f(), downloadFileInfo.n(), "0");

            DownloadEventHub.getInstance().publish(downloadFileInfo);
        }

        @Override
        public void a(String url, e_2 downloadFileInfo, c.a downloadException) {

        }
    };

}
