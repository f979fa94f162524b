package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.GameGlobalLevelPreviewSceneView;

/**
 * Deferred start: when run, passes the captured animator to
 * GameGlobalLevelPreviewSceneView.startAnimator.
 */
public final class PreviewAnimationRunnable implements Runnable {
    private final ValueAnimator animator;

    private PreviewAnimationRunnable(ValueAnimator valueAnimator) {
        animator = valueAnimator;
    }

    public static Runnable create(ValueAnimator valueAnimator) {
        return new PreviewAnimationRunnable(valueAnimator);
    }

    @Override
    public void run() {
        GameGlobalLevelPreviewSceneView.startAnimator(animator);
    }
}
