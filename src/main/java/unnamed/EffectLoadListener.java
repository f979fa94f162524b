/*
 * Plays an effect that was requested before its sample finished loading. SoundManager installs it
 * when play returns 0. It then sees every later load completion in that pool but plays only the
 * matching sample.
 */
package unnamed;

import android.media.SoundPool;

final class EffectLoadListener implements SoundPool.OnLoadCompleteListener {

    private final int soundId;
    private final float volume;

    private EffectLoadListener(int soundId, float volume) {
        this.soundId = soundId;
        this.volume = volume;
    }

    public static SoundPool.OnLoadCompleteListener create(int soundId, float volume) {
        return new EffectLoadListener(soundId, volume);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (sampleId == soundId) {
            soundPool.play(sampleId, volume, volume, 0, 0, 1.0f);
        }
    }
}
