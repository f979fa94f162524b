/*
 * Animator listener that passes the layout and the animator to
 * GameCoreLayout.redrawOnRevealOptions on every frame, so the layout's static handler does the
 * drawing.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.GameCoreLayout;

public final class RevealOptionsUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final GameCoreLayout layout;

    private RevealOptionsUpdateListener(GameCoreLayout gameCoreLayout) {
        layout = gameCoreLayout;
    }

    /**
     * Stands in for the private constructor; each call returns a new listener bound to the given
     * layout.
     */
    public static ValueAnimator.AnimatorUpdateListener create(GameCoreLayout gameCoreLayout) {
        return new RevealOptionsUpdateListener(gameCoreLayout);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        GameCoreLayout.redrawOnRevealOptions(layout, valueAnimator);
    }
}
