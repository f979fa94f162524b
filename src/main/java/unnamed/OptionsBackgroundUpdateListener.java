/*
 * Adapts an animator's frames to a static OptionsView method, so a single options view's
 * background follows the animation without subclassing.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.OptionsView;

/**
 * Update listener that forwards every animation frame to OptionsView.applyBackgroundAnimation for
 * the given view.
 */
public final class OptionsBackgroundUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  /**
   * The view receives every frame of any animator this listener is added to.
   */
  private final OptionsView optionsView;

  private OptionsBackgroundUpdateListener(OptionsView optionsView) {
    this.optionsView = optionsView;
  }

  public static ValueAnimator.AnimatorUpdateListener create(OptionsView optionsView) {
    return new OptionsBackgroundUpdateListener(optionsView);
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    OptionsView.applyBackgroundAnimation(this.optionsView, animator);
  }
}
