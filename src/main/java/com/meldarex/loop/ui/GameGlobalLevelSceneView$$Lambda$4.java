package com.meldarex.loop.ui;

import android.animation.ValueAnimator;

/**
 * Update listener holding a view and two ints fixed at creation. All three are passed with every
 * frame to lambda$solutionAnimationForExistingTiles$9.
 */
final /* synthetic */ class GameGlobalLevelSceneView$$Lambda$4 implements ValueAnimator.AnimatorUpdateListener {
    private final GameGlobalLevelSceneView arg$1;
    private final int arg$2;
    private final int arg$3;

    private GameGlobalLevelSceneView$$Lambda$4(GameGlobalLevelSceneView gameGlobalLevelSceneView, int i, int j) {
        this.arg$1 = gameGlobalLevelSceneView;
        this.arg$2 = i;
        this.arg$3 = j;
    }

    /**
     * The int arguments are stored as given and never change afterwards.
     */
    public static ValueAnimator.AnimatorUpdateListener lambdaFactory$(GameGlobalLevelSceneView gameGlobalLevelSceneView, int i, int j) {
        return new GameGlobalLevelSceneView$$Lambda$4(gameGlobalLevelSceneView, i, j);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        GameGlobalLevelSceneView.lambda$solutionAnimationForExistingTiles$9(this.arg$1, this.arg$2, this.arg$3, animation);
    }
}
