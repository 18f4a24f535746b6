/*
 * On each intent, scans local music on the IntentService worker thread named
 * "thread_local_music_scanner". The result replaces the list held by MusicCache outright; nothing
 * is merged.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.MusicCache;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.scan.LocalMusicScanner;

public class LocalScannerService extends IntentService {

    public LocalScannerService() {
        super("thread_local_music_scanner");
    }

    public LocalScannerService(String name) {
        super("thread_local_music_scanner");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        MusicCache.getInstance().setMusicList(LocalMusicScanner.queryMusic(this, false));
    }
}
