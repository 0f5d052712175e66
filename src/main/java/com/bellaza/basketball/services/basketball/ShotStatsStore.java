/*
 * Keeps per-hash counters and a running total in a private SharedPreferences file through a
 * singleton. init must be called before getInstance returns anything other than null. Each
 * increment reads the current count, adds one and commits synchronously, then does the same for
 * the total key.
 */
package com.bellaza.basketball.services.basketball;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

class ShotStatsStore {
    final static String PREFIX = "SHOT-";
    final static String ALL_COUNT_KEY = PREFIX + "ALL_COUNT";
    private static String TAG = ShotStatsStore.class.getSimpleName();
    private static ShotStatsStore instance = null;
    private boolean initialized;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private ShotStatsStore(Context context) {
        prefs = context.getSharedPreferences("PATH_STATS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        initialized = true;
        editor.apply();
    }

    static void init(Context context) {
        // Calling init again replaces the instance with a fresh one over the same preferences
        // file.
        instance = new ShotStatsStore(context);
    }

    static ShotStatsStore getInstance() {
        return instance;
    }

    void increment(long hash) {
        // The key is the prefix plus the decimal hash, so -42 maps to "SHOT--42". A missing key
        // reads as 0.
        int value = prefs.getInt(PREFIX + hash, 0);
        value++;
        editor.putInt(PREFIX + String.valueOf(hash), value);
        // commit writes synchronously to disk
        editor.commit();

        // increment the total count
        incrementTotal();
    }

    private void incrementTotal() {
        int value = prefs.getInt(ALL_COUNT_KEY, 0);
        value++;
        editor.putInt(ALL_COUNT_KEY, value);
        editor.commit();
    }

    int getCount(long hash) {
        return prefs.getInt(PREFIX + hash, 0);
    }

    Map<String, ?> getAll() {
        // The returned map includes the total under "SHOT-ALL_COUNT", which shares the per-hash
        // prefix, so prefix filtering alone does not separate the two.
        return prefs.getAll();
    }

    boolean isInitialized() {
        return initialized;
    }
}
