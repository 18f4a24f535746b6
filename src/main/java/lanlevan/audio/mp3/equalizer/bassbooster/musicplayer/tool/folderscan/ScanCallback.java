/*
 * Receives FolderScanTask's counts, its timed progress, each visited directory, and the start, end
 * or error of a scan.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.folderscan;

public interface ScanCallback {

    void onMusicCount(int count);

    void onMatchCount(int count);

    void onProgress(int progress);

    void onDirectoryScanned(String directoryPath);

    void onScanStart();

    void onScanEnd();

    void onScanError();
}
