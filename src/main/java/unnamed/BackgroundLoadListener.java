/*
 * Starts the looping background track once its sample has finished loading into the music pool.
 * SoundManager registers this listener just before loading the track, and the callback writes the
 * new stream id back into the manager, where later pause and resume calls find it.
 */
package unnamed;

import android.media.SoundPool;

final class BackgroundLoadListener implements SoundPool.OnLoadCompleteListener {

    private final SoundManager manager;

    private BackgroundLoadListener(SoundManager manager) {
        this.manager = manager;
    }

    public static SoundPool.OnLoadCompleteListener create(SoundManager manager) {
        return new BackgroundLoadListener(manager);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Skips playback if the manager was released while loading, because release clears this
        // flag and discards the pools.
        if (manager.initialized.get()) {
            // loop = -1 plays the background track endlessly
            manager.backgroundStreamId = manager.musicPlayer.play(manager.backgroundSoundId,
                                                                  0.55f,
                                                                  0.55f,
                                                                  1,
                                                                  -1,
                                                                  1.0f);
            // Playing and then pausing at once still records a stream id, so a later resumeMusic
            // resumes this stream instead of loading the track again.
            if (!manager.isMusicOn()) {
                manager.musicPlayer.pause(manager.backgroundStreamId);
            }
        }
    }
}
