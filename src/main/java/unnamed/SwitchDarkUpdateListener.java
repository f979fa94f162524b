/*
 * Animator listener that passes the layout and the animator to GameCoreLayout.redrawOnSwitchDark
 * on every frame, so the layout's static handler does the drawing.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.GameCoreLayout;

public final class SwitchDarkUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final GameCoreLayout layout;

    private SwitchDarkUpdateListener(GameCoreLayout gameCoreLayout) {
        layout = gameCoreLayout;
    }

    /**
     * Stands in for the private constructor; each call returns a new listener bound to the given
     * layout.
     */
    public static ValueAnimator.AnimatorUpdateListener create(GameCoreLayout gameCoreLayout) {
        return new SwitchDarkUpdateListener(gameCoreLayout);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        GameCoreLayout.redrawOnSwitchDark(layout, valueAnimator);
    }
}
