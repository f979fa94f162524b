package com.meldarex.loop.ui;

import android.animation.ValueAnimator;

/**
 * Runnable holding one animator. When run, it passes that animator to
 * lambda$solutionAnimationForExistingTilesScramble$8.
 */
final /* synthetic */ class GameGlobalLevelSceneView$$Lambda$3 implements Runnable {
    private final ValueAnimator arg$1;

    private GameGlobalLevelSceneView$$Lambda$3(ValueAnimator valueAnimator) {
        this.arg$1 = valueAnimator;
    }

    /**
     * Each call wraps the given animator in a new Runnable.
     */
    public static Runnable lambdaFactory$(ValueAnimator valueAnimator) {
        return new GameGlobalLevelSceneView$$Lambda$3(valueAnimator);
    }

    @Override
    public void run() {
        GameGlobalLevelSceneView.lambda$solutionAnimationForExistingTilesScramble$8(this.arg$1);
    }
}
