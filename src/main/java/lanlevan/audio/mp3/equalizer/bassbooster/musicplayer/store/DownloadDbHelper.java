/*
 * Opens MusicPlayer.db at schema version 1 and creates the download table on first open. The table
 * keeps one row per unique music_id, holding song details, a file path and a download status.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "MusicPlayer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists download(music_id varchar(100) UNIQUE, music_title varchar(100), music_singer varchar(100), music_url varchar(100), music_cover varchar(100), music_lrc varchar(100),music_path varchar(100), download_status Integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
