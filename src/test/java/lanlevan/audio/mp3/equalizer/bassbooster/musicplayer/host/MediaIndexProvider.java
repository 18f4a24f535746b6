/*
 * Keeps in memory the audio and album rows a run inserts, as the device's media index would, and
 * answers the app's queries from them. Inserts and queries choose the audio or album list by
 * whether the URI has an "albums" path segment. Audio queries return every row in the
 * AUDIO_COLUMNS layout, sorted by title only when asked for exactly that. Album queries return the
 * art paths whose _ID equals the URI's last segment.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The host's stand-in for the device's media index (MediaStore's provider), which Robolectric does
 * not have. It keeps the rows a run inserts for its audio files, as a device's media scanner would,
 * and answers the audio-media query (sorted by title) and the album-art query.
 */
public class MediaIndexProvider extends ContentProvider {

    /**
     * The fixed column order of every audio cursor, whatever projection was asked for; a row
     * lacking a column gives null there.
     */
    static final String[] AUDIO_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION};

    /**
     * Rows are kept in insertion order, once per provider instance, so a new installMediaIndex
     * starts empty.
     */
    private final List<ContentValues> audio = new ArrayList<>();
    private final List<ContentValues> albums = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean album = uri.getPathSegments().contains("albums");
        List<ContentValues> rows = album ? albums : audio;
        // A copy is stored, so later changes to the caller's values do not reach the index.
        rows.add(new ContentValues(values));
        // The returned URI ends with the row's 1-based position in its list, not with its _ID.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("albums")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Albums.ALBUM_ART});
            // For ".../albums/1", the id is "1". A URI ending in "albums" itself matches no row,
            // so the cursor comes back empty.
            String albumId = uri.getLastPathSegment();
            for (ContentValues row : albums) {
                if (albumId.equals(row.getAsString(MediaStore.Audio.Albums._ID))) {
                    cursor.addRow(new Object[]{row.getAsString(MediaStore.Audio.Albums.ALBUM_ART)});
                }
            }
            return cursor;
        }
        // Sorting a copy keeps the stored insertion order, which unsorted queries return.
        List<ContentValues> rows = new ArrayList<>(audio);
        // Only a sortOrder exactly equal to TITLE sorts; anything else, "title ASC" included,
        // keeps insertion order. Selection and its arguments are ignored.
        if (MediaStore.Audio.Media.TITLE.equals(sortOrder)) {
            rows.sort(Comparator.comparing(row -> row.getAsString(MediaStore.Audio.Media.TITLE)));
        }
        MatrixCursor cursor = new MatrixCursor(AUDIO_COLUMNS);
        for (ContentValues row : rows) {
            Object[] values = new Object[AUDIO_COLUMNS.length];
            for (int i = 0; i < values.length; i++) {
                // Values are copied column by column in AUDIO_COLUMNS order, matching the cursor's
                // header.
                values[i] = row.get(AUDIO_COLUMNS[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
