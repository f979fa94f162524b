package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.GameCoreLayout;

/**
 * Forwards each frame of the animator to the captured layout's redrawOnFrame. Instances come only
 * from create().
 */
public final class FrameUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final GameCoreLayout layout;

    private FrameUpdateListener(GameCoreLayout gameCoreLayout) {
        layout = gameCoreLayout;
    }

    public static ValueAnimator.AnimatorUpdateListener create(GameCoreLayout gameCoreLayout) {
        return new FrameUpdateListener(gameCoreLayout);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        GameCoreLayout.redrawOnFrame(layout, valueAnimator);
    }
}
