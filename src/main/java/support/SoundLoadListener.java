/*
 * Decrements EActivity's shared pendingSoundLoads once per finished SoundPool load, whatever its
 * status, so a failed load also ends the wait.
 */
package support;

import android.media.SoundPool;

import com.gardato.engine.EActivity;

/**
 * Gives back the count that mscloadsound took, which ends its wait.
 */
public class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        EActivity.pendingSoundLoads--;
    }
}
