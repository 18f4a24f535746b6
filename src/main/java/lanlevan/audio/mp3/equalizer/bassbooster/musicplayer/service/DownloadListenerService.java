/*
 * Watches FileDownloader status events from onCreate until onDestroy. Of all the callbacks, only
 * completion does any work. It updates the stored download record with the file's URL, its local
 * path and the status "0", then publishes the DownloadFileInfo on DownloadEventHub. The waiting,
 * preparing, downloading, paused and failed callbacks are empty, so those states change nothing
 * here.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.event.DownloadEventHub;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store.DownloadDao;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

/**
 * A simple {@link Service} subclass.
 */
public class DownloadListenerService extends Service {

    /**
     * With no binder returned, the listener stays registered only while something keeps the
     * service started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The same listener instance is passed here and to unregisterDownloadStatusListener in
        // onDestroy, so the two calls stay paired over the service's life.
        FileDownloader.registerDownloadStatusListener(downloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FileDownloader.unregisterDownloadStatusListener(downloadListener);
    }

    /**
     * Kept in a field so that onCreate and onDestroy pass the same instance to the register and
     * unregister calls.
     */
    private OnFileDownloadStatusListener downloadListener = new OnFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {

        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // The stored record is updated before the event is published, and this callback is the
            // only one here that writes to DownloadDao.
            DownloadDao.getInstance().updateDownload(DownloadListenerService.this, downloadFileInfo.getUrl(), downloadFileInfo.getFilePath(), "0");

            DownloadEventHub.getInstance().publish(downloadFileInfo);
        }

        // A failed download leaves the stored record as it was, because nothing is written here.
        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason downloadException) {

        }
    };

}
