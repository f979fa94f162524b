package com.meldarex.loop.ui;

import android.animation.ValueAnimator;

/**
 * Update listener holding a view and a boolean fixed at creation. Both are passed with each frame
 * to lambda$populate$11.
 */
final /* synthetic */ class GameGlobalLevelSceneView$$Lambda$6 implements ValueAnimator.AnimatorUpdateListener {
    private final GameGlobalLevelSceneView arg$1;
    private final boolean arg$2;

    private GameGlobalLevelSceneView$$Lambda$6(GameGlobalLevelSceneView gameGlobalLevelSceneView, boolean flag) {
        this.arg$1 = gameGlobalLevelSceneView;
        this.arg$2 = flag;
    }

    /**
     * The flag is captured once here, so later frames always see the same value.
     */
    public static ValueAnimator.AnimatorUpdateListener lambdaFactory$(GameGlobalLevelSceneView gameGlobalLevelSceneView, boolean flag) {
        return new GameGlobalLevelSceneView$$Lambda$6(gameGlobalLevelSceneView, flag);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        GameGlobalLevelSceneView.lambda$populate$11(this.arg$1, this.arg$2, animation);
    }
}
