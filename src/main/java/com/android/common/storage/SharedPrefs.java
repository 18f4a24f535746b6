/*
 * Stores and reads String, Boolean and Integer values in one private preferences file through a
 * lazily created singleton. Every public method rejects a null context or key with
 * NullArgumentException, then goes through getPreferences, which opens the file with the first
 * context it sees and caches it.
 */
package com.android.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private static SharedPrefs instance = null;

    private SharedPreferences preferences = null;

    private SharedPrefs() {
    }

    public static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized (SharedPrefs.class) {
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }
        return instance;
    }

    //Warning: This Method Only For Single File
    private SharedPreferences getPreferences(Context context) {
        // Later contexts are ignored once the file is open, so all values live in
        // share_music_player.
        if (preferences == null) {
            preferences = context.getSharedPreferences("share_music_player", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Picks the setter by runtime type; any other type, or a null value, is silently ignored. Each
     * call opens its own editor, and apply updates memory at once and writes to disk in the
     * background.
     */
    public void put(Context context, String key, Object value) {
        if (context == null) {
            throw new NullArgumentException("the context transfer to ShareFile is Null");
        }
        if (key == null) {
            throw new NullArgumentException("the key transfer to ShareFile is Null");
        }
        if (value instanceof String) {
            getPreferences(context).edit().putString(key, String.valueOf(value)).apply();
        } else if (value instanceof Boolean) {
            getPreferences(context).edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Integer) {
            getPreferences(context).edit().putInt(key, (Integer) value).apply();
        }
    }

    public String getString(Context context, String key, String defValue) {
        if (context == null) {
            throw new NullArgumentException("the context transfer to ShareFile for getString is Null");
        }
        if (key == null) {
            throw new NullArgumentException("the key transfer to ShareFile for getString is Null");
        }
        // Returns defValue when the key is absent; reading a key stored with another type throws
        // ClassCastException, as SharedPreferences also does for getBoolean and getInt.
        return getPreferences(context).getString(key, defValue);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            throw new NullArgumentException("the context transfer to ShareFile for getBoolean is Null");
        }
        if (key == null) {
            throw new NullArgumentException("the key transfer to ShareFile for getBoolean is Null");
        }
        return getPreferences(context).getBoolean(key, defValue);
    }

    public int getInt(Context context, String key, int defValue) {
        if (context == null) {
            throw new NullArgumentException("the context transfer to ShareFile for getInt is Null");
        }
        if (key == null) {
            throw new NullArgumentException("the key transfer to ShareFile for getInt is Null");
        }
        return getPreferences(context).getInt(key, defValue);
    }
}
