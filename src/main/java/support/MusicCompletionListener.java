/*
 * Rewinds the MediaPlayer it is attached to whenever playback reaches the end, leaving the track
 * at position 0.
 */
package support;

import android.media.MediaPlayer;

/**
 * A finished track goes back to its start, so bgSeek(-1) reads 0 and the next bgplay without a
 * seek plays it from the beginning.
 */
public class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
    }
}
