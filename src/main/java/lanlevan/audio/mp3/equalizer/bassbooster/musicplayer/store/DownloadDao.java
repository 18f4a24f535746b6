/*
 * Singleton access layer for the download table. It inserts a song record, deletes it by id,
 * updates its status and file path by URL, and lists songs with a given status. Every method takes
 * a Context and goes through getDbHelper, which builds one DownloadDbHelper on first use and keeps
 * it for the life of the singleton.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadDao {

    private static DownloadDao instance = null;
    private DownloadDbHelper dbHelper = null;
    private WeakReference<Context> contextRef = null;

    private DownloadDao() {
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static DownloadDao getInstance() {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    instance = new DownloadDao();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps only a weak reference to the caller's context and refreshes it when cleared. The
     * helper itself is built once from the first context and reused afterwards, so later contexts
     * do not change which context it holds.
     */
    private DownloadDbHelper getDbHelper(Context context) {
        if (contextRef == null) {
            contextRef = new WeakReference<Context>(context);
        }
        if (contextRef.get() == null) {
            contextRef = null;
            contextRef = new WeakReference<Context>(context);
        }
        if (dbHelper == null) {
            dbHelper = new DownloadDbHelper(contextRef.get());
        }
        return dbHelper;
    }

    /**
     * 插入下载数据
     */
    public void insertDownload(Context context, Music music, String status) {
        DownloadDbHelper dbHelper = getDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Because music_id is UNIQUE, "or ignore" turns a second insert with an existing id into a
        // silent no-op. music_path starts empty until updateDownload fills it.
        String sql = "insert or ignore into download(music_id, music_title, music_singer, music_url, music_cover, music_lrc, music_path, download_status) values(?,?,?,?,?,?,?,?)";
        db.execSQL(sql, new String[]{music.getId(), music.getTitle(), music.getSinger(), music.getUrl(), music.getCover(), music.getLrc(), "", status});
    }

    /**
     * 删除下载数据
     */
    public void deleteDownload(Context context, String musicId) {
        DownloadDbHelper dbHelper = getDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from download where music_id=?";
        db.execSQL(sql, new String[]{musicId});
    }

    /**
     * 更新下载数据
     */
    public void updateDownload(Context context, String url, String path, String status) {
        DownloadDbHelper dbHelper = getDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Both updates match on music_url, so every row with that URL gets the same status and
        // path.
        String sql = "update download set download_status=? where music_url=?";
        db.execSQL(sql, new String[]{status, url});

        sql = "update download set music_path=? where music_url=?";
        db.execSQL(sql, new String[]{path, url});
    }

    /**
     * 查找下载
     */
    public ArrayList<Music> queryDownloadsByStatus(Context context, String status) {
        ArrayList<Music> list = new ArrayList<>();
        DownloadDbHelper dbHelper = getDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        String sql = "select * from download where download_status=?";
        try {
            cursor = db.rawQuery(sql, new String[]{status});
            // An empty result gives an empty list. On an exception, the rows read so far are
            // returned and the cursor is still closed in finally.
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getString(cursor.getColumnIndex("music_id")));
                music.setTitle(cursor.getString(cursor.getColumnIndex("music_title")));
                music.setSinger(cursor.getString(cursor.getColumnIndex("music_singer")));
                music.setUrl(cursor.getString(cursor.getColumnIndex("music_url")));
                music.setCover(cursor.getString(cursor.getColumnIndex("music_cover")));
                music.setLrc(cursor.getString(cursor.getColumnIndex("music_lrc")));
                music.setDownloadPath(cursor.getString(cursor.getColumnIndex("music_path")));

                list.add(music);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
