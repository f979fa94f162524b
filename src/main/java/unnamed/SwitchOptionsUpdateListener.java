/*
 * Adapts an animator's frames to a static GameCoreLayout method, so the captured layout redraws
 * its switch options on every frame of the animation.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.GameCoreLayout;

/**
 * Forwards each frame of the animator to the captured layout's redrawOnSwitchOptions. Instances come only
 * from create().
 */
public final class SwitchOptionsUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Fixed at creation; every frame goes to this same layout, even if another layout is showing
     * by then.
     */
    private final GameCoreLayout layout;

    private SwitchOptionsUpdateListener(GameCoreLayout gameCoreLayout) {
        layout = gameCoreLayout;
    }

    public static ValueAnimator.AnimatorUpdateListener create(GameCoreLayout gameCoreLayout) {
        return new SwitchOptionsUpdateListener(gameCoreLayout);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        GameCoreLayout.redrawOnSwitchOptions(layout, valueAnimator);
    }
}
