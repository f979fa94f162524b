/*
 * Wraps a ValueAnimator in a Runnable, so code that takes a Runnable can start the animator later
 * through the preview view's static startAnimator.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.GameGlobalLevelPreviewSceneView;

/**
 * Deferred start: when run, passes the captured animator to
 * GameGlobalLevelPreviewSceneView.startAnimator.
 */
public final class GlobalLevelPreviewAnimationRunnable implements Runnable {
    /**
     * Captured once at creation; run always starts this same animator.
     */
    private final ValueAnimator animator;

    private GlobalLevelPreviewAnimationRunnable(ValueAnimator valueAnimator) {
        animator = valueAnimator;
    }

    public static Runnable create(ValueAnimator valueAnimator) {
        return new GlobalLevelPreviewAnimationRunnable(valueAnimator);
    }

    @Override
    public void run() {
        GameGlobalLevelPreviewSceneView.startAnimator(animator);
    }
}
