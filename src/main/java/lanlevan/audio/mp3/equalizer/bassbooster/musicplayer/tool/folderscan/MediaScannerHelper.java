/*
 * Indexes file paths into the system media store through MediaScannerConnection. Each scanFiles
 * call builds its own client, which connects, scans the paths one at a time and moves to the next
 * only when the previous one completes. It forwards each result to the optional listener and
 * disconnects after the last path.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.folderscan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScannerHelper {
    private static MediaScannerHelper instance = null;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized MediaScannerHelper getInstance() {
        if (instance == null) {
            instance = new MediaScannerHelper();
        }
        return instance;
    }

    private MediaScannerHelper() {
    }

    public void scanFiles(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        ScanClient client = new ScanClient(paths, mimeTypes, callback);
        try {
            // Uses the application context, so the connection does not hold on to a caller's
            // activity.
            MediaScannerConnection connection = new MediaScannerConnection(context.getApplicationContext(), client);
            // Set before connect, because the client's callbacks drive the scans through this
            // connection.
            client.connection = connection;
            connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection connection;
        final String[] paths;
        final String[] mimeTypes;
        final MediaScannerConnection.OnScanCompletedListener completionListener;
        /**
         * Index of the next path to scan, starting at 0.
         */
        int index;

        ScanClient(String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener completionListener) {
            this.paths = paths;
            this.mimeTypes = mimeTypes;
            this.completionListener = completionListener;
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (completionListener != null) {
                completionListener.onScanCompleted(path, uri);
            }
            scanNext();
        }

        // Scans one path per call and disconnects once all paths are done
        void scanNext() {
            // With an empty path array the first call disconnects straight away; with two paths,
            // connecting scans index 0, its completion scans index 1, and the second completion
            // disconnects.
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }
            // The MIME type is not passed; the scanner infers it from the file
            connection.scanFile(paths[index], null);
            index++;
        }
    }
}
