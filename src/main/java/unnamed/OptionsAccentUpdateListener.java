/*
 * Adapts an animator's frames to a static OptionsView method, so a single options view can follow
 * the animation without subclassing.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.OptionsView;

/**
 * Update listener that forwards every animation frame to OptionsView.applyAccentAnimation for the
 * given view.
 */
public final class OptionsAccentUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  /**
   * The view receives every frame of any animator this listener is added to.
   */
  private final OptionsView optionsView;

  private OptionsAccentUpdateListener(OptionsView optionsView) {
    this.optionsView = optionsView;
  }

  public static ValueAnimator.AnimatorUpdateListener create(OptionsView optionsView) {
    return new OptionsAccentUpdateListener(optionsView);
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    OptionsView.applyAccentAnimation(this.optionsView, animator);
  }
}
