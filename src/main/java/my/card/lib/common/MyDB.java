/*
 * Wraps one private SharedPreferences file, named by the caller, with typed getters and setters.
 * Each put is written with commit, so the value is on disk by the time the call returns.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts, in the app's preferences file.
 */
public class MyDB {
    SharedPreferences sp;

    public MyDB(Context c, String name) {
        sp = c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }
}
