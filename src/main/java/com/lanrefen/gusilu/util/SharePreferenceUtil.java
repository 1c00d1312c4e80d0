/*
 * Reads and writes strings in one private preferences file, storing objects as Gson JSON text.
 */
package com.lanrefen.gusilu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * String values in one preferences file; objects are kept as their Gson JSON.
 */
public class SharePreferenceUtil {

    private static final String FILE_NAME = "gusilu";

    private static SharedPreferences prefs(Context context) {
        // Looked up on every call; Android gives back the same instance for the same file name.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        // A missing key reads as "", so absent and empty values look the same.
        return prefs(context).getString(key, "");
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveObject(Context context, String key, Object object) {
        put(context, key, new Gson().toJson(object));
    }

    /**
     * Null when nothing, or "", is stored under the key.
     */
    public static <T> T readObject(Context context, String key, Class<T> type) {
        // Example: saveObject followed by readObject with the same class gives back an equal copy;
        // stored text that is not valid JSON for the type throws.
        return new Gson().fromJson(get(context, key), type);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
