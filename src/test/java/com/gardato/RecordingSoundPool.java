/*
 * Shadows SoundPool so that sound code running under Robolectric gets a fresh id for every load,
 * and so a test can inspect the volume and rate last set on each stream. The stored load listener
 * lets the test report a load as complete whenever it chooses.
 */
package com.gardato;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's SoundPool loads no asset descriptor and keeps no volume or rate; this one gives
 * each load an id, keeps the listener for the test to report the load, and keeps each stream's
 * last volume and rate.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    /**
     * Kept so the test can call onLoadComplete itself, since no load ever completes by itself.
     */
    public SoundPool.OnLoadCompleteListener loadListener;
    /**
     * Keyed by stream id; a later call for the same stream replaces the earlier value.
     */
    public final Map<Integer, Float> volumes = new HashMap<>(), rates = new HashMap<>();
    private int loads;

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        // Ids start at 1 and rise by one per load; the descriptor and priority are ignored.
        return ++loads;
    }

    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        loadListener = listener;
    }

    @Implementation
    protected void setVolume(int streamId, float left, float right) {
        // Only the left-channel volume is kept.
        volumes.put(streamId, left);
    }

    @Implementation
    protected void setRate(int streamId, float rate) {
        rates.put(streamId, rate);
    }
}
