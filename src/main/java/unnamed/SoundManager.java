/*
 * A process-wide singleton that plays a looping background track and short effects through two
 * SoundPools, reading the sound mode from AppPreferences each time. init must run first. It keeps
 * the context weakly and, on the first call or after release, creates both pools and starts
 * loading every effect. The background track loads on the first resumeMusic with music on, and
 * BackgroundLoadListener stores the stream id that pause and resume use. The mode runs from 0 to
 * 3: 0 is music and effects, 1 music only, 2 effects only, 3 silent.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.meldarex.loop.R;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundManager {

    private static SoundManager instance;
    /**
     * Held weakly so the manager does not keep an activity alive; every preference query
     * dereferences it.
     */
    private WeakReference<Context> contextRef;
    private int newLevelSoundId, menuOpenSoundId, menuCloseSoundId, shiftSoundId;
    /**
     * The background sample id, the music pool and the stream id are package-private so
     * BackgroundLoadListener can use and set them.
     */
    int backgroundSoundId;
    SoundPool musicPlayer;
    private SoundPool effectsPlayer;
    /**
     * Four turn variants, one of which is chosen at random by playTurn.
     */
    private int[] turnSoundIds;
    /**
     * Zero means no background stream has started, which lets startBackgroundMusic load the track.
     */
    int backgroundStreamId;
    private boolean effectsEnabled = false;
    /**
     * Serves both as the monitor for init and release and as the state BackgroundLoadListener
     * checks before playing.
     */
    final AtomicBoolean initialized = new AtomicBoolean(false);

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void init(Context context) {
        //initialize weak reference
        synchronized (initialized) {
            // The context and effectsEnabled refresh on every call. The pools and sample ids are
            // built only on the first init or after a release.
            contextRef = new WeakReference<Context>(context);
            effectsEnabled = isEffectsOn();
            if (initialized.compareAndSet(false, true)) {
                // The music pool allows one stream; the effects pool allows five at once.
                musicPlayer = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                effectsPlayer = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                // Loading is asynchronous: the ids come back at once, but play returns 0 until a
                // sample is ready, which playEffect handles.
                newLevelSoundId = effectsPlayer.load(context, R.raw.new_level, 1);
                shiftSoundId = effectsPlayer.load(context, R.raw.shift, 1);
                menuCloseSoundId = effectsPlayer.load(context, R.raw.menu_close, 1);
                menuOpenSoundId = effectsPlayer.load(context, R.raw.menu_open, 1);
                turnSoundIds = new int[4];
                turnSoundIds[0] = effectsPlayer.load(context, R.raw.turn1, 1);
                turnSoundIds[1] = effectsPlayer.load(context, R.raw.turn2, 1);
                turnSoundIds[2] = effectsPlayer.load(context, R.raw.turn3, 1);
                turnSoundIds[3] = effectsPlayer.load(context, R.raw.turn4, 1);
            }
        }
    }

    private void startBackgroundMusic() {
        Context context = contextRef.get();
        // A non-zero stream id means the track is already loaded and playing or paused, so it is
        // not loaded again.
        if (context != null && isMusicOn() && backgroundStreamId == 0) {
            // The listener is installed before load so the completion callback cannot be missed.
            musicPlayer.setOnLoadCompleteListener(BackgroundLoadListener.create(SoundManager.this));
            backgroundSoundId = musicPlayer.load(contextRef.get(), R.raw.background, 1);
        }
    }

    public void release() {
        synchronized (initialized) {
            contextRef.clear();
            if (initialized.compareAndSet(true, false)) {
                musicPlayer.release();
                musicPlayer = null;
                // Resetting the id lets resumeMusic load the track again after a new init.
                backgroundStreamId = 0;
                effectsPlayer.release();
                effectsPlayer = null;
                contextRef.clear();
            }
        }
    }

    public void resumeMusic() {
        if (isMusicOn()) {
            if (musicPlayer != null && backgroundStreamId != 0) {
                musicPlayer.resume(backgroundStreamId);
            } else {
                startBackgroundMusic();
            }
        }
    }

    public void pauseMusic() {
        if (musicPlayer != null && backgroundStreamId != 0) {
            musicPlayer.pause(backgroundStreamId);
        }
    }

    public void playMenuOpen() {
        playEffect(menuOpenSoundId, 1.0f);
    }

    public void playMenuClose() {
        playEffect(menuCloseSoundId, 1.0f);
    }

    public void playNewLevel() {
        playEffect(newLevelSoundId, 0.9f);
    }

    public void playShift() {
        playEffect(shiftSoundId, 0.6f);
    }

    public void playTurn() {
        // effectsEnabled mirrors isEffectsOn as of the last init or toggleMusic.
        if (effectsEnabled) {
            // Each of the four variants is equally likely.
            int ind = new Random().nextInt(4);
            playEffect(turnSoundIds[ind], 0.2f);
        }
    }

    private void playEffect(int soundId, float volume) {
        if (effectsPlayer != null && isEffectsOn()) {
            // SoundPool.play returns 0 when it cannot play, most often because the sample has not
            // finished loading.
            int streamId = effectsPlayer.play(soundId, volume, volume, 0, 0, 1.0f);
            if (streamId == 0) {
                // sound not loaded yet: play it once loading completes
                effectsPlayer.setOnLoadCompleteListener(EffectLoadListener.create(soundId, volume));
            }
        }
    }

    public void toggleMusic() {
        int soundMode = getSoundMode();
        // The mode cycles 0→1→2→3→0, and any stored value above 3 also wraps to 0; from 2, for
        // example, it goes to 3 (silent).
        int newSoundMode = soundMode >= 3 ? 0 : soundMode + 1;
        // The mode is saved before isMusicOn runs, so the check below reads the new mode.
        AppPreferences.getInstance(contextRef.get()).setSoundSettings(newSoundMode);
        if (isMusicOn()) {
            resumeMusic();
        } else {
            pauseMusic();
        }
        // Refreshes the cached flag that playTurn reads.
        effectsEnabled = isEffectsOn();
    }

    public boolean isEffectsOn() {
        return AppPreferences.getInstance(contextRef.get()).getSoundSettings() == 0 ||
                AppPreferences.getInstance(contextRef.get()).getSoundSettings() == 2;
    }

    public boolean isMusicOn() {
        return AppPreferences.getInstance(contextRef.get()).getSoundSettings() == 0 ||
                AppPreferences.getInstance(contextRef.get()).getSoundSettings() == 1;
    }

    public boolean isSilent() {
        return AppPreferences.getInstance(contextRef.get()).getSoundSettings() == 3;
    }

    public int getSoundMode() {
        return AppPreferences.getInstance(contextRef.get()).getSoundSettings();
    }

    public int getSoundIconRes() {
        int iconResId = com.facebook.R.drawable.abc_ab_share_pack_mtrl_alpha;
        // Modes 0 and 3, and any value outside 0 to 3, give the same default icon.
        switch (getSoundMode()) {
            case 0:
                iconResId = com.facebook.R.drawable.abc_ab_share_pack_mtrl_alpha;
                break;
            case 1:
                iconResId = R.drawable.action_nosound_music;
                break;
            case 2:
                iconResId = com.facebook.R.drawable.abc_action_bar_item_background_material;
                break;
            case 3:
                iconResId = com.facebook.R.drawable.abc_ab_share_pack_mtrl_alpha;
                break;
        }
        return iconResId;
    }
}
