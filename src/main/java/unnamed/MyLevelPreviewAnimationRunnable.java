/*
 * Wraps a ValueAnimator in a Runnable, so its start can be handed to code that takes a Runnable
 * and done later by MyLevelPreviewView.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.meldarex.loop.ui.MyLevelPreviewView;

/**
 * Runnable that starts the given animator through MyLevelPreviewView.startAnimator when run.
 */
public final class MyLevelPreviewAnimationRunnable implements Runnable {

  /**
   * The same animator is started on every run.
   */
  private final ValueAnimator animator;

  private MyLevelPreviewAnimationRunnable(ValueAnimator animator) {
    this.animator = animator;
  }

  public static Runnable create(ValueAnimator animator) {
    return new MyLevelPreviewAnimationRunnable(animator);
  }

  @Override
  public void run() {
    MyLevelPreviewView.startAnimator(this.animator);
  }
}
