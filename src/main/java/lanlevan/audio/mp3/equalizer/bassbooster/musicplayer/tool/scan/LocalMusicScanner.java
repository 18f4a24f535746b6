/*
 * Reads audio rows from the media store's external collection, sorted by title, and turns each row
 * whose file still exists into a Music, making a second query per row for its album art. Blank or
 * unknown titles and artists get the localized unknown label, and songs of one minute or less can
 * be dropped. Any exception ends the read early and is logged, and whatever was collected so far
 * is returned, possibly an empty list.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.common.log.Logger;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.io.File;
import java.util.ArrayList;

public final class LocalMusicScanner {


    public static ArrayList<Music> queryMusic(Context context, boolean filterShortSongs) {
        ArrayList<Music> list = new ArrayList<Music>();
        Cursor cursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();

            // A null projection fetches every column, and the rows are sorted by title.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE);

            // A null cursor fails here and lands in the catch, which gives an empty list.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // getColumnIndexOrThrow throws if a column is absent, which ends the whole
                    // read rather than skipping the row.
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int duration = cursor.getInt(durationIndex);
                    int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int albumId = cursor.getInt(albumIdIndex);
                    // Runs for every row, including rows later dropped for a missing file or a
                    // short duration.
                    String cover = queryAlbumArt(resolver, albumId);

                    File file = new File(path);
                    if (file.exists()) {
                        if (title.equals(MediaStore.UNKNOWN_STRING) || title.equals("")) {
                            title = context.getString(R.string.unknown);
                        }

                        // Compared with the constant first, so a null artist is kept as null.
                        if (MediaStore.UNKNOWN_STRING.equals(artist) || "".equals(artist)) {
                            artist = context.getString(R.string.unknown);
                        }

                        Music music = new Music(id, title, artist, path, album, cover);

                        // Only songs longer than one minute when filtering
                        if (filterShortSongs) {
                            // The test is strictly greater: a 60000 ms song is dropped and a 60001
                            // ms song is kept.
                            if (duration > 60000) {
                                list.add(music);
                            }
                        } else {
                            list.add(music);
                        }
                    }
                    // Reached for filtered rows too, so they do not stall the loop.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.log("read SD Card music failed e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Appends the album id to the albums URI, so id 12 gives a path ending in /12. It returns the
     * first row's art path, or empty text when there is no row or the query fails.
     */
    private static String queryAlbumArt(ContentResolver resolver, int albumId) {
        Cursor cursor = null;
        String cover = "";
        String[] proj = new String[]{MediaStore.Audio.Albums.ALBUM_ART};
        StringBuilder builder = new StringBuilder();
        builder.append(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString()).append(File.separator).append(albumId);

        try {
            cursor = resolver.query(Uri.parse(builder.toString()), proj, null, null, null);
            if (cursor.moveToNext()) {
                cover = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.log(albumId + " has no cover e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cover;
    }
}
