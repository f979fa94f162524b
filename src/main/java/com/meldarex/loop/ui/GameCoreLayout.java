/*
 * Hosts two full-screen game scenes, light and dark, with an options strip between them, and
 * decides which parts show, which touches they get and how they animate. dispatchDraw clips each
 * scene to the area above or below the strip, using the strip's translationY. It stores those
 * areas in lightBounds and darkBounds, which the touch code then uses for hit-testing.
 * revealScenes and switchScene move all three children with one shared AnimatorSet and refuse to
 * start while it runs. A cross-promotion overlay is fetched in the background and drawn above
 * everything, and its display counters and timestamps live in AppPreferences.
 */
package com.meldarex.loop.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

import java.util.Date;

import unnamed.AppPreferences;
import unnamed.CrossAdImageTask;
import unnamed.CrossAdPrefsTask;
import unnamed.GameCorePresenter;
import unnamed.GameMode;
import unnamed.GamePresenter;
import unnamed.SwitchOptionsUpdateListener;
import unnamed.SwitchDarkUpdateListener;
import unnamed.SwitchLightUpdateListener;
import unnamed.RevealOptionsUpdateListener;
import unnamed.RevealBottomUpdateListener;
import unnamed.RevealTopUpdateListener;
import unnamed.UnlockInputRunnable;
import unnamed.LevelManager;
import unnamed.ResultCallback;
import unnamed.ScreenMetrics;
import unnamed.SoundManager;

public class GameCoreLayout extends FrameLayout {

	/**
	 * One shared interpolator instance, used by every reveal, switch and ad fade animation in this
	 * layout.
	 */
	public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

	public GameSceneView lightSceneView;
	public GameSceneView darkSceneView;
	public OptionsView optionsView;
	/**
	 * Built in loadAd and never added as a child, so it is measured, laid out and drawn by hand;
	 * it is null before the first ad and again after fadeOutAd ends.
	 */
	InternalAdView adView;

	public GestureDetector gestureDetector;
	/**
	 * The single set for the current reveal or switch; while it is running, both revealScenes and
	 * switchScene return false without doing anything.
	 */
	private AnimatorSet animatorSet;
	/**
	 * Written on every dispatchDraw pass and read by the touch code, so they are empty until the
	 * first draw and no touch hits them before then.
	 */
	Rect darkBounds = new Rect();
	Rect lightBounds = new Rect();
	Rect adBounds = new Rect();

	private Handler handler = new Handler();
	/**
	 * Cleared for 350 ms after each accepted next/previous button press, so one tap cannot step
	 * through several levels.
	 */
	private boolean inputEnabled = true;

	public boolean adShowing = false;

	/**
	 * The runnable that lockInputTemporarily posts; at most one copy is pending at a time.
	 */
	private Runnable inputResetTask = UnlockInputRunnable.create(this);

	/**
	 * Field initializers run after the FrameLayout constructor, so getContext() already returns
	 * the constructor's context here.
	 */
	GamePresenter presenter = GameCorePresenter.getInstance(getContext());

	public GameCoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void checkCrossPromo() {

		// Cross-promotion runs only for players whose highest light level is above 20 and who have
		// not bought ad removal.
		if(LevelManager.getInstance(this.getContext()).getHighestLevel(GameMode.LIGHT) > 20 && !AppPreferences.getInstance(this.getContext()).isRemoveAdsPurchased()) {

			// Check if we should update cross promo
			if(new Date().getTime() - AppPreferences.getInstance(this.getContext()).getLastCrossPromoTimingUpdated() > 3600000l) {

				new CrossAdPrefsTask(this.getContext()) {

					@Override
					public void onTaskCompleted(String result) {
						// Results that are null or contain "Connection" are ignored, which leaves
						// the stored timing untouched, so the next call tries the fetch again.
						if(result != null && !result.contains("Connection")) {
							try {
								// The timestamp is stored before the result is split, so a result
								// without the "!,!" separator is caught below and still postpones
								// the next fetch by an hour.
								AppPreferences.getInstance(GameCoreLayout.this.getContext()).setLastCrossPromoTimingUpdated(new Date().getTime());
								// The part before "!,!" holds the colon-separated display counts
								// that pickAd reads; the part after it holds the URL list that
								// loadAd splits on "!:!".
								AppPreferences.getInstance(GameCoreLayout.this.getContext()).setCrossPromoConf(result.split("!,!")[0]);
								AppPreferences.getInstance(GameCoreLayout.this.getContext()).setCrossPromoUrlConf(result.split("!,!")[1]);

								if(new Date().getTime() - AppPreferences.getInstance(GameCoreLayout.this.getContext()).getLastCrossPromoDisplayed() > 172800000l) {
									pickAd();
								}
							} catch(ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					}
				}.execute();
			} else if(new Date().getTime() - AppPreferences.getInstance(this.getContext()).getLastCrossPromoDisplayed() > 172800000l) {
				pickAd();
			}
		}

	}

	/**
	 * Treats the counts as consecutive ranges of the stored display counter and loads the ad whose
	 * range holds it. For example, with conf "2:3": a counter of 0 or 1 gives ad 0 and a counter
	 * of 2 to 4 gives ad 1. A counter of 5 runs past the last range, so it is reset to 0 and the
	 * method recurses, which picks ad 0.
	 */
	private void pickAd() {

		try {
			int start = AppPreferences.getInstance(this.getContext()).getCrossPromoDisplayedCount();
			int end = 0;
			int times = AppPreferences.getInstance(this.getContext()).getCrossPromoConf().split(":").length;
			for(int i = 0; i < times; i++) {
				end += Integer.parseInt(AppPreferences.getInstance(this.getContext()).getCrossPromoConf().split(":")[i]);
				if(end > start) {
					// The pre-decrement changes times, and the loop bound uses times, so this test
					// moves the loop's end on each pass.
					if(i == --times) {
						if(start >= end) {
							loadAd(i, true);
							return;
						} else {
							loadAd(i, false);
							return;
						}
					} else {
						loadAd(i, false);
						return;
					}
				} else if(i == times - 1 && end <= start && start > 0) {
					AppPreferences.getInstance(this.getContext()).setCrossPromoDisplayedCount(0);
					pickAd();
					return;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	private void loadAd(final int index, final boolean reset) {

		// The counter and timestamp change only on a result containing "success"; any other result
		// leaves them as they were.
		new CrossAdImageTask(this.getContext(), index) {

			@Override
			public void onTaskCompleted(String result) {
				if(result.contains("success")) {
					if(reset) {
						AppPreferences.getInstance(GameCoreLayout.this.getContext()).setCrossPromoDisplayedCount(0);
					} else {
						AppPreferences.getInstance(GameCoreLayout.this.getContext()).setCrossPromoDisplayedCount(AppPreferences.getInstance(GameCoreLayout.this.getContext()).getCrossPromoDisplayedCount() + 1);
					}
					AppPreferences.getInstance(GameCoreLayout.this.getContext()).setLastCrossPromoDisplayed(new Date().getTime());

					// The index that pickAd chose selects the matching URL from the
					// "!:!"-separated list.
					adView = new InternalAdView(GameCoreLayout.this.getContext(), GameCoreLayout.this, AppPreferences.getInstance(GameCoreLayout.this.getContext()).getFirstImageString(), AppPreferences.getInstance(GameCoreLayout.this.getContext()).getCrossPromoUrlConf().split("!:!")[index]);
					// The ad view is not a child, so it gets an exact full-screen measure and
					// layout here before contentBounds can be read.
					adView.measure(MeasureSpec.makeMeasureSpec(ScreenMetrics.getWidth(GameCoreLayout.this.getContext()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ScreenMetrics.getHeight(GameCoreLayout.this.getContext()),MeasureSpec.EXACTLY));
					adView.layout(0, 0, ScreenMetrics.getWidth(GameCoreLayout.this.getContext()), ScreenMetrics.getHeight(GameCoreLayout.this.getContext()));
					adBounds = adView.contentBounds;
					fadeInAd();
				}
			}

		}.execute();

	}

	/**
	 * Gives each scene an exact full-screen size, so their content never shifts; only their
	 * translation and the clip rectangles in dispatchDraw decide what is visible.
	 */
	public void layoutScenes() {
		layoutScene(lightSceneView);
		layoutScene(darkSceneView);
		layoutOptions();
	}

	private void layoutScene(GameSceneView view) {
		int width = ScreenMetrics.getWidth(getContext());
		int height = ScreenMetrics.getHeight(getContext());
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	private void layoutOptions() {
		optionsView.getLayoutParams().width = ScreenMetrics.getWidth(getContext());
		// The dimension resource, cast to int, is a divisor: a 1920 px screen with a value of 8
		// gives a 240 px strip. Only the layout params change here; nothing in this method
		// requests a new layout.
		optionsView.getLayoutParams().height = ScreenMetrics.getHeight(getContext()) / (int) getResources().getDimension(R.dimen.options_view_height_ratio);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The presenter is attached and detached with the window, so it only drives this view
		// while it is on screen.
		presenter.attachView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the set means a later reveal or switch is not blocked by an animator left over
		// from before detaching.
		animatorSet = null;
		presenter.detachView(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The three child ids must exist in the inflated layout, because the drawing and touch
		// code use these fields without null checks.
		lightSceneView = findViewById(R.id.game_scene_view_light);
		darkSceneView = findViewById(R.id.game_scene_view_dark);
		optionsView = findViewById(R.id.game_options_view);
		gestureDetector = new GestureDetector(getContext(), new TouchHandler(getContext()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are taken from children only while the menu is open, and only those that land
		// in a scene's visible area.
		if (!presenter.isMenuOpen()) {
			return false;
		} else {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			if (lightBounds.contains(x, y) || darkBounds.contains(x, y)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Scene controls are shown exactly while the menu is open.
	 */
	public void updateScenes() {
		lightSceneView.setControlsVisible(presenter.isMenuOpen(), false);
		darkSceneView.setControlsVisible(presenter.isMenuOpen(), false);
		lightSceneView.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!presenter.isMenuOpen()) {
			return false;
		} else {
			int ex = (int) event.getX();
			int ey = (int) event.getY();
			// Only down events can press the next/previous buttons; moves and ups that land on a
			// button are taken in and ignored.
			int action = event.getActionMasked();
			boolean inputAction = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN;

			// Light Mode Items
			int lightX = (int) (ex - lightSceneView.getX());
			int lightY = (int) (ey - lightSceneView.getY());
			if (lightSceneView.isOnHomeButton(lightX, lightY)) {
				((GameActivity) getContext()).showMainMenu();
				// Returning false after the home button leaves the rest of this gesture
				// unconsumed.
				return false;
			} else if (lightSceneView.nextButtonBounds.contains(lightX, lightY)) {
				if (inputAction && inputEnabled) {
					presenter.nextLevel(GameMode.LIGHT);
					lightSceneView.invalidate();
					lockInputTemporarily();
				}
			} else if (lightSceneView.previousButtonBounds.contains(lightX, lightY)) {
				if (inputAction && inputEnabled) {
					presenter.previousLevel(GameMode.LIGHT);
					lightSceneView.invalidate();
					lockInputTemporarily();
				}
			}

			// Dark Mode Items
			else {
				int darkX = (int) (ex - darkSceneView.getX());
				int darkY = (int) (ey - darkSceneView.getY());
				if (darkSceneView.nextButtonBounds.contains(darkX, darkY)) {
					if (inputAction && inputEnabled) {
						presenter.nextLevel(GameMode.DARK);
						lightSceneView.invalidate();
						lockInputTemporarily();
					}
				} else if (darkSceneView.previousButtonBounds.contains(darkX, darkY)) {
					if (inputAction & inputEnabled) {
						presenter.previousLevel(GameMode.DARK);
						lightSceneView.invalidate();
						lockInputTemporarily();
					}
				} else {
					// Touches that miss every button go to the gesture detector, where taps and
					// flings on a scene region choose that mode.
					gestureDetector.onTouchEvent(event);
				}
			}
			// Any touch while the menu is open is consumed, so the following events of the same
			// gesture keep arriving here.
			return true;
		}
	}

	public static void unlockInput(GameCoreLayout layout) {
		layout.inputEnabled = true;
	}

	private void lockInputTemporarily() {
		inputEnabled = false;
		// Removing any pending unlock first keeps only one in the queue, so the lock always ends
		// 350 ms after the most recent press.
		handler.removeCallbacks(inputResetTask);
		handler.postDelayed(inputResetTask, 350);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save(); // Save the coordinate transformation matrix from being
						// modified
		darkBounds.set(0, (int) (optionsView.getTranslationY() + optionsView.getHeight()), canvas.getWidth(),
				canvas.getHeight());
		canvas.clipRect(darkBounds);
		drawChild(canvas, darkSceneView, 0L);
		canvas.restore(); // Return coordinate transformation matrix to what it
							// was at the saved time
		canvas.save(); // Save the coordinate transformation matrix from being
						// modified
		lightBounds.set(0, 0, canvas.getWidth(), (int) optionsView.getTranslationY());
		canvas.clipRect(lightBounds);
		drawChild(canvas, lightSceneView, 0L);
		canvas.restore(); // Return coordinate transformation matrix to what it
							// was at the saved time
		canvas.save(); // Save the coordinate transformation matrix from being
						// modified
		drawChild(canvas, optionsView, 0L);
		canvas.restore(); // Return coordinate transformation matrix to what it
							// was at the saved time

		if(adShowing) {
			// Drawn last, so the ad covers the scenes and the strip.
			adView.draw(canvas);
		}
	}

	/** Animates scene back into positions. Returns false if already running */
	public boolean revealScenes(boolean animate, final ResultCallback<Void> callback) {
		boolean success = false;
		if (animatorSet == null || !animatorSet.isRunning()) {
			darkSceneView.setVisibility(View.VISIBLE);
			lightSceneView.setVisibility(View.VISIBLE);

			// Example with a 1920 px screen and a 240 px strip: light goes to -540, dark to +540
			// and the strip to 840, which centres it and leaves each scene's middle visible.
			int screenHeight = ScreenMetrics.getHeight(getContext());
			if (animate) {
				SoundManager.getInstance().playMenuOpen();
				ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(lightSceneView, View.TRANSLATION_Y, 0);
				// setFloatValues with one value replaces the 0 given above, so each animator runs
				// from the view's current translation to this target.
				lightAnimator.setFloatValues(-screenHeight / 4 - optionsView.getHeight() / 4);
				lightAnimator.addUpdateListener(RevealTopUpdateListener.create(this));
				lightAnimator.setDuration(400);
				lightAnimator.setInterpolator(decelerateInterpolator);

				ObjectAnimator darkAnimator = ObjectAnimator.ofFloat(darkSceneView, View.TRANSLATION_Y, 0);
				darkAnimator.setFloatValues(screenHeight / 4 + optionsView.getHeight() / 4);
				darkAnimator.addUpdateListener(RevealBottomUpdateListener.create(this));
				darkAnimator.setDuration(400);
				darkAnimator.setInterpolator(decelerateInterpolator);

				ObjectAnimator optionsAnimator = ObjectAnimator.ofFloat(optionsView, View.TRANSLATION_Y, 0);
				optionsAnimator.setFloatValues((screenHeight - optionsView.getHeight()) / 2);
				optionsAnimator.addUpdateListener(RevealOptionsUpdateListener.create(this));
				optionsAnimator.setDuration(400);
				optionsAnimator.setInterpolator(decelerateInterpolator);

				animatorSet = new AnimatorSet();
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The callback runs only on the animated path's end or right away on the
						// instant path; when false is returned it is never called.
						callback.onResult(null);
					}
				});
				animatorSet.playTogether(lightAnimator, darkAnimator, optionsAnimator);
				animatorSet.start();
			} else {
				// The instant path uses the layout-param height, not getHeight(), so it gives the
				// same targets even before the strip has been measured.
				int optionsHeight = optionsView.getLayoutParams().height;
				lightSceneView.setTranslationY(-screenHeight / 4 - optionsHeight / 4);
				darkSceneView.setTranslationY(screenHeight / 4 + optionsHeight / 4);
				optionsView.setTranslationY((screenHeight - optionsHeight) / 2);
				this.invalidate();
				callback.onResult(null);
			}

			success = true;
		}
		return success;
	}

	/**
	 * Each animation frame invalidates the whole layout, so dispatchDraw recomputes the clip
	 * rectangles from the new translations.
	 */
	public static void redrawOnRevealOptions(GameCoreLayout layout, ValueAnimator animation) {
		layout.invalidate();
	}

	public static void redrawOnRevealBottom(GameCoreLayout layout, ValueAnimator animation) {
		layout.invalidate();
	}

	public static void redrawOnRevealTop(GameCoreLayout layout, ValueAnimator animation) {
		layout.invalidate();
	}

	/** Animates the scene in or out. Returns false if already running */
	public boolean switchScene(final GameMode mode, boolean animate, final ResultCallback<Void> callback) {
		boolean success = false;
		if (animatorSet == null || !animatorSet.isRunning()) {
			// With a 1920 px screen and a 240 px strip, choosing light moves light to 0, dark to
			// 1080 and the strip to 1920, off the bottom. darkBounds then runs from 2160 down to
			// 1920 and is empty, so the light scene fills the screen. Choosing dark mirrors this:
			// light goes to -1080 and the strip to -240.
			final boolean lightFinal = mode == GameMode.LIGHT;

			final int screenHeight = ScreenMetrics.getHeight(getContext());
			if (animate) {
				SoundManager.getInstance().playMenuClose();
				ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(lightSceneView, View.TRANSLATION_Y, 0);
				lightAnimator.setFloatValues(lightFinal ? 0 : -(optionsView.getHeight() + screenHeight) / 2);
				lightAnimator.addUpdateListener(SwitchLightUpdateListener.create(this));
				lightAnimator.setDuration(400);
				lightAnimator.setInterpolator(decelerateInterpolator);

				ObjectAnimator darkAnimator = ObjectAnimator.ofFloat(darkSceneView, View.TRANSLATION_Y, 0);
				darkAnimator.setFloatValues(lightFinal ? (optionsView.getHeight() + screenHeight) / 2 : 0);
				darkAnimator.addUpdateListener(SwitchDarkUpdateListener.create(this));
				darkAnimator.setDuration(400);
				darkAnimator.setInterpolator(decelerateInterpolator);

				ObjectAnimator optionsAnimator = ObjectAnimator.ofFloat(optionsView, View.TRANSLATION_Y, 0);
				optionsAnimator.setFloatValues(lightFinal ? screenHeight : -optionsView.getHeight());
				optionsAnimator.addUpdateListener(SwitchOptionsUpdateListener.create(this));
				optionsAnimator.setDuration(400);
				optionsAnimator.setInterpolator(decelerateInterpolator);

				animatorSet = new AnimatorSet();
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The scene that slid away is hidden only once the motion ends, so it
						// stays visible while it leaves.
						if (lightFinal) darkSceneView.setVisibility(View.INVISIBLE);
						else lightSceneView.setVisibility(View.INVISIBLE);
						callback.onResult(null);
					}
				});
				animatorSet.playTogether(lightAnimator, darkAnimator, optionsAnimator);
				animatorSet.start();
			} else {
				if (mode == GameMode.LIGHT) darkSceneView.setVisibility(View.INVISIBLE);
				else lightSceneView.setVisibility(View.INVISIBLE);

				int optionsHeight = optionsView.getLayoutParams().height;
				lightSceneView
						.setTranslationY(mode == GameMode.LIGHT ? 0 : -(optionsHeight + screenHeight) / 2);
				darkSceneView
						.setTranslationY(mode == GameMode.LIGHT ? (optionsHeight + screenHeight) / 2 : 0);
				optionsView.setTranslationY((mode == GameMode.LIGHT ? screenHeight : -optionsHeight));
				this.invalidate();
				callback.onResult(null);
			}

			success = true;
		}
		return success;
	}

	/**
	 * Same per-frame invalidation as the reveal listeners, so the clipping follows the switch.
	 */
	public static void redrawOnSwitchDark(GameCoreLayout layout, ValueAnimator animation) {
		layout.invalidate();
	}

	public static void redrawOnSwitchLight(GameCoreLayout layout, ValueAnimator animation) {
		layout.invalidate();
	}

	public static void redrawOnSwitchOptions(GameCoreLayout layout, ValueAnimator animation) {
		layout.invalidate();
	}

	public void fadeInAd() {
		// Set before the fade starts, so drawing and tap handling switch to the ad at once, while
		// it is still transparent.
		adShowing = true;

		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(500);
		// Alpha runs from 0 to 255 over 500 ms and is applied to the ad's three drawables on each
		// frame.
		animator.setIntValues(0, 255);
		animator.setInterpolator(GameCoreLayout.decelerateInterpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if(GameCoreLayout.this.adView != null) {
					GameCoreLayout.this.adView.backgroundDrawable.setAlpha((int) animation.getAnimatedValue());
					GameCoreLayout.this.adView.correctDrawable.setAlpha((int) animation.getAnimatedValue());
					GameCoreLayout.this.adView.incorrectDrawable.setAlpha((int) animation.getAnimatedValue());
				}
				GameCoreLayout.this.invalidate();
			}
		});
		animator.start();
	}

	/**
	 * adShowing stays true until the fade ends, so taps during the fade still go to the ad and not
	 * to the scenes.
	 */
	public void fadeOutAd() {
		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(500);
		animator.setIntValues(255, 0);
		animator.setInterpolator(GameCoreLayout.decelerateInterpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if(GameCoreLayout.this.adView != null) {
					GameCoreLayout.this.adView.backgroundDrawable.setAlpha((int) animation.getAnimatedValue());
					GameCoreLayout.this.adView.correctDrawable.setAlpha((int) animation.getAnimatedValue());
					GameCoreLayout.this.adView.incorrectDrawable.setAlpha((int) animation.getAnimatedValue());
				}
				GameCoreLayout.this.invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Only after the fade is the ad state cleared, which makes checkCrossPromo's next
				// pick build a fresh view.
				GameCoreLayout.this.adShowing = false;
				GameCoreLayout.this.adBounds = null;
				GameCoreLayout.this.adView = null;
			}
		});
		animator.start();
	}

	/**
	 * Handles the taps and flings that onTouchEvent passes on when no button was hit; its
	 * outer-class fields give it the same bounds as the drawing code.
	 */
	public class TouchHandler extends GestureDetector.SimpleOnGestureListener {

		private final int topEdge;
		private final int bottomEdge;

		TouchHandler(Context context) {
			// For a 1920 px screen topEdge is 192 and bottomEdge is 1728, so only flings that
			// start in the middle eight tenths of the height count.
			this.topEdge = (ScreenMetrics.getHeight(context) / 10);
			this.bottomEdge = ScreenMetrics.getHeight(context) - topEdge;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return handleTouch(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 != null && e1.getY() > topEdge && e1.getY() < bottomEdge) {
				// A qualifying fling is treated as a tap at the point where it started.
				return handleTouch(e1);
			}
			return false;
		}

		private boolean handleTouch(MotionEvent e) {
			int ex = (int) e.getX();
			int ey = (int) e.getY();

			if(adShowing) {

				// Tapping the incorrect area dismisses the ad; this branch falls through and
				// returns false, while tapping the content returns true.
				if(adView.incorrectBounds.contains(ex, ey)) {
					GameCoreLayout.this.fadeOutAd();
					lightSceneView.gameState.logCrossPromoAction("crosspromo_dismissed", "Dismissed", 0);
				} else if(adView.contentBounds.contains(ex, ey)) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(adView.url));
					// The stored URL opens in whichever app handles ACTION_VIEW, and the ad fades
					// out afterwards.
					getContext().startActivity(intent);

					fadeOutAd();
					lightSceneView.gameState.logCrossPromoAction("crosspromo_clicked", "Clicked", 0);
					return true;
				}

			} else {
				// With no ad showing, a tap inside a scene's visible area from the last draw
				// selects that mode through the presenter singleton.
				if (lightBounds.contains(ex, ey)) {
					GameCorePresenter.requireInstance().selectMode(GameMode.LIGHT, true);
					return true;
				} else if (darkBounds.contains(ex, ey)) {
					GameCorePresenter.requireInstance().selectMode(GameMode.DARK, true);
					return true;
				}
			}

			return false;
		}
	}

}
