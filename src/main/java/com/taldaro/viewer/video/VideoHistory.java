/*
 * Stores the last playback position for each key (VideoActivity uses the source string). A boolean
 * resource selects whether to use the private SharedPreferences file "videohistorian", which
 * outlives the process, or a static map, which release empties. get and set read the resource on
 * every call, so both always use the same store. An unknown key reads as 0.
 */
package com.taldaro.viewer.video;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.SharedPreferences;


import java.util.HashMap;
import java.util.Map;

public class VideoHistory {
    private static final String PREFS_NAME = "videohistorian";

    private static Map<String, Integer> memoryStore = new HashMap<>();

    private static int getFromMemory(String key) {
        // Returns 0 when the key has no entry.
        return memoryStore.get(key) != null? memoryStore.get(key): 0;
    }

    public static int get(Context context, String key)
    {
        if (context.getResources().getBoolean(R.bool.video_historian_enable)) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return settings.getInt(key, 0);
        }

        return getFromMemory(key);
    }

    public static void release()
    {
        // Clears only the in-memory positions; saved preferences are not affected.
        memoryStore = new HashMap<>();
    }

    public static void set(Context context, String key, int position)
    {
        if (context.getResources().getBoolean(R.bool.video_historian_enable)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putInt(key, position);
            // apply writes to disk in the background, so a get that follows at once still sees the
            // new value in memory.
            editor.apply();
        } else {
            putInMemory(key, position);
        }
    }

    private static void putInMemory(String key, int position) {
        memoryStore.put(key, position);
    }

}
