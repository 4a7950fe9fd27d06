/*
 * Plays short raw sounds through one shared SoundPool that allows two streams at once, caching the
 * pool sample id for each resource id. The first play of a resource loads it asynchronously and
 * plays it when loading completes; later plays reuse the cached sample at once.
 */
package com.taldaro.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

public class SoundPlayer {

    /**
     * Static fields initialise in textual order, so maxStreams must stay above soundPool or the
     * pool would be built with 0 streams.
     */
    private static int maxStreams = 2;
    private static float volumeLeft = 1.0f, volumeRight = 1.0f;
    private static int priority = 0;

    private static SparseIntArray soundIds = new SparseIntArray();
    private static SoundPool soundPool = createSoundPool();

    @SuppressWarnings("deprecation")
    private static SoundPool createSoundPool() {
        // Before Lollipop the deprecated constructor on the music stream is the only option; newer
        // versions use the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
        else
            return new SoundPool.Builder().setMaxStreams(maxStreams).build();
    }

    public static void play(Context context, final int sound) {
        // Integer.MIN_VALUE marks a resource that has not been loaded yet.
        int soundId = soundIds.get(sound, Integer.MIN_VALUE);
        if (soundId != Integer.MIN_VALUE) {
            // sound was already loaded
            soundPool.play(soundId, volumeLeft, volumeRight, 10, priority, 1f);
        } else {
            // load sound asynchronously
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                soundPool.play(sampleId, volumeLeft, volumeRight, 10, priority, 1f);
                // The sample id is cached only after the load completes, so a second play before
                // that starts another load.
                soundIds.put(sound, sampleId);
            });
            soundPool.load(context, sound, 1);
        }
    }
}
