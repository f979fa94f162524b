package com.meldarex.loop.ui;

import android.animation.ValueAnimator;

/**
 * Update listener holding the view in arg$1. Each animation frame is passed, with that view, to
 * lambda$solutionAnimationForExistingTilesScramble$7.
 */
final /* synthetic */ class GameGlobalLevelSceneView$$Lambda$2 implements ValueAnimator.AnimatorUpdateListener {
    private final GameGlobalLevelSceneView arg$1;

    private GameGlobalLevelSceneView$$Lambda$2(GameGlobalLevelSceneView gameGlobalLevelSceneView) {
        this.arg$1 = gameGlobalLevelSceneView;
    }

    /**
     * Each call returns a new listener bound to the given view.
     */
    public static ValueAnimator.AnimatorUpdateListener lambdaFactory$(GameGlobalLevelSceneView gameGlobalLevelSceneView) {
        return new GameGlobalLevelSceneView$$Lambda$2(gameGlobalLevelSceneView);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        GameGlobalLevelSceneView.lambda$solutionAnimationForExistingTilesScramble$7(this.arg$1, animation);
    }
}
