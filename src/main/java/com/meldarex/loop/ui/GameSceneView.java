/*
 * Draws and drives one puzzle board of tiles, either the light-mode or the dark-mode board
 * depending on which view id it is inflated with, and forwards taps to a ScenePresenter. Taps
 * rotate tiles a quarter turn; once the presenter reports the rotation, a completed level is shown
 * through showLevelNumber, and a tap on that screen moves on to the next level. The screen moves
 * through four drawing states kept in flags: playing (levelShown false), the level-complete ripple
 * (levelShown), the finished screen (gameActive) and the reveal of the next board (transitioning).
 * The presenter calls back into showLevel, showLevelNumber, setControlsVisible and
 * setDarkModePrice, and the layout on top of the menu is painted in draw(). Some finished screens
 * also show an upsell card whose details and image are fetched in the background.
 */
package com.meldarex.loop.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.AllSidesShapeRenderer;
import unnamed.AppPreferences;
import unnamed.ArcRenderer;
import unnamed.ArcWaveLines;
import unnamed.BaseShapeRenderer;
import unnamed.ColorFilters;
import unnamed.ColorMixer;
import unnamed.DashedRect;
import unnamed.DialogAdDetailsTask;
import unnamed.FontLoader;
import unnamed.FourArcRing;
import com.google.gson.Gson;
import unnamed.LevelInfo;
import unnamed.LevelManager;
import unnamed.OvalAndStem;
import unnamed.PathPool;
import unnamed.ScenePresenter;
import unnamed.ScenePresenterImpl;
import unnamed.ScreenMetrics;
import unnamed.SoundManager;
import unnamed.GameMode;
import unnamed.Tile;
import unnamed.TopBottomShapeRenderer;
import unnamed.TopOnlyShapeRenderer;
import unnamed.TopRightLeftShapeRenderer;
import unnamed.TopRightShapeRenderer;
import unnamed.TwoArcs;
import unnamed.VerticalLine;

public class GameSceneView extends View {
	/**
	 * Shared source of the random start delays that stagger the tile fade-in animators in
	 * showLevel.
	 */
	private static final Random random = new Random();
	static final TypeEvaluator argbEvaluator = new ArgbEvaluator();
	/**
	 * One circle path shared by every reveal animation: update listeners rebuild it each frame and
	 * draw() clips against it, so at most one ripple can run at a time.
	 */
	static final Path ripplePath = new Path();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int screenshotLevelTextSize = getResources().getDimensionPixelSize(R.dimen.screenshot_level_text_size);
    private final int levelMarginTop = getResources().getDimensionPixelSize(R.dimen.level_margin_top);
	private final int lockMargin = getResources().getDimensionPixelSize(R.dimen.lock_margin);
    private final int optionsLevelTextSize = getResources().getDimensionPixelSize(R.dimen.options_level_text_size);
	private final int tutorialTextSize = getResources().getDimensionPixelSize(R.dimen.tutorial_text_size);
	private final int tutorialTextLinesSpacing = getResources().getDimensionPixelSize(R.dimen.tutorial_text_lines_spacing);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Tiles of the current board, in row-major grid order; findNodeAt returns the first match in
	 * this order.
	 */
	private final List<Node> nodes = new ArrayList<>();
	/**
	 * Accent-coloured copies of the board, built by showLevelNumber and drawn on the finished
	 * screen and while the next board is revealed.
	 */
	private final List<Node> rippleNodes = new ArrayList<>();
	/**
	 * One running quarter-turn animator per tapped tile, so a second tap on the same tile can
	 * finish the first turn before starting another.
	 */
	private final Map<Node, Animator> rotationAnimators = new HashMap<>();
	private final Rect menuBounds = new Rect();
	Drawable modeIcon;
	Drawable priceOutlineIcon;
	/**
	 * Position of the most recent new pointer; the reveal ripples in showLevel and showLevelNumber
	 * grow from here.
	 */
	private int touchX;
	private int touchY;
	SoundManager soundPlayer;
	/**
	 * True from showLevelNumber until the next tap on the finished screen; taps then no longer
	 * rotate tiles.
	 */
	private boolean levelShown;
	private String darkModePrice;
	private int viewWidth;
	private int viewHeight;
	private int backgroundColor;
	private int tileColorLight;
	private int tileColorDark;
	private int textColorLight;
	private int lightBaseColor;
	private int darkBaseColor;
	private int blendedColor;
	private int accentColorLight;
	private int accentColorDark;
    private int previousAccentLight;
    private int previousAccentDark;
	/**
	 * Stays -1 until applyHue finds a background to remember, and is then the colour painted
	 * outside the ripple while the next board is revealed.
	 */
	private int previousBackgroundColor = -1;
	private int previousTileLight;
	private int previousTileDark ;
	/**
	 * Edge length in pixels of one grid cell, always even (see updateLayout), so that tileSize / 2
	 * is an exact centre for rotation.
	 */
	private int tileSize;
	private float gridOffsetX, gridOffsetY;
	/**
	 * Extra vertical space that updateLayout gives the grid when cells would be too short;
	 * subtracting it from the height shifts the grid up by half of it.
	 */
	private float gridPaddingY;
	boolean inputEnabled;
	/**
	 * Set when the finished screen is tapped and cleared when the next board's reveal ends; while
	 * set, draw() shows the new board inside the ripple and the old screen outside it.
	 */
	private boolean transitioning;
	/**
	 * True once the completion ripple has ended (enterGameMode); only then does a tap move on to
	 * the next level.
	 */
	private boolean gameActive;
	private String levelLabel;
	private ValueAnimator fadeAnimator;
	private BaseShapeRenderer singleTile, lineTile, cornerTile, tripleTile, crossTile, eyeTile, centerTile;
	Drawable darkModeUnlockIcon;
	boolean showingDarkModeUnlock;
	Drawable navigateNextIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_navigate_next).mutate();
	Drawable navigatePreviousIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_navigate_previous).mutate();
	private Drawable screenshotIcon;
	private Drawable homeIcon = ContextCompat.getDrawable(getContext(), R.drawable.home).mutate();
	/**
	 * Pointer ids already handled, so that a multi-touch DOWN event does not act again for fingers
	 * that are still down.
	 */
	private List<Integer> activePointerIds = new ArrayList<>();
	float[] accentHsv;
	/**
	 * Bitmaps for finished-screen tiles, one per shape, owned by this view: they are recycled and
	 * the map emptied when the next ripple reveal starts.
	 */
	private Map<Tile.TileShape, Bitmap> tileBitmapCache = new HashMap<>();
	/**
	 * Set only while captureScreenshot draws into its bitmap, so that draw() leaves out the
	 * on-screen screenshot icon and level label.
	 */
	private boolean capturingScreenshot;
	public final Rect nextButtonBounds = new Rect();
	public final Rect previousButtonBounds = new Rect();
	private boolean pendingRedraw = false;
	private boolean pendingLayout = false;
	public final Rect homeButtonBounds = new Rect();
	ScenePresenter gameState;
	private Rect darkPriceBounds = new Rect();
	private boolean animationDone = false;
	private String hintText = "";
	private String titleText = "";
	private String subtitleText = "";
	Rect infoRect;
	private boolean imageLoaded = false;
	/**
	 * Counts the levels started from the finished screen; showLevelNumber shows the upsell card
	 * once it reaches 4.
	 */
	private int sessionCount = 0;
	private boolean showUpsell = false;
	LevelInfo levelInfo;
	Drawable levelImage;

	/**
	 * Field initialisers run after super(context, attrs), so getResources() and getContext() are
	 * already usable in them; the final optionsCircleMarginBottom must be set here before any size
	 * or draw callback reads it.
	 */
	public GameSceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(screenshotLevelTextSize);
		textPaint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));
		levelPaint.setTextAlign(Paint.Align.CENTER);
		levelPaint.setTextSize(optionsLevelTextSize);
		levelPaint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));
		pricePaint.setTextAlign(Paint.Align.CENTER);
		pricePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.price_text_size));
		pricePaint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		// The view id alone decides the mode: the light view id gets the LIGHT presenter, any
		// other id gets the DARK one, and isLightMode() is read from it from here on.
		gameState = ScenePresenterImpl.getPresenter(getContext(),
		                                               getId() == R.id.game_scene_view_light ? GameMode.LIGHT.ordinal() : GameMode.DARK.ordinal());
		screenshotIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_screenshot).mutate();
        modeIcon = ContextCompat.getDrawable(getContext(), gameState.isLightMode() ? R.drawable.mode_icon_light : R.drawable.mode_icon_dark).mutate();
		optionsCircleMarginBottom = getResources().getDimensionPixelSize(R.dimen.options_circle_margin_bot);
		menuIcon = ContextCompat.getDrawable(getContext(), R.drawable.menu_icon).mutate();
		menuIconBadged = ContextCompat.getDrawable(getContext(), R.drawable.menu_icon_badged).mutate();
	    // Starts the upsell fetch right away, before the first draw; updateColors fills accentHsv
	    // and blendedColor, which the menu overlay in draw() needs.
	    loadLevelInfo();
		updateColors();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	    // Sound is fetched here, after inflation; touch and animator callbacks call soundPlayer
	    // without a null check, so they rely on inflation having finished.
	    soundPlayer = SoundManager.getInstance();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The presenter holds this view from attach to detach, and its callbacks into this view
		// are only made while attached.
		gameState.attachView(this);
		// The parent must be a GameCoreLayout: this cast and the same cast in onTouchEvent and
		// draw() would fail otherwise.
		if (gameState.isLightMode()) {
			((GameCoreLayout) getParent()).checkCrossPromo();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Paths taken from PathPool are returned here, so drawing after a detach would have to get
		// them again.
		PathPool.releaseAll();
		gameState.detachView(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		// The menu icon is centred horizontally, with its centre optionsCircleMarginBottom above
		// the bottom edge; these same bounds are the hit area for both the menu and the screenshot
		// tap.
		menuBounds.set(getWidth() / 2 - menuIcon.getIntrinsicWidth() / 2, getHeight() - optionsCircleMarginBottom - menuIcon.getIntrinsicHeight() / 2,
		               getWidth() / 2 + menuIcon.getIntrinsicWidth() / 2, getHeight() - optionsCircleMarginBottom + menuIcon.getIntrinsicHeight() / 2);
		menuIcon.setBounds(menuBounds);
		menuIconBadged.setBounds(menuBounds);
		// The screenshot icon takes the same spot as the menu icon, so one tap area opens the menu
		// while playing and saves a screenshot on the finished screen.
		screenshotIcon.setBounds(getWidth() / 2 - screenshotIcon.getIntrinsicWidth() / 2, getHeight() - optionsCircleMarginBottom - screenshotIcon.getIntrinsicHeight() / 2,
		                         getWidth() / 2 + screenshotIcon.getIntrinsicWidth() / 2, getHeight() - optionsCircleMarginBottom + screenshotIcon.getIntrinsicHeight() / 2);
		modeIcon.setBounds(getWidth() / 2 - modeIcon.getIntrinsicWidth() / 2, getHeight() / 2 - modeIcon.getIntrinsicHeight() / 2,
		                   getWidth() / 2 + modeIcon.getIntrinsicWidth() / 2, getHeight() / 2 + modeIcon.getIntrinsicHeight() / 2);
	}

	/**
	 * Fetches upsell details only for players who have not bought ad removal and are at level 20
	 * or higher; any other call does nothing and keeps the old levelInfo.
	 */
	private void loadLevelInfo() {
		if(!AppPreferences.getInstance(getContext()).isRemoveAdsPurchased() && gameState.getLevelNumber() >= 20) {
			new DialogAdDetailsTask(getContext()) {

				@Override
				public void onTaskCompleted(String response) {
					try {
						// A parse failure, or a null result from Gson on empty input, ends up in
						// the catch below, so levelInfo either keeps its old value or is left null
						// and the card is not drawn.
						levelInfo = new Gson().fromJson(response, LevelInfo.class);
						// The image URL is the configured prefix plus the name from the response;
						// LoadDrawableTask sets imageLoaded when it finishes, which draw() needs
						// before it shows the card.
						new LoadDrawableTask(getContext().getString(R.string.upsellImagesURL) + levelInfo.getImageName()).execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while input is off, the menu is open or the controls fade runs.
		// Returning false then refuses the gesture, so Android sends this view no more events from
		// it.
		if (inputEnabled && !gameState.isMenuOpen() && (fadeAnimator == null || !fadeAnimator.isRunning())) {
			int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// A DOWN event reports every pointer on screen, so each one is checked against
				// activePointerIds and only new ones are acted on.
				for (int i = 0; i < event.getPointerCount(); i++) {
					if (!activePointerIds.contains(event.getPointerId(i))) {
						activePointerIds.add(event.getPointerId(i));
					}
					else {
						continue;
					}
					int x = (int)event.getX(i);
					int y = (int)event.getY(i);
					touchX = x;
					touchY = y;
					// Let the ad overlay handle the touch if it is showing.
					if (((GameCoreLayout) getParent()).adShowing) {
						if (((GameCoreLayout) getParent()).adView.onTouchEvent(event)) {
							activePointerIds.clear();
							return true;
						}
					}
					// On the unlock screen, a tap can only open the menu or start the dark-mode
					// purchase; tiles are not drawn there and cannot be rotated.
					if (showingDarkModeUnlock) {
						if (isOnMenuButton(x, y)) {
							activePointerIds.clear();
							gameState.openMenu();
						}
						if (isOnDarkModePrice(x, y)) {
							gameState.purchaseDarkMode();
						}
					} else if (!levelShown) {
						// Taps outside every tile fall through to the menu check.
						final Node node = findNodeAt(x, y);
						if (node != null) {
							// Cells with no sides cannot be rotated, and the tap is consumed
							// without a sound or a state change.
							if (gameState.getCellSides(node.x, node.y).isEmpty()) {
				                return true;
							}
							// Ending an animator jumps it to its end value and runs
							// onAnimationEnd, so the earlier quarter turn is reported to the
							// presenter first and the new turn starts from that angle. Example:
							// two fast taps on a tile at 0° give 90° and then 180°.
							if (rotationAnimators.containsKey(node)) {
								rotationAnimators.get(node).end();
								rotationAnimators.remove(node);
							}
							// The "rotation" property name is found by reflection and maps to
							// Node.setRotation, which repaints only the tile's rect; renaming that
							// setter would stop the animation.
							Animator anim = ObjectAnimator.ofFloat(node, "rotation", node.rotation, node.rotation + 90).setDuration(150);
							rotationAnimators.put(node, anim);
							anim.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationStart(Animator animation) {
									soundPlayer.playTurn();
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									rotationAnimators.remove(node);
									// The presenter learns of a rotation only when the animation
									// ends, and it may then find the level solved and call
									// showLevelNumber.
									gameState.onCellTapped(node.x, node.y);
								}
							});
							anim.start();
						}
						else if (isOnMenuButton(x, y)) {
							// The menu stays shut while any tile is still turning, so the
							// presenter is never asked to open it in the middle of an unreported
							// rotation.
							if (rotationAnimators.size() == 0) {
								activePointerIds.clear();
								gameState.openMenu();
							}
						}
					}
					else if (gameActive) {
						// On the finished screen, the upsell card takes the tap first: with a
						// valid card visible, a tap inside it opens the link, and any tap closes
						// it and fetches a fresh one.
						if (levelInfo != null && levelInfo.isValid()) {
							if (infoRect != null && showUpsell) {
								if (infoRect.contains(x, y)) {
									Intent openLink = new Intent(Intent.ACTION_VIEW);
									openLink.setData(Uri.parse(levelInfo.getLink()));
									openLink.addCategory(Intent.CATEGORY_BROWSABLE);
									getContext().startActivity(openLink);
								}
								// Set to -1 so that the sessionCount++ below brings it to 0, which
								// restarts the count of four levels before the card shows again.
								sessionCount = -1;
								showUpsell = false;
								loadLevelInfo();
							}
							else if (showUpsell) {
								loadLevelInfo();
							}
						}
						else if (levelInfo == null) {
							loadLevelInfo();
						}
						// The screenshot icon uses the menu bounds; this tap saves a screenshot
						// and stays on the finished screen.
						if (isOnMenuButton(x, y)) {
							gameState.saveScreenshot(getContext(), captureScreenshot());
							return true;
						}
						// Any other tap moves on: transitioning keeps draw() in the reveal state
						// until showLevel's reveal animator ends, and input stays off until then.
						levelShown = false;
						inputEnabled = false;
						gameActive = false;
						transitioning = true;
						sessionCount++;
						gameState.loadLevel(true);
						// With no next level, the reached level number is sent as a leaderboard
						// score; IllegalStateException and SecurityException are only logged so
						// that the level change still goes on.
						if (!gameState.hasNextLevel()) {
							try {
							gameState.submitLeaderboardScore(gameState.isLightMode() ? GameMode.LIGHT : GameMode.DARK, gameState.getLevelNumber());
							} catch (IllegalStateException e) {
							e.printStackTrace();
							} catch (SecurityException e) {
						    e.printStackTrace();
							}
						}
						return true;
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only the pointer that went up is forgotten, so the remaining fingers stay
				// tracked and are not acted on again.
				activePointerIds.remove((Integer)event.getPointerId(event.getActionIndex()));
				return true;
			}
			return true;
		}
		return false;
	}

	private Bitmap captureScreenshot() {
		// The flag is cleared again before returning, but only on this path: an exception from
		// draw() would leave it set and hide the on-screen icon and label.
		capturingScreenshot = true;
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(textColorLight);
		canvas.save();
		// The view is drawn 12dp lower inside the bitmap, over a textColorLight fill that also
		// covers the uncovered strip at the top.
		canvas.translate(0, ScreenMetrics.dpToPx(getContext(), 12));
		draw(canvas);
		canvas.restore();
		// Draw watermark.
		Paint textPaint = new Paint(this.textPaint);
		textPaint.setTextSize(ScreenMetrics.dpToPx(getContext(), 16));
		// Alpha 153 of 255 draws the watermark at 60% opacity; it works on a copy so the on-screen
		// label paint keeps its size and alpha.
		textPaint.setAlpha(153);
		canvas.drawText("Link Me", canvas.getWidth() / 2,
				canvas.getHeight() - ScreenMetrics.dpToPx(getContext(), 25), textPaint);
		// The level label is drawn again by hand, because capturingScreenshot kept draw() from
		// painting it.
		canvas.drawText(levelLabel, getWidth() / 2, levelMarginTop + screenshotLevelTextSize / 2, this.textPaint);
		capturingScreenshot = false;
		return bitmap;
	}

	/**
	 * Returns the first node whose rect holds the point, or null. On level 1 in light mode the
	 * extra centre nodes sit at the end of the list, so a tap there hits the grid tile under them.
	 */
	private Node findNodeAt(int x, int y) {
		for (Node node : nodes) {
			if (node.rect.contains(x, y)) {
				return node;
			}
		}
		return null;
	}	

	/**
	 * Tests the bounds last set by the menu overlay in draw(); until that overlay has been drawn
	 * the rect is empty and this returns false.
	 */
	public boolean isOnHomeButton(int x, int y){
	    if(homeButtonBounds.contains(x,y))
         return true;
        else
         return false;
	}

	private boolean isOnMenuButton(int x, int y) {
		return menuBounds.contains(x, y);
	}

	private boolean isOnDarkModePrice(int x, int y) {
		// The tap area is the stored price outline bounds together with the lock icon bounds, so
		// darkModeUnlockIcon must not be null when showingDarkModeUnlock is set.
		return darkPriceBounds.contains(x, y) || darkModeUnlockIcon.getBounds().contains(x, y);
	}
	Drawable menuIcon;
	Drawable menuIconBadged;
	private final int optionsCircleMarginBottom;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Finished screen: accent-coloured copies of the tiles on the textColorLight background
		// that enterGameMode set.
		if (gameActive) {
			for (int i = 0; i < nodes.size(); i++) {
				nodes.get(i).draw(canvas, accentColorLight, accentColorDark);
			}
			for (int i = 0; i < rippleNodes.size(); i++) {
				Node node = rippleNodes.get(i);
				node.draw(canvas, accentColorLight, accentColorDark);
			}
			if (levelInfo != null && levelInfo.isValid() && imageLoaded && showUpsell) {
				drawLevelInfo(canvas);
				// Invalidating from inside draw() asks for another frame at once, so the view
				// redraws without pause for as long as the upsell card is visible.
				invalidate();
			}
			if (!capturingScreenshot) {
				screenshotIcon.draw(canvas);
				canvas.drawText(levelLabel, getWidth() / 2, levelMarginTop + screenshotLevelTextSize / 2, textPaint);
			}
	        //--------------------------Tutorial text------------------------------------------//
	        if(gameState.isLightMode() && gameState.getLevelNumber() == 2 && !gameState.isMenuOpen()){
		        // Level 2 in light mode, and level 2 in dark mode below, overlay a centred
		        // tutorial message a quarter of the way down the finished screen; StaticLayout
		        // wraps it to the canvas width.
		        TextPaint paint = new TextPaint();
		        paint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
		        paint.setFakeBoldText(true);
		        paint.setTextSize(tutorialTextSize);
		        paint.setColor(accentColorLight);
		        StaticLayout layout = new StaticLayout(getContext().getString(R.string.level1LightTutorialWinningString), paint, canvas.getWidth(),
				                                              Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		        canvas.save();
		        canvas.translate(0, canvas.getHeight() / 4);
		        layout.draw(canvas);
		        canvas.restore();
	        }
	        //--------------------------Tutorial text------------------------------------------//
	        if(gameState.isLightMode() && gameState.getLevelNumber() == 3 && !gameState.isMenuOpen()){
		        TextPaint paint = new TextPaint();
		        paint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
		        paint.setFakeBoldText(true);
		        paint.setTextSize(tutorialTextSize);
		        paint.setColor(accentColorLight);
		        StaticLayout layout = new StaticLayout(getContext().getString(R.string.level2LightTutorialWinningString), paint, canvas.getWidth(),
				                                              Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		        canvas.save();
		        canvas.translate(0, canvas.getHeight() / 4);
		        layout.draw(canvas);
		        canvas.restore();
	        }
	        //--------------------------Tutorial text------------------------------------------//
	        if(!gameState.isLightMode() && gameState.getLevelNumber() == 2 && !gameState.isMenuOpen()){
		        TextPaint paint = new TextPaint();
		        paint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
		        paint.setFakeBoldText(true);
		        paint.setTextSize(tutorialTextSize);
		        paint.setColor(accentColorDark);
		        StaticLayout layout = new StaticLayout(getContext().getString(R.string.level2LightTutorialWinningString), paint, canvas.getWidth(),
				                                              Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		        canvas.save();
		        canvas.translate(0, canvas.getHeight() / 4);
		        layout.draw(canvas);
		        canvas.restore();
	        }
        } else if (transitioning) {
			// Reveal of the next board: the new board is painted in full first, then everything
			// outside the ripple circle is painted over with the previous background and the old
			// accent tiles, so the new board shows only inside the growing circle.
			canvas.drawColor(backgroundColor);
			drawBoard(canvas);
			if(gameState.canShowDarkModeBanner()) {
				menuIconBadged.draw(canvas);
			}
			else {
				menuIcon.draw(canvas);
			}
			canvas.save();
			canvas.clipPath(ripplePath, Region.Op.DIFFERENCE);
			canvas.drawColor(previousBackgroundColor);
			for (int i = 0; i < rippleNodes.size(); i++) {
				Node node = rippleNodes.get(i);
				node.draw(canvas, previousAccentLight, previousAccentDark);
			}
			if (!capturingScreenshot) {
				screenshotIcon.draw(canvas);
				canvas.drawText(levelLabel, getWidth() / 2, levelMarginTop + screenshotLevelTextSize / 2, textPaint);
			}
			canvas.restore();
		} else if (!levelShown) {
			// Playing state: only the board and the menu icon, with the badged icon when the
			// presenter allows the dark-mode banner.
			drawBoard(canvas);
			if(gameState.canShowDarkModeBanner()) {
				menuIconBadged.draw(canvas);
			}
			else {
				menuIcon.draw(canvas);
			}
		} else {
			// Completion ripple: the accent tiles fill the screen, and the old board is painted
			// again outside the circle. The finished look thus grows outward from the tap that
			// solved the level.
			canvas.drawColor(textColorLight);
			for (int i = 0; i < rippleNodes.size(); i++) {
				Node node = rippleNodes.get(i);
				node.draw(canvas, accentColorLight, accentColorDark);
			}
			if (!capturingScreenshot) {
				screenshotIcon.draw(canvas);
				canvas.drawText(levelLabel, getWidth() / 2, levelMarginTop + screenshotLevelTextSize / 2, textPaint);
			}
			canvas.save();
			canvas.clipPath(ripplePath, Region.Op.DIFFERENCE);
			canvas.drawColor(backgroundColor);
			drawBoard(canvas);
			canvas.restore();
		}
		// The menu overlay shows the mode icon, the level number and the previous and next arrows;
		// it is also drawn while the fade runs, so that it can fade out.
		if (gameState.isMenuOpen() || (fadeAnimator != null && fadeAnimator.isRunning())) {
			// The arrows sit gap / 2 either side of centre, where gap is half the bottom margin
			// plus the width of "#99999". Example: margin 96 and text width 120 give gap 168, so
			// the arrows stop 84 px from centre.
			float circleDiameter = optionsCircleMarginBottom / 2;
			float levelTextLength = levelPaint.measureText("#99999");
			float gap = circleDiameter + levelTextLength;
			int circleCenterY;
			int darkModeTextY;
			// The level text sits half the parent's light or dark bounds below the mode icon's top
			// in light mode, or above its bottom in dark mode; the arrows are then raised by a
			// third of the text size so they line up with the digits.
			if (gameState.isLightMode()){
				darkModeTextY = modeIcon.getBounds().top + ((GameCoreLayout) getParent()).lightBounds.height() / 2;
				circleCenterY = darkModeTextY + optionsLevelTextSize / 4 * 3 - optionsCircleMarginBottom / 4;
			} else {
				darkModeTextY = modeIcon.getBounds().bottom - ((GameCoreLayout) getParent()).darkBounds.height() / 2;
				circleCenterY = darkModeTextY + optionsCircleMarginBottom / 2;
			}

			previousButtonBounds.set((int) (getWidth() / 2 - gap / 2 - navigatePreviousIcon.getIntrinsicWidth()),
					circleCenterY - navigatePreviousIcon.getIntrinsicHeight() / 2 - optionsLevelTextSize / 3, (int) (getWidth() / 2 - gap / 2),
					navigatePreviousIcon.getIntrinsicHeight() / 2 + circleCenterY - optionsLevelTextSize / 3);
			navigatePreviousIcon.setBounds(previousButtonBounds);

			nextButtonBounds.set((int) (getWidth() / 2 + gap / 2), circleCenterY - navigateNextIcon.getIntrinsicHeight() / 2 - optionsLevelTextSize / 3,
					(int) (gap / 2 + getWidth() / 2 + navigateNextIcon.getIntrinsicWidth()), navigateNextIcon.getIntrinsicHeight() / 2 + circleCenterY - optionsLevelTextSize / 3);
			navigateNextIcon.setBounds(nextButtonBounds);
			modeIcon.draw(canvas);
			canvas.drawText("#" + gameState.getLevelNumber(), getWidth() / 2, circleCenterY, levelPaint);
			if (fadeAnimator == null || !fadeAnimator.isRunning()) {
				// Once no fade is running, arrow alpha shows whether the presenter has a level in
				// that direction: 255 when it does, 80 when it does not.
				navigatePreviousIcon.setAlpha(gameState.hasPreviousLevel() ? 255 : 80);
				navigateNextIcon.setAlpha(gameState.hasNextLevel() ? 255 : 80);

                // The home button bounds are recomputed on every overlay draw, 50 px in from the
                // left edge; isOnHomeButton tests these bounds.
                homeButtonBounds.set(50,getHeight() / 4 +
						getHeight() / ((int)getResources().getDimension(R.dimen.options_view_height_ratio)) / 4 + 50, (int)getResources().getDimension(R.dimen.options_buttons_width_and_height_size) + 50,
						getHeight() / 4 + getHeight() / ((int)getResources().getDimension(R.dimen.options_view_height_ratio)) / 4 +
								50 + (int)getResources().getDimension(R.dimen.options_buttons_width_and_height_size));

				homeIcon.setBounds(homeButtonBounds);

                // Saturation 0.1 and value 0.95 keep only the hue of the blended light and dark
                // base colour from updateColors, giving a pale tint of it.
                int lightColor = Color.HSVToColor(new float[]{accentHsv[0], 0.1f, 0.95f});

				ColorFilters.setDrawableTint(homeIcon, lightColor);

				strokePaint.setColor(Color.HSVToColor(new float[]{accentHsv[0], 0.1f, 0.95f}));
				fillPaint.setColor(blendedColor);

				// The home button is never drawn.
                if(gameState.isLightMode() && false){
					canvas.drawCircle(homeIcon.getBounds().centerX(), homeIcon.getBounds().centerY(), homeButtonBounds.height() / 2, fillPaint);
					canvas.drawCircle(homeIcon.getBounds().centerX(), homeIcon.getBounds().centerY(), homeButtonBounds.height() / 2, strokePaint);
					homeIcon.draw(canvas);
				}
			}
			navigatePreviousIcon.draw(canvas);
			navigateNextIcon.draw(canvas);
		}
	}


	/**
	 * Draws the upsell card above the menu icon: a white speech-bubble shape with an accent
	 * outline, holding the title, the wrapped description, the image on the left and a rounded
	 * button. infoRect is replaced on each call and is the tap area onTouchEvent checks.
	 */
	private void drawLevelInfo(Canvas canvas){

			// The card spans the width inset by width / 16 on each side, from height / 5 to height
			// / 18 above the menu icon's top. Example: width 1080 gives left 67 and right 1013.
			infoRect = new Rect((int) (getWidth() / 16), (int) (menuIcon.getBounds().top - getHeight() / 5), (int) (getWidth() - getWidth() / 16), (int) (menuIcon.getBounds().top - getHeight() / 18));

			Paint paint = new Paint();
			Paint outlinePaint = new Paint();
			Paint buttonRectPaint = new Paint();

			TextPaint titlePaint = new TextPaint();
			titlePaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
			titlePaint.setFakeBoldText(true);
			titlePaint.setTextSize(ScreenMetrics.dpToPx(getContext(), 18));
			titlePaint.setColor(accentColorDark);


			// The bottom edge is broken by a tail: from width − width / 8 down to a tip at the
			// card's right edge, height / 22 below the menu icon's top, and back to width − width
			// / 4. With width 1080, the tail's base runs from 945 to 810.
			Path infoRectPath = new Path();
			infoRectPath.moveTo(infoRect.left, infoRect.top);
			infoRectPath.lineTo(infoRect.right, infoRect.top);
			infoRectPath.lineTo(infoRect.right, infoRect.bottom);
			infoRectPath.lineTo(getWidth() - getWidth() / 8, infoRect.bottom);
			infoRectPath.lineTo(infoRect.right, menuIcon.getBounds().top + getHeight() / 22);
			infoRectPath.lineTo(getWidth() - getWidth() / 4, infoRect.bottom);
			infoRectPath.lineTo(infoRect.left, infoRect.bottom);
			infoRectPath.close();

			outlinePaint.setColor(accentColorLight);
			outlinePaint.setStrokeWidth(10f);
			outlinePaint.setStyle(Paint.Style.STROKE);

			// The 10 px outline is stroked first and then covered by the white fill, which hides
			// the inner half of the stroke; only 5 px stays visible outside the shape.
			canvas.drawPath(infoRectPath, outlinePaint);

			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(infoRectPath, paint);

			// Title and description both start at a quarter of the card's width, which leaves the
			// left quarter for the image.
			canvas.drawText(levelInfo.getTitle(), infoRect.left + infoRect.width() / 4, infoRect.top + infoRect.height() / 4, titlePaint);

			titlePaint.setTextSize(ScreenMetrics.dpToPx(getContext(), 16));

			// The description wraps to three quarters of the card's width less a sixteenth.
			// Example: a card 946 px wide wraps at 709 − 59 = 650 px.
			StaticLayout infoLayout = new StaticLayout(levelInfo.getDescription(), titlePaint,
					(int) (3 * infoRect.width() / 4 - infoRect.width() / 16), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

			canvas.save();
			canvas.translate(infoRect.left + infoRect.width() / 4, infoRect.top + infoRect.height() / 4 + infoRect.height() / 16);
			infoLayout.draw(canvas);
			canvas.restore();

			// Edge of the square image. Example: left 67 and width 946 give 67 + 236 − 67 − 20 =
			// 216 px, centred vertically and inset 10 px from the card's left edge.
			int drawableWidth = infoRect.left + infoRect.width() / 4 - infoRect.width() / 14 - 20;

			if (levelImage != null) {
				levelImage.setBounds((infoRect.left + 10), (infoRect.top + (infoRect.height() - drawableWidth) / 2), (infoRect.left + 10 + drawableWidth), infoRect.bottom - (infoRect.height() - drawableWidth) / 2);
				levelImage.draw(canvas);
			}

			buttonRectPaint.setStyle(Paint.Style.FILL);
			buttonRectPaint.setColor(textColorLight);

			// The button takes the right half of the card's bottom band, a sixteenth in from the
			// right and bottom edges.
			Rect buttonRect = new Rect(infoRect.right - infoRect.width() / 2, infoRect.bottom - infoRect.height() / 4 - infoRect.height() / 16, infoRect.right - infoRect.width() / 16, infoRect.bottom - infoRect.height() / 16);
			Path buttonPath = new Path();
			// Straight edges joined by 90° arcs in 40 px boxes give the button corners of radius
			// 20 px.
			buttonPath.moveTo(buttonRect.left + 20, buttonRect.top);
			buttonPath.lineTo(buttonRect.right - 20, buttonRect.top);
			buttonPath.arcTo(new RectF(buttonRect.right - 40, buttonRect.top, buttonRect.right, buttonRect.top + 40), 270f, 90f);
			buttonPath.lineTo(buttonRect.right, buttonRect.bottom - 20);
			buttonPath.arcTo(new RectF(buttonRect.right - 40, buttonRect.bottom - 40, buttonRect.right, buttonRect.bottom), 0f, 90f);
			buttonPath.lineTo(buttonRect.left, buttonRect.bottom);
			buttonPath.arcTo(new RectF(buttonRect.left, buttonRect.bottom - 40, buttonRect.left + 40, buttonRect.bottom), 90f, 90f);
			buttonPath.lineTo(buttonRect.left, buttonRect.top);
			buttonPath.arcTo(new RectF(buttonRect.left, buttonRect.top, buttonRect.left + 40, 40 + buttonRect.top), 180f, 90f);
			buttonPath.close();

			canvas.drawPath(buttonPath, buttonRectPaint);

			TextPaint playNowTextPaint = new TextPaint();
			playNowTextPaint.setColor(accentColorLight);
			playNowTextPaint.setTextSize(ScreenMetrics.dpToPx(getContext(), 16));
			// The label is centred in a layout half the button's width wide, and the translate
			// below places that layout inside the button.
			StaticLayout playNowLayout = new StaticLayout("PLAY NOW", playNowTextPaint,
					(int) ((infoRect.right - infoRect.width() / 16 - (infoRect.right - infoRect.width() / 2)) / 2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

			canvas.save();
			canvas.translate(infoRect.right - infoRect.width() / 16 - infoRect.width() / 24 - (infoRect.right - infoRect.width() / 2) / 2, infoRect.bottom - infoRect.height() / 12 - infoRect.height() / 8 - infoRect.height() / 16);
			playNowLayout.draw(canvas);
			canvas.restore();

	}

	/**
	 * Draws either the dark-mode unlock screen (lock icon, price outline and price text) or the
	 * playing tiles in tile colours, plus the tutorial text for the first levels while the level
	 * is unsolved.
	 */
	private void drawBoard(Canvas canvas) {
		if (showingDarkModeUnlock) {
			layoutDarkModeViews();

			darkModeUnlockIcon.draw(canvas);
			priceOutlineIcon.draw(canvas);
			Rect upperOutlineBounds = priceOutlineIcon.getBounds();
			// The price can still be unset when this is drawn, before setDarkModePrice has been
			// called; the infinity sign fills in until then.
			if (darkModePrice == null) {
				darkModePrice = "\u221E";
			}
			// The price baseline sits half the text size plus 1dp above the outline's bottom edge.
			canvas.drawText(darkModePrice, upperOutlineBounds.centerX(),
			                upperOutlineBounds.bottom - pricePaint.getTextSize() / 2f - ScreenMetrics.dpToPx(getContext(), 1),
			                pricePaint);
		} else {
			// Tiles take their fade-in progress from Node.fraction, which showLevel either
			// animates from 0 to 1 or sets straight to 1.
			for (int i = 0; i < nodes.size(); i++) {
				nodes.get(i).draw(canvas, tileColorLight, tileColorDark);
			}
			//--------------------------Tutorial text------------------------------------------//
			if(gameState.isLightMode() && gameState.getLevelNumber() == 1 && !gameState.isLevelComplete() && !gameState.isMenuOpen()){
				// Tutorial text for light levels 1 and 2 and dark level 1 is drawn a quarter of
				// the way down the board; it disappears once the presenter reports the level
				// complete or the menu opens.
				TextPaint paint = new TextPaint();
				paint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
				paint.setFakeBoldText(true);
				paint.setTextSize(tutorialTextSize);
				paint.setColor(tileColorDark);
				StaticLayout layout = new StaticLayout(getContext().getString(R.string.level1LightTutorialString), paint, canvas.getWidth(),
						                                      Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
				canvas.save();
				canvas.translate(0, canvas.getHeight() / 4);
				layout.draw(canvas);
				canvas.restore();
			}
			//--------------------------Tutorial text------------------------------------------//
			if(gameState.isLightMode() && gameState.getLevelNumber() == 2 && !gameState.isLevelComplete() && !gameState.isMenuOpen()){
				TextPaint paint = new TextPaint();
				paint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
				paint.setFakeBoldText(true);
				paint.setTextSize(tutorialTextSize);
				paint.setColor(tileColorDark);
				StaticLayout layout = new StaticLayout(getContext().getString(R.string.level2LightTutorialString), paint, canvas.getWidth(),
						                                      Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
				canvas.save();
				canvas.translate(0, canvas.getHeight() / 4);
				layout.draw(canvas);
				canvas.restore();
			}
			//--------------------------Tutorial text------------------------------------------//
			if(!gameState.isLightMode() && gameState.getLevelNumber() == 1 && !gameState.isLevelComplete() && !gameState.isMenuOpen()){
				TextPaint paint = new TextPaint();
				paint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
				paint.setFakeBoldText(true);
				paint.setTextSize(tutorialTextSize);
				paint.setColor(tileColorLight);
				StaticLayout layout = new StaticLayout(getContext().getString(R.string.level1DarkTutorialString), paint, canvas.getWidth(),
				                                              Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
				canvas.save();
				canvas.translate(0, canvas.getHeight() / 4);
				layout.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * Bounds are set only while empty, which means once per drawable: showLevel loads fresh
	 * drawables for each unlock screen, and those get laid out on their first draw.
	 */
	private void layoutDarkModeViews() {
		if (darkModeUnlockIcon != null && darkModeUnlockIcon.getBounds().isEmpty()) {
			darkModeUnlockIcon.setBounds(getWidth() / 2 - darkModeUnlockIcon.getIntrinsicWidth() / 2, getHeight() / 2 - darkModeUnlockIcon.getIntrinsicHeight() + lockMargin,
			                             getWidth() / 2 + darkModeUnlockIcon.getIntrinsicWidth() / 2, getHeight() / 2 + lockMargin);
		}
		if (priceOutlineIcon != null && priceOutlineIcon.getBounds().isEmpty()) {
			priceOutlineIcon.setBounds(getWidth() / 2 - priceOutlineIcon.getIntrinsicWidth() / 2, getHeight() / 2 + priceOutlineIcon.getIntrinsicHeight() + lockMargin,
			                           getWidth() / 2 + priceOutlineIcon.getIntrinsicWidth() / 2, getHeight() / 2 + priceOutlineIcon.getIntrinsicHeight() * 2 + lockMargin);
			// A copy of the outline bounds becomes the price tap area; the lock icon sits above
			// centre, and the outline sits one intrinsic height below it.
			darkPriceBounds.set(priceOutlineIcon.copyBounds());
		}
	}

	/**
	 * A null or empty price shows the infinity sign instead of a blank.
	 */
	public void setDarkModePrice(String price) {
		if (price == null || price.length() == 0) {
			darkModePrice = "\u221E";
		} else {
			darkModePrice = price;
		}
		invalidate();
	}

	/**
	 * Builds the board for the presenter's current level and shows it. The async flag is stored as
	 * showingDarkModeUnlock and picks the unlock screen in place of tiles. With transition set,
	 * the board appears through a reveal: a ripple from the last touch when centeredWithRipple is
	 * set, otherwise a background colour cross-fade. Without transition, everything is set at
	 * once.
	 */
	public void showLevel(int newColor, boolean transition, boolean centeredWithRipple, boolean async) {
		showingDarkModeUnlock = async;
		// Renderers are made once, on the first call, and chosen by mode; a view's mode never
		// changes, so they stay valid, and the centre renderer is the same in both modes.
		if (singleTile == null) {
			singleTile = gameState.isLightMode() ? new OvalAndStem() : new TopOnlyShapeRenderer();
			lineTile = gameState.isLightMode() ? new VerticalLine() : new TopBottomShapeRenderer();
			cornerTile = gameState.isLightMode() ? new ArcRenderer() : new TopRightShapeRenderer();
			tripleTile = gameState.isLightMode() ? new TwoArcs() : new TopRightLeftShapeRenderer();
			crossTile = gameState.isLightMode() ? new FourArcRing() : new AllSidesShapeRenderer();
			eyeTile = gameState.isLightMode() ? new ArcWaveLines() : new OvalAndStem();
			centerTile = new DashedRect();
		}
		// The tile size must be known before the renderers are resized and the grid offsets are
		// worked out below; applyHue then saves the old colours for the reveal before it sets the
		// new ones.
		updateLayout();
		applyHue(newColor);
		// The unlock drawables are loaded fresh each time, so layoutDarkModeViews positions them
		// on the first draw; with the menu open they start faded, as setControlsVisible would
		// leave them.
		if (async) {
			darkModeUnlockIcon = ContextCompat.getDrawable(getContext(), R.drawable.dark_mode_unlock);
			priceOutlineIcon = ContextCompat.getDrawable(getContext(), R.drawable.price_outline);
			pricePaint.setColor(tileColorLight);
			ColorFilters.setDrawableTint(darkModeUnlockIcon, tileColorLight);
			ColorFilters.setDrawableTint(priceOutlineIcon, tileColorLight);
			if (gameState.isMenuOpen()) {
				darkModeUnlockIcon.setAlpha(30);
				priceOutlineIcon.setAlpha(0);
				pricePaint.setAlpha(0);
			}
			gameState.updateDarkModePrice();
		}
		else {
			darkModeUnlockIcon = null;
			priceOutlineIcon = null;
		}
		// The menu icons start hidden; the reveal animators raise them to alpha 125, and the path
		// without transition sets 125 directly.
		ColorFilters.setDrawableTint(menuIcon, gameState.isLightMode() ? tileColorDark : tileColorLight);
		ColorFilters.setDrawableTint(menuIconBadged, gameState.isLightMode() ? tileColorDark : tileColorLight);
		menuIcon.setAlpha(0);
		menuIconBadged.setAlpha(0);
		// Renderers are first resized with true. If any throws IllegalStateException, all of them
		// are resized again with false.
		try {
			singleTile.resize(tileSize, true);
			lineTile.resize(tileSize, true);
			cornerTile.resize(tileSize, true);
			cornerTile.resize(tileSize, true);
			tripleTile.resize(tileSize, true);
			crossTile.resize(tileSize, true);
			eyeTile.resize(tileSize, true);
			centerTile.resize(tileSize, true);
		} catch(IllegalStateException e) {
			singleTile.resize(tileSize, false);
			lineTile.resize(tileSize, false);
			cornerTile.resize(tileSize, false);
			cornerTile.resize(tileSize, false);
			tripleTile.resize(tileSize, false);
			crossTile.resize(tileSize, false);
			eyeTile.resize(tileSize, false);
			centerTile.resize(tileSize, false);
		}
		// Rows run along x and columns along y. Example: width 1080 with 6 rows of 164 px gives
		// offset 540 − 492 = 48.
		gridOffsetX = viewWidth / 2 - gameState.getRows() * tileSize / 2;
		// gridPaddingY is taken off the height before centring, which moves the grid up by half of
		// that padding.
		gridOffsetY = (viewHeight - gridPaddingY) / 2 - gameState.getColumns() * tileSize / 2;
		nodes.clear();

		for (int x = 0; x < gameState.getRows(); x++) {
			for (int y = 0; y < gameState.getColumns(); y++) {
				Node node = createTileNode(x, y, tileColorLight, tileColorDark, false);
				node.alpha = 255;
				nodes.add(node);
			}
		}
		// Light level 1, while unsolved, gets two unrotated centre tiles at cells (0,0) and (2,1),
		// drawn on top of the grid tiles.
		if(gameState.isLightMode() && gameState.getLevelNumber() == 1 && !gameState.isLevelComplete()){
			Node node = createCenterNode(0, 0, tileColorLight, tileColorDark, false);
			node.alpha = 255;
			nodes.add(node);
			Node node2 = createCenterNode(2, 1, tileColorLight, tileColorDark, false);
			node2.alpha =255;
			nodes.add(node2);

		}
		// Pointers from the previous board are forgotten, so the first touch on the new board
		// counts as new.
		activePointerIds.clear();

		if (transition) {
			List<Animator> animators = new ArrayList<>();
			final ValueAnimator circularRevealAnimator = new ValueAnimator();
			// The ripple reveal grows from the last touch, which is the tap on the finished
			// screen.
			if (centeredWithRipple) {
				ColorFilters.setDrawableTint(modeIcon, gameState.isLightMode() ? tileColorDark : tileColorLight);
				ColorFilters.setDrawableTint(navigatePreviousIcon, gameState.isLightMode() ? tileColorDark : tileColorLight);
				ColorFilters.setDrawableTint(navigateNextIcon, gameState.isLightMode() ? tileColorDark : tileColorLight);
				final int x = touchX;
				final int y = touchY;
				circularRevealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					boolean trigger = false;

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The menu icons fade in with the ripple, up to alpha 125 at the end.
						menuIcon.setAlpha((int) (125f * animation.getAnimatedFraction()));
						menuIconBadged.setAlpha((int) (125f * animation.getAnimatedFraction()));
						ripplePath.rewind();
						// The radius runs from 0 up to the view's diagonal, so the circle covers
						// the whole view from any touch point. Example: 1080×1920 gives about 2202
						// px.
						ripplePath.addCircle(x, y, (Integer) animation.getAnimatedValue(), Path.Direction.CW);
						invalidate();
						// At 40% of the ripple, the sound plays and the tile fade-ins start. The
						// trigger flag makes this happen once, though the listener runs on every
						// frame.
						if (!trigger && animation.getAnimatedFraction() > 0.4) {
							soundPlayer.playNewLevel();
							for (int i = 0; i < animators.size(); i++) {
								animators.get(i).start();
							}
							trigger = true;
						}
					}
				});
				circularRevealAnimator.setIntValues(0, (int) Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2)));
				circularRevealAnimator.setInterpolator(GameCoreLayout.decelerateInterpolator);
				circularRevealAnimator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation) {
						inputEnabled = false;
						// clipPath needs a software layer before API 18, the level
						// isHardwareLayerSupported checks.
						if (!isHardwareLayerSupported()) {
							setLayerType(LAYER_TYPE_SOFTWARE, null);
						}
						// The ripple tiles are dropped before their cached bitmaps are recycled,
						// so no node is left drawing a recycled bitmap; outside the circle, only
						// the previous background shows from now on.
						rippleNodes.clear();
						for (Bitmap b : tileBitmapCache.values()) {
							if (!b.isRecycled()) {
								b.recycle();
							}
						}
						tileBitmapCache.clear();
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Ending the reveal clears transitioning, so draw() falls back to the
						// playing state, and the view background becomes the new colour.
						if (!isHardwareLayerSupported()) {
							setLayerType(LAYER_TYPE_HARDWARE, null);
						}
						transitioning = false;
						inputEnabled = true;
						animationDone = true;
						setBackgroundColor(backgroundColor);
					}
				});
			} else {
				// Without a ripple, the mode icon, the arrows and the level text fade over 1000 ms
				// from the old tile colour to the new one, through the shared ARGB evaluator.
				final ValueAnimator alphaNodeTransitionAnimator = new ValueAnimator();
				alphaNodeTransitionAnimator.setObjectValues(gameState.isLightMode() ? previousTileDark : previousTileLight,
				                                            gameState.isLightMode() ? tileColorDark : tileColorLight);
				alphaNodeTransitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int tileLightColor = (int) animation.getAnimatedValue();
						ColorFilters.setDrawableTint(modeIcon, tileLightColor);
						ColorFilters.setDrawableTint(navigatePreviousIcon, tileLightColor);
						ColorFilters.setDrawableTint(navigateNextIcon, tileLightColor);
						levelPaint.setColor(tileLightColor);
					}
				});
				alphaNodeTransitionAnimator.setEvaluator(argbEvaluator);
				alphaNodeTransitionAnimator.setDuration(1000);
				// The view background cross-fades from previousBackgroundColor to the new
				// background, and input stays off on every frame until the end.
				circularRevealAnimator.setObjectValues(previousBackgroundColor, backgroundColor);
				circularRevealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						inputEnabled = false;
						setBackgroundColor((Integer) animation.getAnimatedValue());
						menuIcon.setAlpha((int) (125f * animation.getAnimatedFraction()));
						menuIconBadged.setAlpha((int) (125f * animation.getAnimatedFraction()));
					}
				});
				circularRevealAnimator.setEvaluator(argbEvaluator);

				circularRevealAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						alphaNodeTransitionAnimator.start();
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						inputEnabled = true;
						animationDone = true;
						rippleNodes.clear();
						transitioning = false;
						// In this path the tiles fade in only after the colour cross-fade has
						// finished.
						for (Animator anim : animators) {
							anim.start();
						}
					}
				});
			}
			circularRevealAnimator.setDuration(1000);
			// The random delay range grows with tile count. Example: 24 tiles give 24 × 1250 / 104
			// = 288 with integer division, so each delay falls in 0 to 1037 ms.
			int spreadDelay = nodes.size() * 1250 / 104;
			for (int i = 0; i < nodes.size(); i++) {
				// The "fraction" property maps to Node.setFraction by reflection, so each tile
				// repaints its own rect as it fades in.
				ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(nodes.get(i), "fraction", 0f, 1f).setDuration(400);
				alphaAnim.setStartDelay(random.nextInt(spreadDelay + 750));
				alphaAnim.setInterpolator(GameCoreLayout.decelerateInterpolator);
				animators.add(alphaAnim);
			}
			inputEnabled = false;
			// Input is off from here, and the reveal is handed to ScreenMetrics.runAfterLayout,
			// with a layout requested right after.
			ScreenMetrics.runAfterLayout(this, new Runnable() {
				@Override
				public void run() {
					circularRevealAnimator.start();
				}
			});
			requestLayout();
		} else {
			// Without transition, colours, icon alphas and input are set at once, and every tile
			// is drawn complete.
			ColorFilters.setDrawableTint(modeIcon, gameState.isLightMode() ? tileColorDark : tileColorLight);
			ColorFilters.setDrawableTint(navigatePreviousIcon, gameState.isLightMode() ? tileColorDark : tileColorLight);
			ColorFilters.setDrawableTint(navigateNextIcon, gameState.isLightMode() ? tileColorDark : tileColorLight);
			setBackgroundColor(backgroundColor);
			menuIcon.setAlpha(125);
			menuIconBadged.setAlpha(125);
			inputEnabled = true;
			for (Node node : nodes) {
				node.fraction = 1f;
			}
		}
	}
	/**
	 * Picks the largest even tile size that fits rows across the padded width and columns down the
	 * padded height, capped at the tile_size dimension. When cells would be shorter than that cap,
	 * some vertical padding is given back to the grid.
	 */
	private void updateLayout() {
		int layoutPaddingLeftRight = getResources().getDimensionPixelSize(R.dimen.scene_padding_left_right);
		int layoutPaddingTopBottom = getResources().getDimensionPixelSize(R.dimen.scene_padding_top_bot);
		int tileSizePerfectMatch = getResources().getDimensionPixelSize(R.dimen.tile_size);
		// Integer division is done before the float conversion; Math.max(1, …) keeps an empty grid
		// from dividing by zero.
		float desiredWidth = (viewWidth - layoutPaddingLeftRight * 2) / Math.max(1, gameState.getRows());
		float desiredHeight = (viewHeight - layoutPaddingTopBottom * 2) / Math.max(1, gameState.getColumns());
		// When short, the grid gets back up to the missing height, limited by the room left above
		// the minimum top padding. The amount is spread over the columns and stored as
		// gridPaddingY.
		if (desiredHeight < tileSizePerfectMatch) {
			int minLayoutPadding = getResources().getDimensionPixelSize(R.dimen.scene_padding_top_min);
			float availableSpace = viewHeight - minLayoutPadding - layoutPaddingTopBottom;
			float missingSize = (tileSizePerfectMatch - desiredHeight) * gameState.getColumns();
			gridPaddingY = Math.min(availableSpace - gameState.getColumns() * desiredHeight, missingSize);
			desiredHeight += gridPaddingY / gameState.getColumns();
		} else {
			gridPaddingY = 0;
		}
		// Halving, flooring and doubling round down to an even size. Example: 165 becomes 164, and
		// 164 stays 164.
		tileSize = (int)Math.min(tileSizePerfectMatch, Math.floor(Math.min(desiredHeight, desiredWidth) / 2) * 2);
	}

	/**
	 * Saves the current colours as the previous ones, used by the reveal, and then builds the new
	 * palette from the hue with fixed saturation and value pairs. The light and dark modes use the
	 * same pairs in swapped roles.
	 */
	public void applyHue(int newColor) {
		// The view has no background before the first setBackgroundColor, so on the first call
		// nothing is saved and previousBackgroundColor stays -1.
		if (getBackground() != null) {
			previousBackgroundColor = ((ColorDrawable) getBackground()).getColor();
			previousAccentDark = accentColorDark;
			previousAccentLight = accentColorLight;
			previousTileDark = tileColorDark;
			previousTileLight = tileColorLight;
		}
		// In light mode the background and the light tile colour are the same pale shade, so a
		// tile's light parts blend into the board.
		if (gameState.isLightMode()) {
			backgroundColor = Color.HSVToColor(new float[] { newColor, 0.1f, 0.91f });
			tileColorLight = Color.HSVToColor(new float[] { newColor, 0.1f, 0.91f });
			tileColorDark = Color.HSVToColor(new float[] { newColor, 0.42f, 0.58f });
			textColorLight = Color.HSVToColor(new float[] { newColor, 0.92f, 0.2f });
			accentColorLight = Color.HSVToColor(new float[]{newColor, 0.85f, 0.97f});
 			accentColorDark = Color.HSVToColor(new float[]{newColor, 0.92f, 0.2f});
            levelPaint.setColor(tileColorDark);
		} else {
			backgroundColor = Color.HSVToColor(new float[] { newColor, 0.92f, 0.2f });
			tileColorLight = Color.HSVToColor(new float[] { newColor, 0.85f, 0.97f });
			tileColorDark = Color.HSVToColor(new float[]{newColor, 0.92f, 0.2f});
			textColorLight = Color.HSVToColor(new float[] { newColor, 0.1f, 0.91f });
 			accentColorDark = Color.HSVToColor(new float[]{newColor, 0.42f, 0.58f});
 			accentColorLight = Color.HSVToColor(new float[] { newColor, 0.1f, 0.91f });
			levelPaint.setColor(tileColorLight);
		}
	}

	/**
	 * Mixes the light-mode and dark-mode base colours, each built from the hue LevelManager stores
	 * for that mode, and keeps the result's HSV. Its hue tints the home icon and outline in the
	 * menu overlay, and blendedColor fills the home circle.
	 */
	public void updateColors() {
		lightBaseColor = Color.HSVToColor(new float[]{LevelManager.getInstance(getContext()).getHue(GameMode.LIGHT), 0.1f, 0.91f});
		darkBaseColor = Color.HSVToColor(new float[]{LevelManager.getInstance(getContext()).getHue(GameMode.DARK), 0.92f, 0.2f});
		blendedColor = ColorMixer.mixColors(lightBaseColor, darkBaseColor);

		accentHsv = new float[3];
		Color.RGBToHSV(Color.red(blendedColor), Color.green(blendedColor), Color.blue(blendedColor), accentHsv);
	}

	/**
	 * Starts the completion ripple for the given level: input goes off, accent-coloured tiles are
	 * built and a circle grows from the last touch. At the end, an ad or the upsell card may show
	 * before enterGameMode switches to the finished screen.
	 */
	public void showLevelNumber(int level) {
		inputEnabled = false;
		levelShown = true;
		int textColor = gameState.isLightMode() ? accentColorLight : accentColorDark;
		levelLabel = "#" + level;
		textPaint.setColor(textColor);
		ColorFilters.setDrawableTint(screenshotIcon, textColor);
		// These tiles are built with loadBitmap set, so each one draws a cached bitmap per shape
		// and not its renderer.
		for (int x = 0; x < gameState.getRows(); x++) {
			for (int y = 0; y < gameState.getColumns(); y++) {
				Node node = createTileNode(x, y, accentColorLight, accentColorDark, true);
				node.fraction = 1f;
				node.alpha = 255;
				rippleNodes.add(node);
			}
		}
		final int x = touchX;
		final int y = touchY;
		ValueAnimator animator = new ValueAnimator();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ripplePath.rewind();
				ripplePath.addCircle(x, y, (Integer) animation.getAnimatedValue(), Path.Direction.CW);
				invalidate();
			}
		});
		animator.setDuration(1000);
		// The circle grows to the view's diagonal over 1000 ms, as in showLevel, so that it covers
		// the screen from any touch point.
		animator.setIntValues(0, (int) Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2)));
		animator.setInterpolator(GameCoreLayout.decelerateInterpolator);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (!isHardwareLayerSupported()) {
					setLayerType(LAYER_TYPE_SOFTWARE, null);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// When LevelManager decides an ad is due for this mode, an interstitial (ad type
				// 1) is shown if one is loaded. The upsell card is only considered when no ad is
				// due.
				if(LevelManager.getInstance(getContext())
	                                 .shouldShowAd((GameActivity)getContext(), gameState.isLightMode() ? GameMode.LIGHT : GameMode.DARK, false)) {
					
					if (Appodeal.isLoaded(1)) {
						Appodeal.show(GameActivity.currentActivity, 1);
					}
				}
				else if(sessionCount >= 4 && !AppPreferences.getInstance(getContext()).isRemoveAdsPurchased()) {
					// After four level starts, players without ad removal see the card, once
					// levelInfo is valid and its image has loaded (see draw()).
					showUpsell = true;
					invalidate();
				}
				// Runs after the ad branch in every case, so the finished screen takes over and
				// input returns even while an ad is on top.
				enterGameMode();
			}
		});
		animator.start();
		soundPlayer.playShift();
	}

	/**
	 * Switches to the finished screen: input on, hardware layer restored before API 18, and
	 * textColorLight as the view background.
	 */
	private void enterGameMode() {
		inputEnabled = true;
		if (!isHardwareLayerSupported()) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		}
		gameActive = true;
		setBackgroundColor(textColorLight);
		// The playing tiles are dropped; only the ripple tiles draw from now on.
		nodes.clear();
		invalidate();
	}

	/**
	 * Fades the menu controls and the board against each other. Showing the controls brings the
	 * mode icon, level text and arrows up to full and dims the board and lock icon to 30. Hiding
	 * reverses this. Any fade still running is ended first, so only one runs.
	 */
	public void setControlsVisible(final boolean visible, boolean transition) {
		if (transition) {
			if (fadeAnimator != null) {
				fadeAnimator.end();
			}
			// With visible set, the animated value falls from 255 to 30; it drives the board's
			// shared alpha and the lock icon, so they dim as the controls appear.
			final int startAlpha = visible ? 255 : 30;
			final int endAlpha = !visible ? 255 : 30;
			fadeAnimator = new ValueAnimator();
			fadeAnimator.setIntValues(startAlpha, endAlpha);
			fadeAnimator.setDuration(400);
			fadeAnimator.setInterpolator(GameCoreLayout.decelerateInterpolator);
			fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The controls follow the fraction instead of the animated value, so they go
					// from 0 to 255 when shown and from 255 to 0 when hidden.
					int intVal = (int) (animation.getAnimatedFraction() * 255);
					intVal = visible ? intVal : 255 - intVal;

					modeIcon.setAlpha(intVal);
					levelPaint.setAlpha(intVal);

					// Arrows fade toward 255, or toward 80 when the presenter has no level in that
					// direction, matching the alpha draw() sets once the fade is over.
					int maxValue = gameState.hasPreviousLevel() ? 255 : 80;
					int navigationAlpha = (int) (animation.getAnimatedFraction() * maxValue);
					navigatePreviousIcon.setAlpha(visible ? navigationAlpha : maxValue - navigationAlpha);
					maxValue = gameState.hasNextLevel() ? 255 : 80;
					navigationAlpha = (int) (animation.getAnimatedFraction() * maxValue);
					navigateNextIcon.setAlpha(visible ? navigationAlpha : maxValue - navigationAlpha);
					// The price outline fades between 0 and 77 and the price text between 0 and
					// 255, both opposite to the controls.
					int newAlpha = (Integer) animation.getAnimatedValue();
					if (showingDarkModeUnlock) {
						darkModeUnlockIcon.setAlpha(newAlpha);
						int lockNoteValue = (int) (animation.getAnimatedFraction() * 77);
						priceOutlineIcon.setAlpha(visible ? 77 - lockNoteValue : lockNoteValue);
						int lockedValue = (int) (animation.getAnimatedFraction() * 255);
						pricePaint.setAlpha(visible ? 255 - lockedValue : lockedValue);
					}
					// The alpha is static on BaseShapeRenderer, so every tile renderer is dimmed
					// together.
					BaseShapeRenderer.setAlpha(newAlpha);
					invalidate();
				}
			});
			fadeAnimator.start();
		} else {
			// Without transition, the end state of the fade is set directly.
			if (visible) {
				modeIcon.setAlpha(255);
				levelPaint.setAlpha(255);
				navigatePreviousIcon.setAlpha(gameState.hasPreviousLevel() ? 255 : 80);
				navigateNextIcon.setAlpha(gameState.hasNextLevel() ? 255 : 80);

				BaseShapeRenderer.setAlpha(30);
				if (showingDarkModeUnlock) {
					darkModeUnlockIcon.setAlpha(30);
					priceOutlineIcon.setAlpha(0);
					pricePaint.setAlpha(0);
				}
			} else {
				modeIcon.setAlpha(0);
				levelPaint.setAlpha(0);
				BaseShapeRenderer.setAlpha(255);
				if (showingDarkModeUnlock) {
					darkModeUnlockIcon.setAlpha(255);
					priceOutlineIcon.setAlpha(77);
					pricePaint.setAlpha(255);
				}
			}
			invalidate();
		}
	}

	/**
	 * API 18 is the lowest level where the code keeps hardware layers while clipPath draws the
	 * ripple; below it, the ripples switch to a software layer.
	 */
	private boolean isHardwareLayerSupported() {
		return Build.VERSION.SDK_INT >= 18;
	}    
	/**
	 * Builds the node for one grid cell: the renderer for the cell's shape, the cell rect from the
	 * grid offsets, and the rotation from the cell's direction. A shape with no case leaves both
	 * tile and bitmap null, and Node.draw draws nothing for that cell.
	 */
	private Node createTileNode(int gridX, int gridY, int color, int accent, boolean loadBitmap) {
		Node node = new Node();
		Tile.TileShape state = gameState.getCellShape(gridX, gridY);
		switch (state) {
		case SINGLE:
			node.tile = singleTile;
			break;
		case LINE:
			node.tile = lineTile;
			break;
		case CORNER:
			node.tile = cornerTile;
			break;
		case TRIPLE:
			node.tile = tripleTile;
			break;
		case CROSS:
			node.tile = crossTile;
			break;
		case EYE:
			node.tile = eyeTile;
			break;
		}
		if (node.tile != null) {
			// With loadBitmap set, the first bitmap of each shape is copied into the cache and
			// reused for every later tile of that shape, until the next ripple reveal empties the
			// cache. The copy gives the cache its own bitmap, which it can recycle on its own.
			Bitmap bitmap = node.tile.renderBitmap(color, accent, backgroundColor);
			if (loadBitmap) {
				if (tileBitmapCache.containsKey(state)) {
					bitmap = tileBitmapCache.get(state);
				}
				else {
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
					tileBitmapCache.put(state, bitmap);
				}
				node.bitmap = bitmap;
				// Clearing tile makes Node.draw take the bitmap path.
				node.tile = null;
			}
		}
		node.tileSize = tileSize;
		node.rect = new Rect((int) (gridOffsetX + tileSize * gridX),
		                     (int) (gridOffsetY + tileSize * gridY),
		                     (int) (gridOffsetX + tileSize * gridX + tileSize),
		                     (int) (gridOffsetY + tileSize * gridY + tileSize));
		node.rect.set(node.rect);
		// Each direction step is a quarter turn: ordinal 2 gives 180°.
		node.rotation = gameState.getCellDirection(gridX, gridY).ordinal() * 90;
		node.x = gridX;
		node.y = gridY;
		return node;
	}
	// Creates an unrotated node drawn with the center tile.
	private Node createCenterNode(int gridX, int gridY, int color, int accent, boolean loadBitmap) {
		// Its own renderer draws this node every frame; no cached bitmap is used here, and its
		// rotation stays 0 because nothing animates it.
		Node node = new Node();
		node.tile = centerTile;
		if (node.tile != null) {
			node.tile.renderBitmap(color, accent, backgroundColor);
		}
		node.tileSize = tileSize;
		node.rect = new Rect((int) (gridOffsetX + tileSize * gridX),
		                     (int) (gridOffsetY + tileSize * gridY),
		                     (int) (gridOffsetX + tileSize * gridX + tileSize),
		                     (int) (gridOffsetY + tileSize * gridY + tileSize));
		node.rect.set(node.rect);
		node.rotation = 0;
		node.x = gridX;
		node.y = gridY;
		return node;
	}

	/**
	 * One drawable grid cell. It draws through its renderer when it has one, otherwise through a
	 * cached bitmap. The setters are found by name by ObjectAnimator, and each repaints only the
	 * cell's rect.
	 */
	class Node {
		BaseShapeRenderer tile;
		Bitmap bitmap;
		Rect rect;
		float rotation;
		int x, y;
		float fraction;
		int alpha;
		int tileSize;

		private Node() {}

		/**
		 * Rotation is about the cell centre; the renderer path also translates to the cell's
		 * corner, since renderers draw in local coordinates and take fraction as their fade-in
		 * progress.
		 */
		void draw(Canvas canvas, int colorLight, int colorDark) {
			if (tile != null) {
				canvas.save();
				canvas.rotate(rotation, rect.left + tileSize / 2, rect.top + tileSize / 2);
				canvas.translate(rect.left, rect.top);
				tile.draw(canvas, colorLight, colorDark, backgroundColor, fraction);
				canvas.restore();
			} else if (bitmap != null) {
				canvas.save();
				canvas.rotate(rotation, rect.left + tileSize / 2, rect.top + tileSize / 2);
				canvas.drawBitmap(bitmap, rect.left, rect.top, BaseShapeRenderer.sharedPaint);
				canvas.restore();
			}
		}

		/**
		 * Target of the "rotation" property animated in onTouchEvent.
		 */
		void setRotation(float rotation) {
			this.rotation = rotation;
			invalidate(rect);
		}

		void setAlpha(int alpha) {
			this.alpha = alpha;
			invalidate(rect);
		}

		/**
		 * Target of the "fraction" property animated in showLevel.
		 */
		void setFraction(float fraction) {
			this.fraction = fraction;
			invalidate(rect);
		}
	}
	/**
	 * Downloads and decodes the upsell image off the UI thread, then hands it over on the UI
	 * thread in onPostExecute.
	 */
	class LoadDrawableTask extends AsyncTask<Void, Void, Void> {
		Bitmap bmp;
		String drawableURL = "";

		public LoadDrawableTask(String url) {
			drawableURL = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
				// The stream is closed by try-with-resources; a failed connection or read is
				// logged and leaves bmp null.
				try (InputStream in = new URL(drawableURL).openConnection().getInputStream()) {
					bmp = BitmapFactory.decodeStream(in);
				}catch (IOException e){
					e.printStackTrace();
				}
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {
			// imageLoaded is set even when decoding failed; the card then draws without an image,
			// because drawLevelInfo skips a null levelImage.
			if(bmp != null)
			levelImage = new BitmapDrawable(getContext().getResources(), bmp);
			imageLoaded = true;
		}
	}
}
