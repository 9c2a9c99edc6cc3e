/*
 * Reads and writes int values in SharedPreferences files named by store, opening the file by name
 * in private mode on each call. Writes use apply, so they return before reaching disk, while reads
 * see the new values at once.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 名前付きのストアに数値を保存します。
 */
public class IntegerStore {

    // 数値を読みます (なければ 0)。リスナには見つかったか、キー、値を伝えます
    public static int getInt(Context context, IntegerStoreListener listener, String store, String key) {
        SharedPreferences prefs = context.getSharedPreferences(store, Context.MODE_PRIVATE);
        int value = prefs.getInt(key, 0);
        // contains tells a stored 0 apart from a missing key, since both read as 0.
        if (listener != null) {
            listener.onLoaded(prefs.contains(key), key, value);
        }
        return value;
    }

    // 数値を保存して、リスナにキーを伝えます
    public static void putInt(Context context, IntegerStoreListener listener, String store, String key, int value) {
        context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
        // Unlike getInt, listener is called with no null check, so callers must pass one.
        listener.onSaved(key);
    }

    public static void putAll(Context context, String store, HashMap<String, Object> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(store, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Every value must be an Integer; any other type throws ClassCastException before
            // apply, so none of the batch is saved.
            editor.putInt(entry.getKey(), (Integer) entry.getValue());
        }
        editor.apply();
    }

    public static ArrayList<Integer> getIntList(Context context, String store, ArrayList<String> names) {
        SharedPreferences prefs = context.getSharedPreferences(store, Context.MODE_PRIVATE);
        ArrayList<Integer> values = new ArrayList<>();
        for (String name : names) {
            // Index i of the result holds the value for names[i], with 0 for a missing key.
            values.add(prefs.getInt(name, 0));
        }
        return values;
    }
}
