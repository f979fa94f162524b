/*
 * Runs a full-screen puzzle view for shared levels. It gets a level in one of four ways: from a
 * currentLevel set by the caller (standalone or fromNetwork mode), from a list of five levels
 * cached per day, or from the server's next pick. It then parses the level's JSON with Gson into a
 * Board, scrambles it and shows one Node per tile. A tap rotates a Node with a short animation and
 * only then rotates the model tile; once the board reports solved, a ripple reveal switches to a
 * dark menu with screenshot sharing and a like button, and leaving that menu loads the next level.
 * The flags loading, revealing, menuOpen, returning, levelsFinished and levelSelectMode are shared
 * by draw and onTouchEvent, and they pick which scene is painted and which taps count. Nothing
 * loads until the view has a size, because onSizeChanged lays out every icon and then calls
 * getNextLevel.
 */
package com.meldarex.loop.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;
import com.meldarex.loop.data.parser.Level;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.Gson;
import unnamed.BarcodeBitmapBuilder;
import unnamed.BarcodeImageType;
import unnamed.SoundManager;
import unnamed.LevelCreatorTask;
import unnamed.NextGlobalLevelTask;
import unnamed.GetTop5LevelsTask;
import unnamed.GlobalLevelSolvedTask;
import unnamed.LikeGlobalLevelTask;
import unnamed.ReportLevelTask;
import unnamed.Board;
import unnamed.Tile;
import unnamed.Direction;
import unnamed.LevelManager;
import unnamed.GameMode;
import unnamed.LevelRecord;
import unnamed.BaseShapeRenderer;
import unnamed.LineRenderer;
import unnamed.ArcRenderer;
import unnamed.BracketPair;
import unnamed.FourArcRing;
import unnamed.ArcWaveLines;
import unnamed.VerticalLine;
import unnamed.OvalAndStem;
import unnamed.SmallOvalAndStem;
import unnamed.CornerLines;
import unnamed.TwoArcs;
import unnamed.DashedRect;
import unnamed.PathPool;
import unnamed.AppPreferences;
import unnamed.FontLoader;
import unnamed.BarcodeUtils;
import unnamed.ColorFilters;
import unnamed.ScreenMetrics;
import unnamed.AnalyticsFactory;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.ResultCallback;
import unnamed.GamesApi;
import unnamed.PlayerLookup;

public class GameGlobalLevelSceneView extends View {
    /**
     * Supplies the random start delays that stagger each tile's placement animation in loadLevel.
     */
    private static final Random random = new Random();
    /**
     * Interpolates packed ARGB ints channel by channel. It is used for the background fade and the
     * mode-icon tint fade between levels.
     */
    static final TypeEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Static, so every instance shares it. Each frame of a ripple animation rewinds it to one
     * circle around the last touch, and draw clips with Region.Op.DIFFERENCE so the old scene
     * stays outside the circle while the new one shows inside.
     */
    static final Path ripplePath = new Path();
    private int viewWidth;
    private int viewHeight;
    /**
     * Edge length of one square tile in pixels, set by computeTileSize. It is even and never
     * larger than the tile_size dimension.
     */
    private int tileSize;
    /**
     * Top-left corner of the board grid. Each node's rect is this offset plus tileSize times the
     * node's column or row.
     */
    private float boardOffsetX;
    private float boardOffsetY;
    /**
     * Height borrowed from the vertical padding when rows would otherwise be too small. loadLevel
     * subtracts it from the view height before centring the board.
     */
    private float extraBoardHeight;
    private BaseShapeRenderer cornerSpecialTile;
    private BaseShapeRenderer triSpecialTile;
    private BaseShapeRenderer crossSpecialTile;
    private BaseShapeRenderer smallSingleTile;
    private BaseShapeRenderer lockTile;
    /**
     * Drives the fade of the mode icon and tiles when the bottom bar opens or closes. While it
     * runs, onTouchEvent refuses all input and draw keeps painting the controls.
     */
    private ValueAnimator alphaAnimator;
    /**
     * Moves bottomBarRect between off-screen and on-screen and re-bounds the bar's icons on every
     * frame.
     */
    private ValueAnimator slideAnimator;
    private AnimatorSet transitionSet;
    private Drawable playerAvatar;
    /**
     * Master input gate. Transitions clear it and set it again when they finish, so taps during
     * animations are ignored.
     */
    boolean inputEnabled;
    /**
     * Position of the most recent new pointer. The reveal and level transitions use it as the
     * ripple centre, so the ripple grows from where the player last touched.
     */
    private int lastTouchX;
    private int lastTouchY;
    private int backgroundColor;
    private int tileColor;
    private int accentColor;
    private int darkColor;
    private int dimTileColor;
    private int dimAccentColor;
    private int prevTileColor;
    private int prevAccentColor;
    private int prevBackgroundTileColor;
    private int prevAccentTint;
    private BaseShapeRenderer singleTile;
    private BaseShapeRenderer lineTile;
    private BaseShapeRenderer cornerTile;
    private BaseShapeRenderer tripleTile;
    private BaseShapeRenderer crossTile;
    private BaseShapeRenderer eyeTile;
    /**
     * Set by startReveal when a level is solved and cleared only when the player leaves the menu.
     * The menu branch of onTouchEvent is reached only while it is still set.
     */
    private boolean revealing;
    private boolean menuOpen;
    /**
     * True only inside createScreenshot. It makes draw paint full-colour tiles and leave out the
     * menu icons and the report icon.
     */
    private boolean screenshotMode;
    private boolean compactLayout;
    /**
     * Set when the player leaves the menu and cleared when the next level's transition ends. While
     * it is set, draw paints the new board inside the ripple and the previous colours outside it.
     */
    private boolean returning;
    private Board board;
    private Rect dialogRect;
    public LevelRecord currentLevel;
    SoundManager soundManager;
    public String creatorName;
    StaticLayout creatorLayout;
    StaticLayout creatorNameLayout;
    StaticLayout topFiveLayout;
    /**
     * Shared alpha for the creator banner text, raised from 0 to 255 by fadeInAvatar.
     */
    private int creatorAlpha = 0;
    private final TextPaint creatorPaint = new TextPaint();
    private final TextPaint topFivePaint = new TextPaint();
    private final Paint levelNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Loading-spinner state: start angle and sweep change by 5 on every frame in
     * drawLoadingCircle.
     */
    private float arcStartAngle = 0.0f;
    private int arcSweep = 40;
    private final int arcMinSweep = 40;
    /**
     * Direction of the sweep change. It flips to shrinking at 380 degrees and back to growing at
     * 50 degrees or less.
     */
    private boolean arcGrowing = true;
    /**
     * Live tiles of the current board in column-major order, so index = x * rows + y.
     */
    private final List<Node> nodes = new ArrayList();
    /**
     * Dim, bitmap-backed copies of the solved board, built by startReveal and shown behind or
     * around the ripple.
     */
    private final List<Node> exitingNodes = new ArrayList();
    private final List<Node> pendingNodes = new ArrayList();
    /**
     * At most one running rotation animator per node. A new tap on the same node ends the old one
     * first.
     */
    private final Map<Node, Animator> nodeAnimators = new HashMap();
    private boolean levelSelectMode = false;
    private final Rect menuBounds = new Rect();
    /**
     * Pointer ids that are currently down. A pointer is handled only the first time it appears, so
     * a finger held through later MOVE or POINTER_DOWN events does not fire again.
     */
    private List<Integer> pointerIds = new ArrayList();
    /**
     * -1 as an ARGB int is opaque white. It serves as the "previous" background until
     * applyColorScheme finds a real background to record.
     */
    private int previousBackgroundColor = -1;
    public boolean showLevelNumber = false;
    public boolean reportEnabled = false;
    public boolean fromNetwork = false;
    /**
     * One bitmap per tile shape, shared by every exiting node of that shape. Each node rotates it
     * at draw time. The reveal transition in loadLevel recycles and clears the cache.
     */
    private Map<Tile.TileShape, Bitmap> tileBitmapCache = new HashMap();
    public final Rect clipRect = new Rect();
    public final Rect drawRect = new Rect();
    private Rect scratchRect = new Rect();
    Rect bottomBarRect = new Rect();
    private Rect avatarRect = new Rect();
    private Rect reportButtonRect = new Rect();
    private Rect reportCancelRect = new Rect();
    /**
     * While true, draw shows only the spinner. getNextLevel sets it, and a branch that has a board
     * ready clears it.
     */
    private boolean loading = true;
    private boolean reportDialogOpen = false;
    private Paint outlinePaint = BaseShapeRenderer.sharedPaint;
    public boolean standaloneMode = false;
    /**
     * Levels of the list of five, in server order. Entries are appended by loadLevelList and are
     * not cleared here.
     */
    private ArrayList<LevelRecord> levelList = new ArrayList<>();
    /**
     * Position in levelList. -1 means no entry played yet, and getNextLevel turns it into 0.
     */
    private int levelIndex = -1;
    /**
     * Starts at -1 and getNextLevel raises it by one on each call, so it reads 0 after the first
     * load.
     */
    public int attemptCount = -1;
    private boolean hasFriendData = false;
    /**
     * Set when the list of five runs out. draw then shows the completed screen, and the next tap
     * goes back to the main menu.
     */
    private boolean levelsFinished = false;
    public boolean sizeReady = false;
    /**
     * Filled by loadLevel with each tile's display direction in degrees, in the same column-major
     * order as nodes.
     */
    private ArrayList<Integer> rotationList = new ArrayList<>();
    /**
     * Creator player ids parallel to levelList. They are filled only while the games API is
     * connected, so an empty list skips the avatar lookup.
     */
    private ArrayList<String> creatorIds = new ArrayList<>();
    /**
     * Makes the standalone branch show the stored level solved and revealed instead of scrambled.
     * It also makes the screenshot credit the local player.
     */
    public boolean needsReload = false;
    /**
     * Set by a solve or by the next and previous buttons, and consumed by getNextLevel. It moves
     * levelIndex forward by one and is then cleared.
     */
    private boolean advanceLevel = false;
    private AnalyticsTracker tracker;
    private final int screenshotTextSize;
    private final int lockMargin;
    private final int optionsTextSize;
    private final int creatorTextSize;
    private final int tutorialLineSpacing;
    final int buttonSize;
    private Drawable screenshotIcon;
    private Drawable likeIcon;
    private Drawable likeClickedIcon;
    Drawable modeIcon;
    private final int optionsMarginBottom;
    private Drawable topFiveIcon;
    Drawable menuIcon;
    Drawable menuBadgedIcon;
    Drawable soundIcon;
    Drawable noAdsIcon;
    Drawable shareCircleIcon;
    Drawable soundCircleIcon;
    private Drawable nextIcon;
    private Drawable prevIcon;
    private Drawable reportIcon;
    Drawable homeIcon;
    Drawable backCircleIcon;

    public GameGlobalLevelSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours come first so that every paint set up below already has a hue-based colour.
        applyColorScheme(LevelManager.getInstance(getContext()).getHue(GameMode.LIGHT));
        AnalyticsFactory analyticsFactory = AnalyticsFactory.getInstance(context.getApplicationContext());
        // The tracker batches analytics hits and dispatches them every 20 seconds; logEvent sends
        // through it.
        analyticsFactory.setDispatchPeriod(20);
        this.tracker = analyticsFactory.newTracker("UA-00000000-0");
        this.tracker.enableExceptionReporting(true);
        this.tracker.enableAdvertisingIdCollection(true);
        this.tracker.enableAutoActivityTracking(false);
        this.screenshotTextSize = getResources().getDimensionPixelSize(R.dimen.screenshot_level_text_size);
        this.lockMargin = getResources().getDimensionPixelSize(R.dimen.lock_margin);
        this.optionsTextSize = getResources().getDimensionPixelSize(R.dimen.options_level_text_size);
        this.creatorTextSize = getResources().getDimensionPixelSize(R.dimen.level_creator_text_size);
        this.tutorialLineSpacing = getResources().getDimensionPixelSize(R.dimen.tutorial_text_lines_spacing);
        this.buttonSize = getResources().getDimensionPixelSize(R.dimen.options_buttons_width_and_height_size);
        this.levelNumberPaint.setTextAlign(Paint.Align.CENTER);
        this.levelNumberPaint.setTextSize((float) this.screenshotTextSize);
        this.levelNumberPaint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));
        this.iconPaint.setTextAlign(Paint.Align.CENTER);
        this.iconPaint.setTextSize((float) this.optionsTextSize);
        this.iconPaint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));
        this.pricePaint.setTextAlign(Paint.Align.CENTER);
        this.pricePaint.setTextSize((float) getResources().getDimensionPixelSize(R.dimen.price_text_size));
        this.pricePaint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));
        this.outlinePaint = new Paint();
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setColor(Color.BLACK);
        this.outlinePaint.setStrokeWidth(3.0f);
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(20.0f);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(25.0f);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // mutate() gives each of these drawables its own state. The tint and alpha changes made
        // later then stay with this view.
        this.screenshotIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_screenshot).mutate();
        this.likeIcon = ContextCompat.getDrawable(getContext(), R.drawable.like_bordered).mutate();
        this.likeClickedIcon = ContextCompat.getDrawable(getContext(), R.drawable.like_bordered_clicked).mutate();
        this.modeIcon = ContextCompat.getDrawable(getContext(), R.drawable.mode_icon_light).mutate();
        this.optionsMarginBottom = getResources().getDimensionPixelSize(R.dimen.options_circle_margin_bot);
        this.topFiveIcon = ContextCompat.getDrawable(getContext(), R.drawable.top_five);
        this.menuIcon = ContextCompat.getDrawable(getContext(), R.drawable.menu_icon).mutate();
        this.menuBadgedIcon = ContextCompat.getDrawable(getContext(), R.drawable.menu_icon_badged).mutate();
        this.soundIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_sound_music);
        this.noAdsIcon = ContextCompat.getDrawable(getContext(), R.drawable.no_ads);
        this.shareCircleIcon = ContextCompat.getDrawable(getContext(), R.drawable.circle_outline);
        this.soundCircleIcon = ContextCompat.getDrawable(getContext(), R.drawable.circle_outline);
        this.nextIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_navigate_next);
        this.prevIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_navigate_previous);
        this.reportIcon = ContextCompat.getDrawable(getContext(), R.drawable.report_level);
        if (this.standaloneMode) {
            this.homeIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_navigate_previous);
        } else {
            this.homeIcon = ContextCompat.getDrawable(getContext(), R.drawable.home);
        }
        this.backCircleIcon = ContextCompat.getDrawable(getContext(), R.drawable.circle_outline);
        onThemeChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The tap, reveal and level-transition sounds all go through this instance, so it must be
        // set before the first touch.
        this.soundManager = SoundManager.getInstance();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PathPool.releaseAll();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Repaints on focus gain, so the canvas reflects state that changed while the view was
        // unfocused.
        if (gainFocus) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the new size, lays out every icon against it and then loads a level. Each size
        // change therefore triggers a getNextLevel.
        this.viewWidth = w;
        this.viewHeight = h;
        this.sizeReady = true;
        // The top-five trophy is drawn at twice its intrinsic size, centred at half the width and
        // a quarter of the height.
        this.topFiveIcon.setBounds((getWidth() / 2) - this.topFiveIcon.getIntrinsicWidth(), (getHeight() / 4) - this.topFiveIcon.getIntrinsicHeight(), (getWidth() / 2) + this.topFiveIcon.getIntrinsicWidth(), (getHeight() / 4) + this.topFiveIcon.getIntrinsicHeight());
        // The menu button sits centred, optionsMarginBottom above the bottom edge. The same rect
        // is the hit target for opening level select and, in the solved menu, for the screenshot
        // icon that is placed there on the next lines.
        this.menuBounds.set((getWidth() / 2) - (this.menuIcon.getIntrinsicWidth() / 2), (getHeight() - this.optionsMarginBottom) - (this.menuIcon.getIntrinsicHeight() / 2), (getWidth() / 2) + (this.menuIcon.getIntrinsicWidth() / 2), (getHeight() - this.optionsMarginBottom) + (this.menuIcon.getIntrinsicHeight() / 2));
        this.menuIcon.setBounds(this.menuBounds);
        this.menuBadgedIcon.setBounds(this.menuBounds);
        this.screenshotIcon.setBounds((getWidth() / 2) - (this.screenshotIcon.getIntrinsicWidth() / 2), (getHeight() - this.optionsMarginBottom) - (this.screenshotIcon.getIntrinsicHeight() / 2), (getWidth() / 2) + (this.screenshotIcon.getIntrinsicWidth() / 2), (getHeight() - this.optionsMarginBottom) + (this.screenshotIcon.getIntrinsicHeight() / 2));
        // The like icon's left edge is at one twelfth of the width. The clicked variant reuses the
        // unclicked icon's size, so both cover the same tap area.
        this.likeIcon.setBounds(getWidth() / 12, (getHeight() - this.optionsMarginBottom) - (this.likeIcon.getIntrinsicHeight() / 2), getWidth() / 12 + this.likeIcon.getIntrinsicWidth(), (getHeight() - this.optionsMarginBottom) + (this.likeIcon.getIntrinsicHeight() / 2));
        this.likeClickedIcon.setBounds(getWidth() / 12, (getHeight() - this.optionsMarginBottom) - (this.likeIcon.getIntrinsicHeight() / 2), getWidth() / 12 + this.likeIcon.getIntrinsicWidth(), (getHeight() - this.optionsMarginBottom) + (this.likeIcon.getIntrinsicHeight() / 2));
        this.modeIcon.setBounds((getWidth() / 2) - (this.modeIcon.getIntrinsicWidth() / 2), (getHeight() / 2) - (this.modeIcon.getIntrinsicHeight() / 2), (getWidth() / 2) + (this.modeIcon.getIntrinsicWidth() / 2), (getHeight() / 2) + (this.modeIcon.getIntrinsicHeight() / 2));
        // The bar starts just below the view. With a height of 1600 it spans 1600 to 1800, out of
        // sight until animateBottomBar slides it to 1400 to 1600.
        this.bottomBarRect.set(0, getHeight(), getWidth(), getHeight() + (getHeight() / 8));
        this.soundIcon.setBounds(getWidth() / 2 - (this.modeIcon.getIntrinsicWidth() / 2), this.bottomBarRect.centerY() - (this.modeIcon.getIntrinsicHeight() / 2), this.bottomBarRect.centerX() + (this.buttonSize / 2), this.bottomBarRect.centerY() + this.buttonSize);
        this.soundCircleIcon.setBounds(this.bottomBarRect.centerX() - (this.buttonSize / 2), this.bottomBarRect.centerY() - (this.buttonSize / 2), this.bottomBarRect.centerX() + (this.buttonSize / 2), this.bottomBarRect.centerY() + this.buttonSize);
        this.noAdsIcon.setBounds((getWidth() - 50) - this.noAdsIcon.getIntrinsicWidth(), this.bottomBarRect.centerY() - (this.noAdsIcon.getIntrinsicHeight() / 2), getWidth() - 50, this.bottomBarRect.centerY() + (this.noAdsIcon.getIntrinsicHeight() / 2));
        this.shareCircleIcon.setBounds((getWidth() - 50) - this.noAdsIcon.getIntrinsicWidth(), this.bottomBarRect.centerY() - (this.shareCircleIcon.getIntrinsicHeight() / 2), getWidth() - 50, this.bottomBarRect.centerY() + (this.shareCircleIcon.getIntrinsicHeight() / 2));
        this.homeIcon.setBounds(50, (this.bottomBarRect.centerY() / 2) - (this.homeIcon.getIntrinsicHeight() / 2), this.buttonSize + 50, (this.bottomBarRect.centerY() / 2) + (this.homeIcon.getIntrinsicHeight() / 2));
        this.reportIcon.setBounds((this.viewWidth - 50) - (this.viewWidth / 10), 50, this.viewWidth - 50, (this.viewWidth / 10) + 50);
        // The next and previous arrows sit one twelfth of the width right and left of centre,
        // about h/16 + h/8 above the bottom. With a width of 1080 that offset is 90 px.
        this.nextIcon.setBounds((getWidth() / 2) - (this.nextIcon.getIntrinsicWidth() / 2) + (getWidth() / 12), (getHeight() - (this.nextIcon.getIntrinsicHeight() / 2)) - (getHeight() / 16) - (getHeight() / 8), (getWidth() / 2) + (this.nextIcon.getIntrinsicWidth() / 2) + (getWidth() / 12), (getHeight() + (this.nextIcon.getIntrinsicHeight() / 2)) - (getHeight() / 16) - (getHeight() / 8));
        this.prevIcon.setBounds((getWidth() / 2) - (this.prevIcon.getIntrinsicWidth() / 2) - (getWidth() / 12), (getHeight() - (this.prevIcon.getIntrinsicHeight() / 2)) - (getHeight() / 16) - (getHeight() / 8), (getWidth() / 2) + (this.prevIcon.getIntrinsicWidth() / 2) - (getWidth() / 12), (getHeight() + (this.prevIcon.getIntrinsicHeight() / 2)) - (getHeight() / 16) - (getHeight() / 8));
        // Square of a sixth of the width at (50, 50); at a width of 1080 it spans 50 to 230.
        // drawCreator starts the name text 50 px past its right edge.
        this.avatarRect.set(50, 50, (this.viewWidth / 6) + 50, (this.viewWidth / 6) + 50);
        this.creatorPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        this.creatorPaint.setFakeBoldText(true);
        this.creatorPaint.setTextSize((float) getResources().getDimensionPixelSize(R.dimen.level_creator_text_size));
        this.topFivePaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        this.topFivePaint.setFakeBoldText(true);
        this.topFivePaint.setTextSize((float) getResources().getDimensionPixelSize(R.dimen.level_creator_text_size));
        // The first level can only load once the size is known, because computeTileSize and the
        // board centring read viewWidth and viewHeight.
        getNextLevel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so no later events of it arrive while a
        // transition or bar fade runs.
        if (!this.inputEnabled || (this.alphaAnimator != null && this.alphaAnimator.isRunning())) {
            return false;
        }
        // Masked actions 0 and 5 are DOWN and POINTER_DOWN; 1, 3 and 6 are UP, CANCEL and
        // POINTER_UP.
        switch (event.getActionMasked()) {
            case 0:
            case 5:
                int pointerCount = event.getPointerCount();
                // Checks run in priority order: report dialog, report icon, level-select bar,
                // finished list, board play, then the solved menu. Only the first matching branch
                // handles a tap.
                for (int i = 0; i < pointerCount; i++) {
                    if (!this.pointerIds.contains(event.getPointerId(i))) {
                        this.pointerIds.add(event.getPointerId(i));
                        int x = (int) event.getX(i);
                        int y = (int) event.getY(i);
                        this.lastTouchX = x;
                        this.lastTouchY = y;
                        // While the dialog is open it takes every tap. A tap outside both buttons
                        // keeps it open but is still consumed.
                        if (this.reportDialogOpen) {
                            if (this.reportButtonRect.contains(x, y)) {
                                this.reportDialogOpen = false;
                                // Sends the report for the current level with the stored user id.
                                // The toast appears on completion whatever the result string is.
                                new ReportLevelTask(getContext(), AppPreferences.getInstance(getContext()).getUserId(), this.currentLevel.getLevelId()) {
                                    @Override
                                    public void onTaskCompleted(String result) {
                                        Toast.makeText(getContext(), "Reported Successfully", 0).show();
                                    }
                                }.execute();
                            } else if (this.reportCancelRect.contains(x, y)) {
                                this.reportDialogOpen = false;
                            }
                            invalidate();
                            // Drops every tracked pointer before returning mid-loop. A finger
                            // still down is then treated as new on its next down event.
                            this.pointerIds.clear();
                            return true;
                        } else if (this.reportEnabled && this.reportIcon.getBounds().contains(x, y)) {
                            this.reportDialogOpen = true;
                            invalidate();
                            this.pointerIds.clear();
                            return true;
                        } else if (this.levelSelectMode) {
                            // Arrow alphas are judged from the index before the move. Next is
                            // dimmed when it leads to index 4, the last allowed, and at index 4
                            // nothing advances.
                            if (isInNextButton(x, y)) {
                                if (this.levelIndex >= 3) {
                                    this.nextIcon.setAlpha(50);
                                } else {
                                    this.nextIcon.setAlpha(255);
                                }
                                this.prevIcon.setAlpha(255);
                                if (this.levelIndex < 4) {
                                    this.advanceLevel = true;
                                    getNextLevel();
                                }
                            } else if (isInPrevButton(x, y)) {
                                if (this.levelIndex <= 1) {
                                    this.prevIcon.setAlpha(50);
                                } else {
                                    this.prevIcon.setAlpha(255);
                                }
                                this.nextIcon.setAlpha(255);
                                // Moving back two and then setting advanceLevel nets one step back
                                // once getNextLevel adds one. From index 3 the index becomes 1 and
                                // then 2; from 1 it becomes -1 and then 0.
                                if (this.levelIndex > 0) {
                                    this.levelIndex -= 2;
                                    this.advanceLevel = true;
                                    getNextLevel();
                                }
                            } else if (!isInBottomBar(x, y)) {
                                exitLevelSelect();
                            } else if (isInSoundButton(x, y)) {
                                // refreshSoundIcon makes fresh drawables without bounds.
                                // Re-running the bar layout without animation gives them the bar's
                                // current position.
                                refreshSoundIcon();
                                animateBottomBar(this.levelSelectMode, false);
                            } else if (isInHomeButton(x, y)) {
                                exitLevelSelect();
                                this.creatorName = "";
                                this.playerAvatar = null;
                                if (this.standaloneMode) {
                                    ((GameActivity) getContext()).showMyLevels();
                                } else {
                                    ((GameActivity) getContext()).showMainMenu();
                                }
                            } else if (this.shareCircleIcon.getBounds().contains(x, y)) {
                                ((GameActivity) getContext()).purchaseNoAds();
                            }
                            this.pointerIds.clear();
                            return true;
                        } else if (this.levelsFinished) {
                            // Any tap on the completed screen resets the list position and leaves.
                            // The loop then continues without returning early.
                            this.levelIndex = -1;
                            ((GameActivity) getContext()).showMainMenu();
                            this.levelsFinished = false;
                        } else if (!this.revealing) {
                            final Node node = findNodeAt(x, y);
                            if (node != null) {
                                Set<Direction> connections = getConnections(node.x, node.y);
                                // Tiles without connections can't be rotated
                                if(connections.isEmpty())
                                    return true;

                                // end() jumps the old animator to its final angle and fires its
                                // end listener, which rotates the model tile. After a quick double
                                // tap the second turn therefore starts where the first one
                                // finished, e.g. 90 to 180 degrees.
                                if (this.nodeAnimators.containsKey(node)) {
                                    this.nodeAnimators.get(node).end();
                                    this.nodeAnimators.remove(node);
                                }
                                // The property name "rotation" makes the animator call
                                // Node.setRotation on every frame, which repaints only that node's
                                // rect.
                                ObjectAnimator animator = ObjectAnimator.ofFloat(node, "rotation", node.rotation, node.rotation + 90.0f);
                                animator.setDuration(150L);
                                this.nodeAnimators.put(node, animator);

                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        soundManager.playTurn();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The model tile turns only after the visual quarter turn
                                        // ends. The solved check and the reveal therefore wait for
                                        // the animation.
                                        nodeAnimators.remove(node);
                                        rotateTile(node.x, node.y);
                                    }
                                });
                                animator.start();
                            } else if (isInMenuBounds(x, y) && this.nodeAnimators.size() == 0) {
                                this.pointerIds.clear();
                                enterLevelSelect();
                            }
                        } else if (this.menuOpen) {
                            if (isInMenuBounds(x, y)) {
                                // In the solved menu the menu-button rect holds the screenshot
                                // icon.
                                shareScreenshot(getContext(), createScreenshot());
                                return true;
                            } else if (isInLikeButton(x, y)) {
                                toggleLike();
                                return true;
                            } else {
                                // Leaving the menu clears its flags and keeps input off until the
                                // next level's transition re-enables it.
                                this.revealing = false;
                                this.inputEnabled = false;
                                this.menuOpen = false;
                                this.returning = true;
                                if (this.standaloneMode) {
                                    ((GameActivity) getContext()).showMyLevels();
                                } else if (this.fromNetwork) {
                                    ((GameActivity) getContext()).showMainMenu();
                                } else {
                                    // Reports the solve to the server; the next level loads only
                                    // after it replies.
                                    submitLevelScore();
                                }
                                this.pointerIds.clear();
                                return true;
                            }
                        }
                    }
                }
                return true;
            case 1:
            case 3:
            case 6:
                // Only the pointer that went up is removed. The others stay tracked so they do not
                // fire again.
                this.pointerIds.remove(Integer.valueOf(event.getPointerId(event.getActionIndex())));
                return true;
            default:
                return true;
        }
    }

    public Bitmap createScreenshot() {
        // Must be set before draw(canvas) below so the board is painted in full colour without the
        // menu icons or the report icon.
        this.screenshotMode = true;
        setBackgroundColor(this.backgroundColor);
        float originalOffsetY = this.boardOffsetY;
        // Moves the board up into the area above the barcode panel. With height 1920 and width
        // 1080: (1920 − 540 − 76 − 76) / 2 = 614, minus half the board height. The node rects are
        // then rebuilt from the new offset.
        this.boardOffsetY = (float) ((getHeight() - getWidth() / 2 - getHeight() / 25 - getHeight() / 25) / 2 - this.tileSize * this.board.height / 2);
        for (int i = 0; i < this.nodes.size(); i++) {
            this.nodes.get(i).updateRect();
        }
        invalidate();
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(this.backgroundColor);
        canvas.save();
        canvas.translate(0.0f, 0.0f);
        draw(canvas);
        canvas.restore();
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(100.0f);
        textPaint.setColor(Color.WHITE);
        StaticLayout text = new StaticLayout("Link Me", textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(0.0f, (float) (getHeight() / 25));
        text.draw(canvas);
        canvas.restore();
        Bitmap qrBitmap;
        try {
            // The barcode content comes from the level id. If building it at full view height runs
            // out of memory, a second attempt uses half the size.
            qrBitmap = BarcodeBitmapBuilder.from(BarcodeUtils.encodeLevelId(this.currentLevel.getLevelId())).withType(BarcodeImageType.JPG).withSize(getHeight(), getHeight()).toBitmap();
        } catch (OutOfMemoryError e) {
            qrBitmap = BarcodeBitmapBuilder.from(BarcodeUtils.encodeLevelId(this.currentLevel.getLevelId())).withType(BarcodeImageType.JPG).withSize(getHeight() / 2, getHeight() / 2).toBitmap();
        }
        // Scaled to w/2 + w/50 square, 561 px at a width of 1080, and placed in the lower-right
        // panel.
        Bitmap qrCodeScaledBitmap = Bitmap.createScaledBitmap(qrBitmap, (getWidth() / 2) + (getWidth() / 50), (getWidth() / 2) + (getWidth() / 50), false);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // White panel from just above the barcode to the bottom edge; its right part gets the
        // black outline drawn after the barcode.
        canvas.drawRect(0.0f, (float) ((getHeight() - (getWidth() / 2)) - (getHeight() / 50)), (float) getWidth(), (float) getHeight(), paint);
        canvas.drawBitmap(qrCodeScaledBitmap, (float) ((getWidth() / 2) - (getWidth() / 50)), (float) ((getHeight() - (getWidth() / 2)) - (getHeight() / 75)), null);
        canvas.drawRect((float) ((getWidth() / 2) - (getWidth() / 50)), (float) ((getHeight() - (getWidth() / 2)) - (getHeight() / 50)), (float) getWidth(), (float) getHeight(), this.outlinePaint);
        invalidate();
        TextPaint headingPaint = new TextPaint();
        headingPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        headingPaint.setFakeBoldText(true);
        headingPaint.setTextSize(200.0f);
        headingPaint.setColor(Color.LTGRAY);
        Rect rect = new Rect();
        // Shrinks the heading by 2 units per pass, starting at 200, until "Link Me" fits w/2 −
        // 2·(w/25). At a width of 1080 that limit is 540 − 86 = 454 px.
        while (true) {
            headingPaint.getTextBounds("Link Me", 0, "Link Me".length(), rect);
            if (rect.width() < (getWidth() / 2) - ((getWidth() / 25) * 2)) {
                StaticLayout link = new StaticLayout("Link Me", headingPaint, (getWidth() / 2) - (getWidth() / 25), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                canvas.save();
                canvas.translate(0.0f, (float) ((getHeight() - (getWidth() / 2)) - (getHeight() / 50)));
                link.draw(canvas);
                canvas.restore();
                TextPaint detailPaint = new TextPaint();
                detailPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
                detailPaint.setFakeBoldText(true);
                // The detail text is always 20 units smaller than the heading's final size.
                detailPaint.setTextSize(headingPaint.getTextSize() - 20.0f);
                detailPaint.setColor(Color.GRAY);

                StaticLayout playThisLevel;
                // ALIGN_NORMAL follows the paragraph direction. Swapping to it when the device
                // language is Arabic keeps the right-to-left text ending on the side next to the
                // barcode, as ALIGN_OPPOSITE does for left-to-right text.
                if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("Arabic")) {
                    playThisLevel = new StaticLayout(getContext().getString(R.string.share_play_this_level), detailPaint, (getWidth() / 2) - (getWidth() / 25), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                } else {
                    playThisLevel = new StaticLayout(getContext().getString(R.string.share_play_this_level), detailPaint, (getWidth() / 2) - (getWidth() / 25), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                }
                canvas.save();
                canvas.translate(0.0f, (float) ((getHeight() - (getWidth() / 2)) + (getHeight() / 50)));
                playThisLevel.draw(canvas);
                canvas.restore();
                // A reloaded stored level belongs to the local player, so the credit uses the
                // player's own name.
                if (this.needsReload) {
                    this.creatorName = ((GameActivity) getContext()).progressManager.getPlayerName();
                }
                if (this.creatorName != null && this.creatorName.length() > 0) {
                    StaticLayout createdBy;
                    StaticLayout creatorText;
                    if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("Arabic")) {
                        createdBy = new StaticLayout(getContext().getString(R.string.created_by), headingPaint, (getWidth() / 2) - (getWidth() / 25), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    } else {
                        createdBy = new StaticLayout(getContext().getString(R.string.created_by), headingPaint, (getWidth() / 2) - (getWidth() / 25), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                    }
                    canvas.save();
                    canvas.translate(0.0f, (float) (getHeight() - (getWidth() / 4)));
                    createdBy.draw(canvas);
                    canvas.restore();
                    creatorText = new StaticLayout(this.creatorName, detailPaint, (getWidth() / 2) - (getWidth() / 25), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                    canvas.save();
                    canvas.translate(0.0f, (float) ((getHeight() - (getWidth() / 4)) + (getHeight() / 25)));
                    creatorText.draw(canvas);
                    canvas.restore();
                }
                // Restores the on-screen layout and the menu's dark background. These steps are
                // skipped if an exception escapes earlier.
                this.boardOffsetY = originalOffsetY;
                for (Node n : this.nodes) {
                    n.updateRect();
                }
                setBackgroundColor(this.darkColor);
                this.screenshotMode = false;
                return bitmap;
            }
            headingPaint.setTextSize(headingPaint.getTextSize() - 2.0f);
        }
    }

    public void shareScreenshot(Context context, Bitmap bitmap) {
        // Logs the share with the level id as the event value before writing the image.
        logEvent("screenshot_ForGlobalLevel", "Sharing", this.currentLevel.getLevelId());
        shareBitmap(context, bitmap, this.currentLevel.getLevelId());
    }

    public void shareBitmap(Context context, Bitmap bitmap, int levelId) {
        // A null bitmap shares nothing; a failed save yields a null Uri, which sendShareIntent
        // also ignores.
        if (bitmap != null) {
            sendShareIntent(context, levelId, saveScreenshot(context, bitmap, levelId));
        }
    }

    private Node findNodeAt(int x, int y) {
        // Node rects tile the grid without overlap, so at most one node can contain the point.
        for (Node node : this.nodes) {
            if (node.rect.contains(x, y)) {
                return node;
            }
        }
        return null;
    }

    private boolean isInMenuBounds(int x, int y) {
        return this.menuBounds.contains(x, y);
    }

    private boolean isInLikeButton(int x, int y) {
        return this.likeIcon.getBounds().contains(x, y);
    }

    private boolean isInBottomBar(int x, int y) {
        return this.bottomBarRect.contains(x, y);
    }

    private boolean isInHomeButton(int x, int y) {
        return this.homeIcon.getBounds().contains(x, y);
    }

    private boolean isInSoundButton(int x, int y) {
        return this.soundIcon.getBounds().contains(x, y);
    }

    private boolean isInNextButton(int x, int y) {
        return this.nextIcon.getBounds().contains(x, y);
    }

    private boolean isInPrevButton(int x, int y) {
        return this.prevIcon.getBounds().contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The creator banner needs a loaded avatar, a finished load, enabled input, creator data
        // from the API and a non-reloaded level.
        if (!(this.playerAvatar == null || this.revealing || this.loading || !this.inputEnabled || !this.hasFriendData || this.needsReload)) {
            drawCreator(canvas);
        }
        if (!this.loading & this.reportEnabled && !this.screenshotMode) {
            this.reportIcon.draw(canvas);
        }
        // Exactly one scene branch paints: spinner, completed list, solved menu, return ripple,
        // live board, or solve ripple.
        if (this.loading) {
            drawLoadingCircle(canvas);
        } else if (this.levelsFinished) {
            drawTopFive(canvas);
        } else if (this.menuOpen) {
            for (int i = 0; i < this.nodes.size(); i++) {
                // The menu shows the solved board dimmed; a screenshot shows it in the live
                // colours.
                if (this.screenshotMode) {
                    this.nodes.get(i).draw(canvas, this.tileColor, this.accentColor);
                } else {
                    this.nodes.get(i).draw(canvas, this.dimTileColor, this.dimAccentColor);
                }
            }
            if (!this.screenshotMode) {
                for (int i = 0; i < this.exitingNodes.size(); i++) {
                    this.exitingNodes.get(i).draw(canvas, this.dimTileColor, this.dimAccentColor);
                }
                this.screenshotIcon.draw(canvas);
                // An isLiked value of 0 means not liked; any other value shows the clicked icon.
                if (this.currentLevel.getIsLiked() == 0) {
                    this.likeIcon.draw(canvas);
                } else {
                    this.likeClickedIcon.draw(canvas);
                }
            }
        } else if (this.returning) {
            // Return ripple: the new board fills the canvas, then the clip keeps the previous
            // background and tiles only outside the growing circle.
            canvas.drawColor(this.backgroundColor);
            drawNodes(canvas);
            this.menuIcon.draw(canvas);
            canvas.save();
            canvas.clipPath(ripplePath, Region.Op.DIFFERENCE);
            canvas.drawColor(this.previousBackgroundColor);
            for (int i = 0; i < this.exitingNodes.size(); i++) {
                this.exitingNodes.get(i).draw(canvas, this.prevTileColor, this.prevAccentColor);
            }
            if (!this.screenshotMode) {
                this.screenshotIcon.draw(canvas);
                this.likeIcon.draw(canvas);
            }
            canvas.restore();
        } else if (!this.revealing) {
            drawNodes(canvas);
            this.menuIcon.draw(canvas);
        } else {
            // Solve ripple: the dark menu scene fills the canvas, then outside the circle the live
            // board repaints. The dark scene therefore spreads out from the tap.
            canvas.drawColor(this.darkColor);
            for (int i = 0; i < this.exitingNodes.size(); i++) {
                this.exitingNodes.get(i).draw(canvas, this.dimTileColor, this.dimAccentColor);
            }
            if (!this.screenshotMode) {
                this.screenshotIcon.draw(canvas);
                this.likeIcon.draw(canvas);
            }
            canvas.save();
            canvas.clipPath(ripplePath, Region.Op.DIFFERENCE);
            canvas.drawColor(this.backgroundColor);
            drawNodes(canvas);
            canvas.restore();
        }
        if (this.reportDialogOpen) {
            drawReportDialog(canvas);
        }
        // Controls are also painted while the fade runs, so closing the bar fades them out instead
        // of cutting them off.
        if (this.levelSelectMode || (this.alphaAnimator != null && this.alphaAnimator.isRunning())) {
            this.modeIcon.draw(canvas);
            drawControls(canvas);
            if (this.showLevelNumber) {
                drawNavArrows(canvas);
            }
        }
    }

    private void drawLoadingCircle(Canvas canvas) {
        // The arc is painted in the background colour over the accent ring, so it reads as a gap
        // running around the circle.
        canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), (float) (getWidth() / 10), this.circlePaint);
        canvas.drawArc(new RectF((float) ((getWidth() / 2) - (getWidth() / 10)), (float) ((getHeight() / 2) - (getWidth() / 10)), (float) ((getWidth() / 2) + (getWidth() / 10)), (float) ((getHeight() / 2) + (getWidth() / 10))), this.arcStartAngle, (float) this.arcSweep, false, this.arcPaint);
        // Start angle moves 5° per frame. The sweep grows by 5 until it reaches 380, shrinks until
        // it is 50 or less, then grows again.
        this.arcStartAngle += 5.0f;
        if (this.arcGrowing && this.arcSweep >= 380) {
            this.arcGrowing = false;
        }
        if (!this.arcGrowing && this.arcSweep <= 40 + 10) {
            this.arcGrowing = true;
        }
        if (this.arcGrowing) {
            this.arcSweep += 5;
        } else {
            this.arcSweep -= 5;
        }
        // Requesting another frame keeps the spinner moving for as long as draw keeps choosing the
        // loading branch.
        invalidate();
    }

    private void drawControls(Canvas canvas) {
        // iconPaint carries both the accent colour and the bar's fade alpha, so the bar background
        // fades with the mode icon.
        canvas.drawRect(this.bottomBarRect, this.iconPaint);
        if (this.showLevelNumber) {
            // Shows the 1-based list position above the bar: index 0 is drawn as "1".
            canvas.drawText("" + (this.levelIndex + 1), (float) (getWidth() / 2), (float) ((getHeight() - (getHeight() / 8)) - (getHeight() / 20)), this.levelNumberPaint);
        }
        this.soundCircleIcon.draw(canvas);
        this.soundIcon.draw(canvas);
        // The no-ads button and its circle are hidden once removal has been bought.
        if (!AppPreferences.getInstance(getContext()).isRemoveAdsPurchased()) {
            this.shareCircleIcon.draw(canvas);
            this.noAdsIcon.draw(canvas);
        }
        this.homeIcon.draw(canvas);
        this.backCircleIcon.draw(canvas);
    }

    private void drawNodes(Canvas canvas) {
        for (int i = 0; i < this.nodes.size(); i++) {
            this.nodes.get(i).draw(canvas, this.tileColor, this.accentColor);
        }
    }

    /**
     * Needs board set and the view sized. It rebuilds the renderers, tile size, colours and nodes,
     * then either animates the level in or shows it at once.
     */
    public void loadLevel(int hue, boolean animate, boolean revealTransition, boolean compact) {
        this.loading = false;
        this.compactLayout = compact;
        this.singleTile = new OvalAndStem();
        this.lineTile = new VerticalLine();
        this.cornerTile = new ArcRenderer();
        this.tripleTile = new TwoArcs();
        this.crossTile = new FourArcRing();
        this.lockTile = new DashedRect();
        this.eyeTile = new ArcWaveLines();
        this.crossSpecialTile = new BracketPair();
        this.cornerSpecialTile = new LineRenderer();
        this.triSpecialTile = new CornerLines();
        this.smallSingleTile = new SmallOvalAndStem();
        computeTileSize();
        applyColorScheme(hue);
        // Icons are re-tinted on every load because the hue can change between levels.
        ColorFilters.setDrawableTint(this.reportIcon, this.accentColor);
        ColorFilters.setDrawableTint(this.topFiveIcon, this.accentColor);
        ColorFilters.setDrawableTint(this.menuIcon, this.accentColor);
        ColorFilters.setDrawableTint(this.menuBadgedIcon, this.accentColor);
        ColorFilters.setDrawableTint(this.homeIcon, this.tileColor);
        ColorFilters.setDrawableTint(this.backCircleIcon, this.tileColor);
        ColorFilters.setDrawableTint(this.nextIcon, this.accentColor);
        ColorFilters.setDrawableTint(this.prevIcon, this.accentColor);
        ColorFilters.setDrawableTint(this.noAdsIcon, this.tileColor);
        ColorFilters.setDrawableTint(this.shareCircleIcon, this.tileColor);
        // Silent sound shows an outlined circle with a tile-coloured icon; sound on shows a filled
        // circle with an accent icon.
        if (SoundManager.getInstance().isSilent()) {
            this.soundIcon = ContextCompat.getDrawable(getContext(), SoundManager.getInstance().getSoundIconRes());
            this.soundCircleIcon = ContextCompat.getDrawable(getContext(), R.drawable.circle_outline);
            ColorFilters.setDrawableTint(this.soundCircleIcon, this.tileColor);
            ColorFilters.setDrawableTint(this.soundIcon, this.tileColor);
        } else {
            this.soundIcon = ContextCompat.getDrawable(getContext(), SoundManager.getInstance().getSoundIconRes());
            this.soundCircleIcon = ContextCompat.getDrawable(getContext(), R.drawable.circle_filled);
            ColorFilters.setDrawableTint(this.soundCircleIcon, this.tileColor);
            ColorFilters.setDrawableTint(this.soundIcon, this.accentColor);
        }
        // Resets alphas a previous fade or transition may have left partly transparent.
        this.topFiveIcon.setAlpha(255);
        this.menuIcon.setAlpha(255);
        this.menuBadgedIcon.setAlpha(255);
        this.soundIcon.setAlpha(255);
        this.soundCircleIcon.setAlpha(255);
        this.homeIcon.setAlpha(255);
        this.backCircleIcon.setAlpha(255);
        this.shareCircleIcon.setAlpha(255);
        this.noAdsIcon.setAlpha(255);
        this.singleTile.resize(this.tileSize, false);
        this.lineTile.resize(this.tileSize, false);
        this.cornerTile.resize(this.tileSize, false);
        this.cornerTile.resize(this.tileSize, false);
        this.tripleTile.resize(this.tileSize, false);
        this.crossTile.resize(this.tileSize, false);
        this.eyeTile.resize(this.tileSize, false);
        this.crossSpecialTile.resize(this.tileSize, false);
        this.triSpecialTile.resize(this.tileSize, false);
        this.cornerSpecialTile.resize(this.tileSize, false);
        this.smallSingleTile.resize(this.tileSize, false);
        this.lockTile.resize(this.tileSize, false);
        // Centres the grid. With width 1080, 6 columns and 160 px tiles: 540 − 480 = 60. The
        // vertical centre ignores extraBoardHeight, so a tall board shifts up.
        this.boardOffsetX = (float) ((this.viewWidth / 2) - ((getColumnCount() * this.tileSize) / 2));
        this.boardOffsetY = (((float) this.viewHeight) - this.extraBoardHeight) / 2.0f;
        this.boardOffsetY -= (float) ((getRowCount() * this.tileSize) / 2);
        this.nodes.clear();
        this.rotationList.clear();
        // Column-major order keeps nodes and rotationList aligned with board.tiles[x][y].
        for (int x = 0; x < getColumnCount(); x++) {
            for (int y = 0; y < getRowCount(); y++) {
                this.rotationList.add(this.board.tiles[x][y].getDisplayDirection().ordinal() * 90);
                Node node = createNode(x, y, this.tileColor, this.accentColor, false);
                node.alpha = 255;
                this.nodes.add(node);
            }
        }
        this.pointerIds.clear();
        // Each node gets a 400 ms fraction animation from 0 to 1 with a random start delay below
        // delay + 750. With 36 nodes, delay = 36·1250/104 = 432, so starts fall in 0 to 1181 ms.
        if (animate) {
            final List<Animator> placeAnimators = new ArrayList<>();
            final ValueAnimator transition = new ValueAnimator();
            if (revealTransition) {
                ColorFilters.setDrawableTint(this.modeIcon, this.accentColor);
                // Captured once, so a touch during the transition does not move the ripple centre.
                final int rippleStartX = this.lastTouchX;
                final int rippleStartY = this.lastTouchY;
                transition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    boolean trigger = false;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        menuIcon.setAlpha((int) (animation.getAnimatedFraction() * 125.0f));
                        menuBadgedIcon.setAlpha((int) (animation.getAnimatedFraction() * 125.0f));
                        GameGlobalLevelSceneView.ripplePath.rewind();
                        GameGlobalLevelSceneView.ripplePath.addCircle(rippleStartX, rippleStartY, (int) animation.getAnimatedValue(), Path.Direction.CW);
                        invalidate();
                        // The flag makes the new-level sound and the tile placement start once,
                        // when the ripple passes 40 % of its run.
                        if (!this.trigger && ((double) animation.getAnimatedFraction()) > 0.4d) {
                            soundManager.playNewLevel();
                            for (int i = 0; i < placeAnimators.size(); i++) {
                                placeAnimators.get(i).start();
                            }
                            this.trigger = true;
                        }
                    }
                });
                // Runs the radius up to the view diagonal, which reaches the farthest corner from
                // any touch point.
                transition.setIntValues(0, (int) Math.sqrt(Math.pow((double) getWidth(), 2.0d) + Math.pow((double) getHeight(), 2.0d)));
                transition.setInterpolator(GameCoreLayout.decelerateInterpolator);
                transition.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        inputEnabled = false;
                        // Below API 18 the view switches to a software layer for the ripple's
                        // clipPath, and back to hardware at the end.
                        if (!isHardwareLayerSupported()) {
                            setLayerType(1, null);
                        }
                        exitingNodes.clear();
                        // The cached bitmaps are recycled before the map is cleared, so the next
                        // solve renders fresh copies.
                        for (Bitmap bitmap : tileBitmapCache.values()) {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                        tileBitmapCache.clear();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isHardwareLayerSupported()) {
                            setLayerType(2, null);
                        }
                        returning = false;
                        inputEnabled = true;
                        setBackgroundColor(backgroundColor);
                    }
                });
            } else {
                final ValueAnimator tintAnimator = new ValueAnimator();
                // In parallel with the background fade, the mode icon and iconPaint fade from the
                // old accent to the new over the same second.
                tintAnimator.setObjectValues(this.prevAccentTint, this.accentColor);
                tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (int) animation.getAnimatedValue();
                        ColorFilters.setDrawableTint(modeIcon, color);
                        iconPaint.setColor(color);
                    }
                });
                tintAnimator.setEvaluator(argbEvaluator);
                tintAnimator.setDuration(1000L);
                // Without a reveal, the background itself fades from the old colour to the new.
                // Tiles start placing only after the fade ends.
                transition.setObjectValues(this.previousBackgroundColor, this.backgroundColor);
                transition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        inputEnabled = false;
                        setBackgroundColor((int) animation.getAnimatedValue());
                        menuIcon.setAlpha((int) (animation.getAnimatedFraction() * 125.0f));
                        menuBadgedIcon.setAlpha((int) (animation.getAnimatedFraction() * 125.0f));
                    }
                });
                transition.setEvaluator(argbEvaluator);
                transition.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        tintAnimator.start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        inputEnabled = true;
                        exitingNodes.clear();
                        returning = false;
                        for (Animator a : placeAnimators) {
                            a.start();
                        }
                    }
                });
            }
            transition.setDuration(1000L);
            int delay = (nodes.size() * 1250) / 104;
            for (int i = 0; i < nodes.size(); i ++) {
                ObjectAnimator a = ObjectAnimator.ofFloat(this.nodes.get(i), "fraction", 0.0f, 1.0f).setDuration(400L);
                a.setStartDelay((long) random.nextInt(delay + 750));
                a.setInterpolator(GameCoreLayout.decelerateInterpolator);
                placeAnimators.add(a);
            }
            this.inputEnabled = false;
            // The transition waits for the layout pass requested next.
            ScreenMetrics.runAfterLayout(this, () -> transition.start());
            requestLayout();
        } else {
            ColorFilters.setDrawableTint(this.modeIcon, this.accentColor);
            setBackgroundColor(this.backgroundColor);
            this.inputEnabled = true;
            // Tiles show fully drawn at once, with no placement animation.
            for (Node node2 : this.nodes) {
                node2.fraction = 1.0f;
            }
        }
    }

    private void computeTileSize() {
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.scene_padding_left_right);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.scene_padding_top_bot);
        int maxTile = getResources().getDimensionPixelSize(R.dimen.tile_size);
        // Integer division happens before the float cast, and max(1, …) avoids division by zero on
        // an empty board.
        float widthForTile = (float) ((this.viewWidth - (sidePadding * 2)) / Math.max(1, getColumnCount()));
        float heightForTile = (float) ((this.viewHeight - (verticalPadding * 2)) / Math.max(1, getRowCount()));
        // When rows would be smaller than the maximum, padding is borrowed. Example: height 1920,
        // padding 300, 12 rows gives 110 against a maximum of 150. With a minimum padding of 100
        // the available room is 1920 − 100 − 300 − 1320 = 200, the need is 480, so 200 is borrowed
        // and rows become 126.67.
        if (heightForTile < ((float) maxTile)) {
            int minVerticalPadding = getResources().getDimensionPixelSize(R.dimen.scene_padding_top_min);
            float availableHeight = (float) (this.viewHeight - minVerticalPadding - verticalPadding);
            float neededHeight = ((float) maxTile) - heightForTile;
            float deficit = ((float) getRowCount()) * neededHeight;
            this.extraBoardHeight = Math.min(availableHeight - (((float) getRowCount()) * heightForTile), deficit);
            heightForTile += this.extraBoardHeight / ((float) getRowCount());
        } else {
            this.extraBoardHeight = 0.0f;
        }
        // Rounds the smaller size down to an even number, so tileSize / 2 is an exact pivot.
        // 126.67 becomes 126, capped by the maximum.
        this.tileSize = (int) Math.min((double) maxTile, Math.floor((double) (Math.min(widthForTile, heightForTile) / 2.0f)) * 2.0d);
    }

    public void applyColorScheme(int hue) {
        // The previous colours are saved only once a background exists, so the transition in
        // loadLevel can fade from them.
        if (getBackground() != null) {
            this.previousBackgroundColor = ((ColorDrawable) getBackground()).getColor();
            this.prevAccentColor = this.dimAccentColor;
            this.prevTileColor = this.dimTileColor;
            this.prevAccentTint = this.accentColor;
            this.prevBackgroundTileColor = this.tileColor;
        }
        // Background and tile share one HSV colour; only the hue changes between levels.
        this.backgroundColor = Color.HSVToColor(new float[]{(float) hue, 0.1f, 0.91f});
        this.tileColor = Color.HSVToColor(new float[]{(float) hue, 0.1f, 0.91f});
        this.accentColor = Color.HSVToColor(new float[]{(float) hue, 0.42f, 0.58f});
        this.darkColor = Color.HSVToColor(new float[]{(float) hue, 0.92f, 0.2f});
        this.dimTileColor = Color.HSVToColor(new float[]{(float) hue, 0.85f, 0.97f});
        this.dimAccentColor = Color.HSVToColor(new float[]{(float) hue, 0.92f, 0.2f});
        this.iconPaint.setColor(this.accentColor);
        this.levelNumberPaint.setColor(this.accentColor);
        // The spinner arc uses the background colour so it looks like a gap in the accent ring.
        this.arcPaint.setColor(this.backgroundColor);
        this.circlePaint.setColor(this.accentColor);
        this.creatorPaint.setColor(this.accentColor);
        this.topFivePaint.setColor(this.accentColor);
        onThemeChanged();
    }

    public void onThemeChanged() {
    }

    void startReveal(int delay) {
        // Entered from rotateTile the moment a rotation solves the board. It freezes input and
        // builds the dim copies before the ripple starts.
        this.inputEnabled = false;
        this.revealing = true;
        // In list mode a solve moves the list forward one entry on the next getNextLevel.
        if (this.showLevelNumber) {
            this.advanceLevel = true;
        }
        int dimColor = this.dimTileColor;
        this.levelNumberPaint.setColor(dimColor);
        ColorFilters.setDrawableTint(this.screenshotIcon, dimColor);
        ColorFilters.setDrawableTint(this.likeIcon, dimColor);
        ColorFilters.setDrawableTint(this.likeClickedIcon, dimColor);
        for (int x = 0; x < getColumnCount(); x++) {
            for (int y = 0; y < getRowCount(); y++) {
                // Exiting nodes use cached per-shape bitmaps in the dim colours, so the menu scene
                // draws without live renderers.
                Node node = createNode(x, y, this.dimTileColor, this.dimAccentColor, true);
                node.fraction = 1.0f;
                node.alpha = 255;
                this.exitingNodes.add(node);
            }
        }
        final int rippleStartX = this.lastTouchX;
        final int rippleStartY = this.lastTouchY;
        ValueAnimator animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                GameGlobalLevelSceneView.ripplePath.rewind();
                GameGlobalLevelSceneView.ripplePath.addCircle(rippleStartX, rippleStartY, (int) animation.getAnimatedValue(), Path.Direction.CW);
                invalidate();
            }
        });
        animator.setDuration(1000);
        // Same ripple as the level transition: the radius grows from the last touch to the view
        // diagonal over one second.
        animator.setIntValues(0, (int) Math.sqrt(Math.pow((double) getWidth(), 2.0d) + Math.pow((double) getHeight(), 2.0d)));
        animator.setInterpolator(GameCoreLayout.decelerateInterpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!isHardwareLayerSupported()) {
                    setLayerType(1, null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When an ad is due and loaded it is shown. Either way, the menu opens through
                // finishReveal.
                if (LevelManager.getInstance(getContext()).shouldShowAd((GameActivity) getContext(), GameMode.LIGHT, true)) {
                    if (Appodeal.isLoaded(1)) {
                        Appodeal.show(GameActivity.currentActivity, 1);
                    }
                    finishReveal();
                    return;
                }
                finishReveal();
            }
        });
        animator.start();
        this.soundManager.playShift();
    }

    private void finishReveal() {
        // Opens the solved menu. The creator banner is cleared, and the dark background is what
        // draw's menu branch paints on.
        this.inputEnabled = true;
        if (!isHardwareLayerSupported()) {
            setLayerType(2, null);
        }
        this.creatorName = "";
        this.playerAvatar = null;
        this.menuOpen = true;
        setBackgroundColor(this.darkColor);
        invalidate();
    }

    /**
     * With animate, the bar slides and fades over 400 ms; without it, the final state is set
     * directly. opening moves the bar to h − h/8 and fades tiles to alpha 30.
     */
    public void animateBottomBar(final boolean opening, boolean animate) {
        if (animate) {
            int trigger;
            SoundManager.getInstance().playMenuOpen();
            if (opening) {
                trigger = getHeight();
            } else {
                trigger = getHeight() - (getHeight() / 8);
            }
            // For a height of 1600, opening slides the bar top from 1600 to 1400 and closing
            // slides it back.
            int destination = opening ? getHeight() - (getHeight() / 8) : getHeight();
            this.slideAnimator = new ValueAnimator();
            this.slideAnimator.setIntValues(trigger, destination);
            this.slideAnimator.setDuration(400);
            this.slideAnimator.setInterpolator(GameCoreLayout.decelerateInterpolator);
            this.slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Re-bounds every bar icon each frame so the icons and their tap areas follow
                    // the bar.
                    bottomBarRect.set(0, (int) valueAnimator.getAnimatedValue(), getWidth(), (int) valueAnimator.getAnimatedValue() + (getHeight() / 8));
                    soundIcon.setBounds(bottomBarRect.centerX() - (buttonSize / 2), bottomBarRect.centerY() - (buttonSize / 2), bottomBarRect.centerX() + (buttonSize / 2), bottomBarRect.centerY() + (buttonSize / 2));
                    soundCircleIcon.setBounds(bottomBarRect.centerX() - (buttonSize / 2), bottomBarRect.centerY() - (buttonSize / 2), bottomBarRect.centerX() + (buttonSize / 2), bottomBarRect.centerY() + (buttonSize / 2));
                    noAdsIcon.setBounds((getWidth() - 50) - noAdsIcon.getIntrinsicWidth(), bottomBarRect.centerY() - (noAdsIcon.getIntrinsicHeight() / 2), getWidth() - 50, bottomBarRect.centerY() + (noAdsIcon.getIntrinsicHeight() / 2));
                    shareCircleIcon.setBounds((getWidth() - 50) - noAdsIcon.getIntrinsicWidth(), bottomBarRect.centerY() - (shareCircleIcon.getIntrinsicHeight() / 2), getWidth() - 50, bottomBarRect.centerY() + (shareCircleIcon.getIntrinsicHeight() / 2));
                    homeIcon.setBounds(50, bottomBarRect.centerY() - (buttonSize / 2), buttonSize + 50, bottomBarRect.centerY() + (buttonSize / 2));
                    backCircleIcon.setBounds(50, bottomBarRect.centerY() - (buttonSize / 2), buttonSize + 50, bottomBarRect.centerY() + (buttonSize / 2));
                    invalidate();
                }
            });
            // Ending the old fade jumps it to its final value before a new one starts, so two
            // fades never write alpha together.
            if (this.alphaAnimator != null) {
                this.alphaAnimator.end();
            }
            // The two locals now hold alpha values: opening goes 255 to 30, closing 30 to 255.
            if (opening) {
                trigger = 255;
            } else {
                trigger = 30;
            }
            if (opening) {
                destination = 30;
            } else {
                destination = 255;
            }
            this.alphaAnimator = new ValueAnimator();
            this.alphaAnimator.setIntValues(trigger, destination);
            this.alphaAnimator.setDuration(400);
            this.alphaAnimator.setInterpolator(GameCoreLayout.decelerateInterpolator);
            this.alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The mode icon and bar paint fade in when opening and out when closing.
                    // BaseShapeRenderer.setAlpha applies the animated 255/30 value to every tile
                    // renderer.
                    int alpha = (int) (animation.getAnimatedFraction() * 255.0f);
                    if (!opening) {
                        alpha = 255 - alpha;
                    }
                    modeIcon.setAlpha(alpha);
                    iconPaint.setAlpha(alpha);
                    BaseShapeRenderer.setAlpha((int) animation.getAnimatedValue());
                    invalidate();
                }
            });
            this.transitionSet = new AnimatorSet();
            this.transitionSet.playTogether(new Animator[]{this.alphaAnimator, this.slideAnimator});
            this.transitionSet.start();
            return;
        }
        if (opening) {
            this.modeIcon.setAlpha(255);
            this.iconPaint.setAlpha(255);
            BaseShapeRenderer.setAlpha(30);
            this.bottomBarRect.set(0, getHeight() - (getHeight() / 8), getWidth(), getHeight());
            this.soundIcon.setBounds(this.bottomBarRect.centerX() - (this.buttonSize / 2), this.bottomBarRect.centerY() - (this.buttonSize / 2), this.bottomBarRect.centerX() + (this.buttonSize / 2), this.bottomBarRect.centerY() + (this.buttonSize / 2));
            this.soundCircleIcon.setBounds(this.bottomBarRect.centerX() - (this.buttonSize / 2), this.bottomBarRect.centerY() - (this.buttonSize / 2), this.bottomBarRect.centerX() + (this.buttonSize / 2), this.bottomBarRect.centerY() + (this.buttonSize / 2));
            this.noAdsIcon.setBounds((getWidth() - 50) - this.noAdsIcon.getIntrinsicWidth(), this.bottomBarRect.centerY() - (this.noAdsIcon.getIntrinsicHeight() / 2), getWidth() - 50, this.bottomBarRect.centerY() + (this.noAdsIcon.getIntrinsicHeight() / 2));
            this.shareCircleIcon.setBounds((getWidth() - 50) - this.noAdsIcon.getIntrinsicWidth(), this.bottomBarRect.centerY() - (this.shareCircleIcon.getIntrinsicHeight() / 2), getWidth() - 50, this.bottomBarRect.centerY() + (this.shareCircleIcon.getIntrinsicHeight() / 2));
            this.homeIcon.setBounds(50, this.bottomBarRect.centerY() - (this.buttonSize / 2), this.buttonSize + 50, this.bottomBarRect.centerY() + (this.buttonSize / 2));
            this.backCircleIcon.setBounds(50, this.bottomBarRect.centerY() - (this.buttonSize / 2), this.buttonSize + 50, this.bottomBarRect.centerY() + (this.buttonSize / 2));
            invalidate();
        } else {
            this.modeIcon.setAlpha(0);
            this.iconPaint.setAlpha(0);
            BaseShapeRenderer.setAlpha(255);
            this.bottomBarRect.set(0, getHeight(), getWidth(), getHeight() + (getHeight() / 8));
            this.soundIcon.setBounds(this.bottomBarRect.centerX() - (this.buttonSize / 2), this.bottomBarRect.centerY() - (this.buttonSize / 2), this.bottomBarRect.centerX() + (this.buttonSize / 2), this.bottomBarRect.centerY() + (this.buttonSize / 2));
            this.soundCircleIcon.setBounds(this.bottomBarRect.centerX() - (this.buttonSize / 2), this.bottomBarRect.centerY() - (this.buttonSize / 2), this.bottomBarRect.centerX() + (this.buttonSize / 2), this.bottomBarRect.centerY() + (this.buttonSize / 2));
            this.noAdsIcon.setBounds((getWidth() - 50) - this.noAdsIcon.getIntrinsicWidth(), this.bottomBarRect.centerY() - (this.noAdsIcon.getIntrinsicHeight() / 2), getWidth() - 50, this.bottomBarRect.centerY() + (this.noAdsIcon.getIntrinsicHeight() / 2));
            this.shareCircleIcon.setBounds((getWidth() - 50) - this.noAdsIcon.getIntrinsicWidth(), this.bottomBarRect.centerY() - (this.shareCircleIcon.getIntrinsicHeight() / 2), getWidth() - 50, this.bottomBarRect.centerY() + (this.shareCircleIcon.getIntrinsicHeight() / 2));
            this.homeIcon.setBounds(50, this.bottomBarRect.centerY() - (this.buttonSize / 2), this.buttonSize + 50, this.bottomBarRect.centerY() + (this.buttonSize / 2));
            this.backCircleIcon.setBounds(50, this.bottomBarRect.centerY() - (this.buttonSize / 2), this.buttonSize + 50, this.bottomBarRect.centerY() + (this.buttonSize / 2));
            invalidate();
        }
        invalidate();
    }

    private boolean isHardwareLayerSupported() {
        // API 18 is where the hardware pipeline gained clipPath support. Below it, the ripple
        // animations switch the view to a software layer.
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Maps the tile's shape to its shared renderer. A shape with no case leaves tile null, and
     * that node draws nothing.
     */
    private Node createNode(int x, int y, int tileColor, int accentColor, boolean useBitmap) {
        Node node = new Node();
        Tile.TileShape shape = getTileShape(x, y);
        switch (shape) {
            case SINGLE:
                node.tile = this.singleTile;
                break;
            case LINE:
                node.tile = this.lineTile;
                break;
            case CORNER:
                node.tile = this.cornerTile;
                break;
            case TRIPLE:
                node.tile = this.tripleTile;
                break;
            case CROSS:
                node.tile = this.crossTile;
                break;
            case SMALL_SINGLE:
                node.tile = this.smallSingleTile;
                break;
            case CORNER_SPECIAL:
                node.tile = this.cornerSpecialTile;
                break;
            case CROSS_SPECIAL:
                node.tile = this.crossSpecialTile;
                break;
            case TRI_SPECIAL:
                node.tile = this.triSpecialTile;
                break;
            case EYE:
                node.tile = this.eyeTile;
                break;
            default:
                break;
        }
        if (node.tile != null) {
            Bitmap tileBitmap = node.tile.renderBitmap(tileColor, accentColor, this.backgroundColor);
            // Exiting nodes drop the live renderer for a bitmap. The first node of a shape stores
            // an immutable copy, and later nodes of that shape reuse it.
            if (useBitmap) {
                if (this.tileBitmapCache.containsKey(shape)) {
                    tileBitmap = this.tileBitmapCache.get(shape);
                } else {
                    tileBitmap = tileBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    this.tileBitmapCache.put(shape, tileBitmap);
                }
                node.bitmap = tileBitmap;
                node.tile = null;
            }
        }
        node.tileSize = this.tileSize;
        node.rect = new Rect((int) (this.boardOffsetX + ((float) (this.tileSize * x))), (int) (this.boardOffsetY + ((float) (this.tileSize * y))), (int) (this.boardOffsetX + ((float) (this.tileSize * x)) + ((float) this.tileSize)), (int) (this.boardOffsetY + ((float) (this.tileSize * y)) + ((float) this.tileSize)));
        node.rect.set(node.rect);
        // Rotation comes from the tile's display direction: ordinal times 90 degrees.
        node.rotation = (float) (getTileDirection(x, y).ordinal() * 90);
        node.x = x;
        node.y = y;
        return node;
    }

    private void enterLevelSelect() {
        this.levelSelectMode = true;
        animateBottomBar(this.levelSelectMode, true);
        // Arrow alphas: next is dimmed from index 3 on, previous below index 1, matching the
        // limits in onTouchEvent.
        if (this.levelIndex >= 3) {
            this.nextIcon.setAlpha(50);
        } else {
            this.nextIcon.setAlpha(255);
        }
        if (this.levelIndex < 1) {
            this.prevIcon.setAlpha(50);
        } else {
            this.prevIcon.setAlpha(255);
        }
    }

    private void exitLevelSelect() {
        this.levelSelectMode = false;
        animateBottomBar(this.levelSelectMode, true);
    }

    /**
     * Tiles are indexed [column][row], so width is the column count.
     */
    public int getColumnCount() {
        return this.board.width;
    }

    public int getRowCount() {
        return this.board.height;
    }

    public Direction getTileDirection(int x, int y) {
        return this.board.tiles[x][y].getDisplayDirection();
    }

    public Set<Direction> getConnections(int x, int y) {
        return this.board.tiles[x][y].connections;
    }

    public Tile.TileShape getTileShape(int x, int y) {
        return this.board.tiles[x][y].shape();
    }

    public void rotateTile(int x, int y) {
        // A solved board takes no more turns. The turn that solves it starts the reveal straight
        // away.
        if (!isLevelSolved()) {
            this.board.tiles[x][y].rotate();
            if (isLevelSolved()) {
                startReveal(0);
            }
        }
    }

    public boolean isLevelSolved() {
        return this.board != null && this.board.isSolved();
    }

    public void reloadLevel(boolean animate, boolean useRevealTransition) {
        // Reloads with the current light-mode hue and the normal layout.
        loadLevel(LevelManager.getInstance(getContext()).getHue(GameMode.LIGHT), animate, useRevealTransition, false);
    }

    /**
     * Shows the spinner, then loads from one of four sources chosen by mode flags. Network
     * branches may clear loading before their callbacks arrive.
     */
    public void getNextLevel() {
        applyColorScheme(LevelManager.getInstance(getContext()).getHue(GameMode.LIGHT));
        // Counts every load, including the first, from -1 up.
        this.attemptCount++;
        loading = true;
        invalidate();
        if (this.standaloneMode) {
            Gson reader = new Gson();
            Level level = reader.fromJson(currentLevel.getLevelData(), Level.class);
            board = new Board(level, GameMode.LIGHT);
            // On a reload, the stored level is shown unscrambled, without animation, and revealed
            // into the solved menu, whose photo button shares it. needsReload stays set, so the
            // screenshot names the player as the creator.
            if (needsReload) {
                reloadLevel(false, false);
                startReveal(0);
            } else {
                // Fresh play scrambles the stored level and brings it in with the ripple
                // transition.
                board.scramble();
                reloadLevel(true, true);
            }
        } else if (this.fromNetwork) {
            Level level = new Gson().fromJson(currentLevel.getLevelData(), Level.class);
            board = new Board(level, GameMode.LIGHT);
            board.scramble();
            // If the solved menu is still open, the board is replaced but not shown.
            if (!menuOpen) {
                reloadLevel(true, true);
            }
            new LevelCreatorTask(getContext(), currentLevel.getLevelId()) {
                @Override
                public void onTaskCompleted(String result) {
                    // A null or "-1" reply means no creator to look up.
                    if (result != null && !result.equals("-1")) {
                        loadPlayerAvatar(result);
                    }
                }
            }.execute();
            loading = false;
        } else if (this.showLevelNumber) {
            // An empty list triggers a fetch; loadLevelList later calls this method again with
            // entries.
            if (this.levelList.size() > 0) {
                // The index moves only when a solve or the bar's next or previous set advanceLevel.
                // -1 means no entry played yet and maps to the first.
                if (this.levelIndex < this.levelList.size() - 1) {
                    if (this.advanceLevel) {
                        this.levelIndex++;
                        this.advanceLevel = false;
                    }
                    // Covers the first call: with index -1 and no advance, it moves to 0. With a
                    // solve it becomes 0 through the advance, and the -1 check is then skipped.
                    if (this.levelIndex == -1) {
                        this.levelIndex++;
                    }
                    this.currentLevel = this.levelList.get(this.levelIndex);
                    // creatorIds is parallel to levelList only when filled, so it is indexed with
                    // the same position.
                    if (this.creatorIds != null && this.creatorIds.size() > 0) {
                        loadPlayerAvatar("" + this.creatorIds.get(this.levelIndex));
                    }
                    Level level = new Gson().fromJson(currentLevel.getLevelData(), Level.class);
                    board = new Board(level, GameMode.LIGHT);
                    board.scramble();
                    if (!menuOpen) {
                        reloadLevel(true, true);
                    }
                    loading = false;
                } else {
                    // At the last entry the list ends. The last board is reloaded without
                    // animation, and levelsFinished makes draw show the completed screen.
                    levelIndex = -1;
                    reloadLevel(false, false);
                    loading = false;
                    levelsFinished = true;
                }
            } else {
                getTop5Levels();
            }
        } else {
            loadRemoteLevel();
        }
    }

    private void getTop5Levels() {
        // A list saved today is reused. The saved position resumes it, and a saved 4, the last of
        // five, restarts from -1.
        if (AppPreferences.getInstance(getContext()).isTop5DateToday()) {
            levelIndex = AppPreferences.getInstance(getContext()).getLatestTop5LevelPlayed();
            if (levelIndex == 4) {
                levelIndex = -1;
            }
            loadLevelList(AppPreferences.getInstance(getContext()).getTop5LevelsData());
        } else {
            new GetTop5LevelsTask(getContext(), AppPreferences.getInstance(getContext()).getUserId()) {
                @Override
                public void onTaskCompleted(String result) {

                    if (result.contentEquals(getContext().getString(R.string.no_internet_connection))) {
                        Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), 0).show();
                    } else if (result == null || result.contains("null")) {
                        Toast.makeText(getContext(), getContext().getString(R.string.no_levels_available), 0).show();
                        ((GameActivity) getContext()).showMainMenu();
                    } else {
                        AppPreferences.getInstance(getContext()).setTop5LevelsData(result);
                        // Calendar fields 5 and 2 are day of month and month. The saved position
                        // resets to 0 for a fresh list.
                        AppPreferences.getInstance(getContext()).saveTop5Date(Calendar.getInstance().get(5), Calendar.getInstance().get(2));
                        AppPreferences.getInstance(getContext()).setLatestTop5LevelPlayed(0);
                        loadLevelList(result);
                    }
                }
            }.execute();
        }
    }

    private void loadRemoteLevel() {
        new NextGlobalLevelTask(getContext(), AppPreferences.getInstance(getContext()).getUserId()) {
            @Override
            public void onTaskCompleted(String result) {
                if (result.contentEquals(getContext().getString(R.string.no_internet_connection))) {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), 0).show();
                    ((GameActivity) getContext()).showMainMenu();
                    return;
                }
                try {
                    // The reply is a JSON array: element 0 is the level record and element 1 an
                    // object holding the creator's playerId.
                    JSONArray resultArr = new JSONArray(result);
                    if (AppPreferences.getInstance(getContext()).isApiConnected()) {
                        // Stays false until the player lookup returns a player, which keeps the
                        // creator banner hidden until then.
                        hasFriendData = false;
                        GamesApi.playerLookup.loadPlayer(((GameActivity) getContext()).progressManager.getApiClient(), (resultArr.getJSONObject(1)).getString("playerId")).setResultListener(new ResultCallback<PlayerLookup.LoadResult>() {
                            @Override
                            public void onResult(PlayerLookup.LoadResult playersResult) {
                                if (playersResult != null && playersResult.getStatus().getStatusCode() == 0 && playersResult.getPlayers() != null) {
                                    for (Player player : playersResult.getPlayers()) {
                                        hasFriendData = true;
                                        creatorName = player.getDisplayName();
                                        ImageManager.create(getContext()).loadImage(new ImageManager.OnImageLoadedListener() {
                                            @Override
                                            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                                                // A creator without an image leaves playerAvatar
                                                // null, and the creator banner is not drawn.
                                                playerAvatar = drawable;
                                                if (drawable != null) {
                                                    playerAvatar.setBounds(avatarRect);
                                                }
                                                fadeInAvatar();
                                            }
                                        }, player.getIconImageUri());
                                    }
                                }
                            }
                        });
                    }
                    currentLevel = new Gson().fromJson(resultArr.get(0).toString(), LevelRecord.class);
                    Level level = new Gson().fromJson(currentLevel.getLevelData(), Level.class);
                    board = new Board(level, GameMode.LIGHT);
                    board.scramble();
                    // The board is rebuilt even while the menu is open, but it is shown only if
                    // the menu is closed, and on the UI thread.
                    if (!menuOpen) {
                        ((GameActivity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadLevel(true, true);
                            }
                        });
                    }
                    loading = false;
                } catch (JSONException e) {
                    // A reply that is no level, such as the server's text when it has no level left
                    // for this player.
                    e.printStackTrace();
                    Toast.makeText(getContext(), getContext().getString(R.string.no_levels_available), 0).show();
                    ((GameActivity) getContext()).showMainMenu();
                }
            }
        }.execute();
    }


    private void loadLevelList(String result) {
        try {
            JSONArray resultArray = new JSONArray(result);
            // Each entry is a string that holds its own JSON array of [level record, creator
            // object].
            for (int i = 0; i < resultArray.length(); i++) {
                JSONArray currentLevelArray = new JSONArray(resultArray.getString(i));
                if (AppPreferences.getInstance(getContext()).isApiConnected()) {
                    hasFriendData = false;
                    creatorIds.add((currentLevelArray.getJSONObject(1)).getString("playerId"));
                }
                Gson reader = new Gson();
                // currentLevel ends as the last parsed entry; getNextLevel then replaces it with
                // the entry at levelIndex.
                currentLevel = reader.fromJson(currentLevelArray.get(0).toString(), LevelRecord.class);
                levelList.add(currentLevel);
            }
            getNextLevel();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getContext().getString(R.string.no_levels_available), 0).show();
            ((GameActivity) getContext()).showMainMenu();
        }
    }

    private void loadPlayerAvatar(String id) {
        GamesApi.playerLookup.loadPlayer(((GameActivity) getContext()).progressManager.getApiClient(), id).setResultListener(new ResultCallback<PlayerLookup.LoadResult>() {
            @Override
            public void onResult(PlayerLookup.LoadResult playersResult) {
                if (playersResult != null && playersResult.getStatus().getStatusCode() == 0 && playersResult.getPlayers() != null) {
                    for (Player player : playersResult.getPlayers()) {
                        hasFriendData = true;
                        creatorName = player.getDisplayName();
                        ImageManager.create(getContext()).loadImage(new ImageManager.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                                // A null image makes setBounds throw. The exception is caught,
                                // playerAvatar stays null and the banner stays hidden, though the
                                // fade still runs.
                                try {
                                    playerAvatar = drawable;
                                    playerAvatar.setBounds(avatarRect);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                fadeInAvatar();
                            }
                        }, player.getIconImageUri());
                    }
                }
            }
        });
    }

    private void submitLevelScore() {
        // Saves the list position, so a later session today resumes from the level just solved.
        if (this.showLevelNumber) {
            AppPreferences.getInstance(getContext()).setLatestTop5LevelPlayed(this.levelIndex);
        }
        new GlobalLevelSolvedTask(getContext(), AppPreferences.getInstance(getContext()).getUserId(), this.currentLevel.getLevelId()) {
            @Override
            public void onTaskCompleted(String result) {
                // The next level loads whatever the server replies, so a failed report still moves
                // play on.
                getNextLevel();
            }
        }.execute();
    }

    private void refreshSoundIcon() {
        // Toggles music first, then rebuilds the icon drawables. The new drawables have no bounds
        // until the caller lays out the bar again.
        SoundManager.getInstance().toggleMusic();
        if (SoundManager.getInstance().isSilent()) {
            this.soundIcon = ContextCompat.getDrawable(getContext(), SoundManager.getInstance().getSoundIconRes());
            this.soundCircleIcon = ContextCompat.getDrawable(getContext(), R.drawable.circle_outline);
            ColorFilters.setDrawableTint(this.soundCircleIcon, this.tileColor);
            ColorFilters.setDrawableTint(this.soundIcon, this.tileColor);
            return;
        }
        this.soundIcon = ContextCompat.getDrawable(getContext(), SoundManager.getInstance().getSoundIconRes());
        this.soundCircleIcon = ContextCompat.getDrawable(getContext(), R.drawable.circle_filled);
        ColorFilters.setDrawableTint(this.soundCircleIcon, this.tileColor);
        ColorFilters.setDrawableTint(this.soundIcon, this.accentColor);
    }

    private void fadeInAvatar() {
        // Fades the creator banner text and the avatar from 0 to 255 over three seconds.
        ValueAnimator avatarFadeInAnimator = new ValueAnimator();
        avatarFadeInAnimator.setIntValues(0, 255);
        avatarFadeInAnimator.setDuration(3000);
        avatarFadeInAnimator.setInterpolator(GameCoreLayout.decelerateInterpolator);
        avatarFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                creatorAlpha = (int) (valueAnimator.getAnimatedFraction() * 255.0f);
                if (playerAvatar != null) {
                    playerAvatar.setAlpha((int) (valueAnimator.getAnimatedFraction() * 255.0f));
                }
                invalidate();
            }
        });
        avatarFadeInAnimator.start();
    }

    private void drawTopFive(Canvas canvas) {
        // The layout is rebuilt on every frame. The trophy sits at a quarter of the height, with
        // the text from half the height down.
        this.topFivePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        this.topFiveLayout = new StaticLayout(getContext().getString(R.string.top_five_levels_completed), this.topFivePaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        this.topFiveIcon.draw(canvas);
        canvas.save();
        canvas.translate(0.0f, (float) (getHeight() / 2));
        this.topFiveLayout.draw(canvas);
        canvas.restore();
    }

    private void drawNavArrows(Canvas canvas) {
        this.nextIcon.draw(canvas);
        this.prevIcon.draw(canvas);
    }

    private void drawCreator(Canvas canvas) {
        // Callers reach this only with playerAvatar set, per the checks in draw.
        this.playerAvatar.draw(canvas);
        this.creatorPaint.setAlpha(this.creatorAlpha);
        this.creatorPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        this.creatorLayout = new StaticLayout(getContext().getString(R.string.created_by), this.creatorPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        // The text column starts 50 px right of the avatar, which spans 50 to width/6 + 50. The
        // name goes 100 px below the label.
        canvas.translate((float) (getWidth() / 6 + 50 + 50), 50.0f);
        this.creatorLayout.draw(canvas);
        canvas.translate(0.0f, 100.0f);
        this.creatorPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        this.creatorNameLayout = new StaticLayout("   " + this.creatorName, this.creatorPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        this.creatorNameLayout.draw(canvas);
        canvas.restore();
    }

    void logEvent(String action, String label, long value) {
        // Every event from this view goes under one fixed category; the level id is passed as the
        // value.
        this.tracker.send(new AnalyticsEvent.AnalyticsEventBuilder().setCategory("GlobelLevel").setAction(action).setLabel(label).setValue(value).build());
    }

    private Uri saveScreenshot(Context context, Bitmap bitmap, int levelId) {
        try {
            // Every share overwrites the same images/image.png in the cache directory. On an I/O
            // failure, null is returned and nothing is shared.
            File path = new File(context.getCacheDir(), "images");
            path.mkdirs();
            FileOutputStream outputStream = new FileOutputStream(path + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        File imagePath = new File(context.getCacheDir(), "images");
        // The file is exposed as a content Uri through the FileProvider registered under this
        // authority.
        return FileProvider.getUriForFile(context, "com.meldarex.loop.fileprovider", new File(imagePath, "image.png"));
    }

    private void sendShareIntent(Context context, int levelId, Uri bitmapUri) {
        if (bitmapUri != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the chosen app read the content
            // Uri.
            intent.addFlags(1);
            intent.setDataAndType(bitmapUri, context.getContentResolver().getType(bitmapUri));
            intent.putExtra("android.intent.extra.TEXT", getContext().getString(R.string.share_global_whatsapp_message));
            intent.putExtra("android.intent.extra.STREAM", bitmapUri);
            context.startActivity(Intent.createChooser(intent, "Share Image"));
        }
    }

    private void toggleLike() {
        // Flips the like locally and repaints before the server call. The reply is ignored, so the
        // display does not wait on the network.
        if (this.currentLevel.getIsLiked() == 0) {
            this.currentLevel.setIsLiked(1);
        } else {
            this.currentLevel.setIsLiked(0);
        }
        invalidate();
        new LikeGlobalLevelTask(getContext(), AppPreferences.getInstance(getContext()).getUserId(), this.currentLevel.getLevelId()) {
            @Override
            public void onTaskCompleted(String result) {
            }
        }.execute();
    }

    private void drawReportDialog(Canvas canvas) {
        // Rebuilt on every draw. With a height of 1920 and width of 1080 it spans 50 to 1030
        // across and 800 to 1120 down.
        this.dialogRect = new Rect(50, (getHeight() / 2) - (getHeight() / 12), getWidth() - 50, (getHeight() / 2) + (getHeight() / 12));
        Paint whitePaint = new Paint();
        Paint paint = new Paint();
        Paint buttonPaint = new Paint();
        TextPaint buttonsTextPaint = new TextPaint();
        buttonsTextPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        buttonsTextPaint.setFakeBoldText(true);
        buttonsTextPaint.setTextSize(ScreenMetrics.dpToPx(getContext(), 18.0f));
        buttonsTextPaint.setColor(this.accentColor);
        Path path = new Path();
        path.moveTo((float) this.dialogRect.left, (float) this.dialogRect.top);
        path.lineTo((float) this.dialogRect.right, (float) this.dialogRect.top);
        path.lineTo((float) this.dialogRect.right, (float) this.dialogRect.bottom);
        path.lineTo((float) this.dialogRect.left, (float) this.dialogRect.bottom);
        path.close();
        paint.setColor(this.accentColor);
        paint.setStrokeWidth(10.0f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, whitePaint);
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setColor(this.backgroundColor);
        // With that 980 × 320 dialog, the OK button spans 601 to 969 across and 1020 to 1100 down.
        // Cancel, set up below, spans 111 to 479 on the left half.
        Rect okButtonRect = new Rect((this.dialogRect.right - (this.dialogRect.width() / 2)) + (this.dialogRect.width() / 16), (this.dialogRect.bottom - (this.dialogRect.height() / 4)) - (this.dialogRect.height() / 16), this.dialogRect.right - (this.dialogRect.width() / 16), this.dialogRect.bottom - (this.dialogRect.height() / 16));
        Path okButtonPath = new Path();
        okButtonPath.moveTo((float) (okButtonRect.left + 40), (float) okButtonRect.top);
        okButtonPath.lineTo((float) (okButtonRect.right - 40), (float) okButtonRect.top);
        // Each arc rounds a corner with a 40 px box.
        okButtonPath.arcTo(new RectF((float) (okButtonRect.right - 40), (float) okButtonRect.top, (float) okButtonRect.right, (float) (okButtonRect.top + 40)), 270.0f, 90.0f);
        okButtonPath.lineTo((float) okButtonRect.right, (float) (okButtonRect.bottom - 20));
        okButtonPath.arcTo(new RectF((float) (okButtonRect.right - 40), (float) (okButtonRect.bottom - 40), (float) okButtonRect.right, (float) okButtonRect.bottom), 0.0f, 90.0f);
        okButtonPath.lineTo((float) (okButtonRect.left + 20), (float) okButtonRect.bottom);
        okButtonPath.arcTo(new RectF((float) okButtonRect.left, (float) (okButtonRect.bottom - 40), (float) (okButtonRect.left + 40), (float) okButtonRect.bottom), 90.0f, 90.0f);
        okButtonPath.lineTo((float) okButtonRect.left, (float) (okButtonRect.top - 40));
        okButtonPath.arcTo(new RectF((float) okButtonRect.left, (float) okButtonRect.top, (float) (okButtonRect.left + 40), (float) (okButtonRect.top + 40)), 180.0f, 90.0f);
        okButtonPath.close();
        canvas.drawPath(okButtonPath, buttonPaint);
        Rect cancelButtonRect = new Rect(this.dialogRect.left + (this.dialogRect.width() / 16), (this.dialogRect.bottom - (this.dialogRect.height() / 4)) - (this.dialogRect.height() / 16), this.dialogRect.centerX() - (this.dialogRect.width() / 16), this.dialogRect.bottom - (this.dialogRect.height() / 16));
        Path cancelButtonPath = new Path();
        cancelButtonPath.moveTo((float) (cancelButtonRect.left + 40), (float) cancelButtonRect.top);
        cancelButtonPath.lineTo((float) (cancelButtonRect.right - 40), (float) cancelButtonRect.top);
        cancelButtonPath.arcTo(new RectF((float) (cancelButtonRect.right - 40), (float) cancelButtonRect.top, (float) cancelButtonRect.right, (float) (cancelButtonRect.top + 40)), 270.0f, 90.0f);
        cancelButtonPath.lineTo((float) cancelButtonRect.right, (float) (cancelButtonRect.bottom - 20));
        cancelButtonPath.arcTo(new RectF((float) (cancelButtonRect.right - 40), (float) (cancelButtonRect.bottom - 40), (float) cancelButtonRect.right, (float) cancelButtonRect.bottom), 0.0f, 90.0f);
        cancelButtonPath.lineTo((float) cancelButtonRect.left, (float) cancelButtonRect.bottom);
        cancelButtonPath.arcTo(new RectF((float) cancelButtonRect.left, (float) (cancelButtonRect.bottom - 40), (float) (cancelButtonRect.left + 40), (float) cancelButtonRect.bottom), 90.0f, 90.0f);
        cancelButtonPath.lineTo((float) cancelButtonRect.left, (float) (cancelButtonRect.top - 40));
        cancelButtonPath.arcTo(new RectF((float) cancelButtonRect.left, (float) cancelButtonRect.top, (float) (cancelButtonRect.left + 40), (float) (cancelButtonRect.top + 40)), 180.0f, 90.0f);
        cancelButtonPath.close();
        canvas.drawPath(cancelButtonPath, buttonPaint);
        // Tap testing uses the rects saved here, so the dialog's buttons respond only after it has
        // been drawn.
        this.reportButtonRect = okButtonRect;
        this.reportCancelRect = cancelButtonRect;
        TextPaint okPaint = new TextPaint();
        okPaint.setColor(this.accentColor);
        okPaint.setTextSize(ScreenMetrics.dpToPx(getContext(), 16.0f));
        StaticLayout okLayout = new StaticLayout(getContext().getString(R.string.report_level_dialog_positive_button_title), okPaint, ((this.dialogRect.right - (this.dialogRect.width() / 16)) - (this.dialogRect.right - (this.dialogRect.width() / 2))) / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        canvas.translate((float) ((this.dialogRect.right - (this.dialogRect.width() / 16)) - (this.dialogRect.width() / 24)) - ((float) ((this.dialogRect.right - (this.dialogRect.width() / 2)) / 2)), (float) ((this.dialogRect.bottom - (this.dialogRect.height() / 14)) - (this.dialogRect.height() / 8)) - ((float) (this.dialogRect.height() / 16)));
        okLayout.draw(canvas);
        canvas.restore();
        okPaint.setTextSize(ScreenMetrics.dpToPx(getContext(), 16.0f));
        StaticLayout cancelLayout = new StaticLayout(getContext().getString(R.string.report_level_dialog_negative_button_title), okPaint, (this.dialogRect.centerX() - (this.dialogRect.width() / 16)) - (this.dialogRect.left + (this.dialogRect.width() / 16)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        canvas.translate((float) (this.dialogRect.left + (this.dialogRect.width() / 16)), (float) ((this.dialogRect.bottom - (this.dialogRect.height() / 14)) - (this.dialogRect.height() / 8)) - ((float) (this.dialogRect.height() / 16)));
        cancelLayout.draw(canvas);
        canvas.restore();
        okPaint.setTextSize(ScreenMetrics.dpToPx(getContext(), 22.0f));
        okPaint.setTextAlign(Paint.Align.LEFT);
        // The message uses larger left-aligned text near the dialog's top-left corner.
        StaticLayout messageLayout = new StaticLayout(getContext().getString(R.string.report_level_dialog_message), okPaint, this.dialogRect.right - (this.dialogRect.width() / 16), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        canvas.translate((float) (this.dialogRect.left + (this.dialogRect.left / 16)), (float) (this.dialogRect.top + (this.dialogRect.top / 16)));
        messageLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Draw record for one board cell. It holds either a shared live renderer, drawn with the
     * placement fraction, or a cached bitmap, plus its grid position, rect and rotation.
     */
    class Node {
        int alpha;
        Bitmap bitmap;
        float fraction;
        Rect rect;
        float rotation;
        BaseShapeRenderer tile;
        int tileSize;
        int x;
        int y;

        private Node() {
        }

        void draw(Canvas canvas, int primaryColor, int secondaryColor) {
            if (this.tile != null) {
                canvas.save();
                // Rotates around the cell centre, then draws in cell-local coordinates so the
                // renderer can work from (0, 0).
                canvas.rotate(this.rotation, (float) (this.rect.left + (this.tileSize / 2)), (float) (this.rect.top + (this.tileSize / 2)));
                canvas.translate((float) this.rect.left, (float) this.rect.top);
                this.tile.draw(canvas, primaryColor, secondaryColor, backgroundColor, this.fraction);
                canvas.restore();
            } else if (this.bitmap != null) {
                canvas.save();
                canvas.rotate(this.rotation, (float) (this.rect.left + (this.tileSize / 2)), (float) (this.rect.top + (this.tileSize / 2)));
                canvas.drawBitmap(this.bitmap, (float) this.rect.left, (float) this.rect.top, BaseShapeRenderer.sharedPaint);
                canvas.restore();
            }
        }

        void updateRect() {
            // Recomputes the rect from the current board offsets. createScreenshot calls it after
            // moving the board and again after restoring it.
            this.rect = new Rect((int) (boardOffsetX + ((float) (this.tileSize * this.x))), (int) (boardOffsetY + ((float) (this.tileSize * this.y))), (int) (boardOffsetX + ((float) (this.tileSize * this.x)) + ((float) this.tileSize)), (int) (boardOffsetY + ((float) (this.tileSize * this.y)) + ((float) this.tileSize)));
        }

        /**
         * Called by the "rotation" ObjectAnimator. Only this node's rect is repainted.
         */
        void setRotation(float rotation) {
            this.rotation = rotation;
            invalidate(this.rect);
        }

        void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidate(this.rect);
        }

        /**
         * Called by the "fraction" placement animator, which runs from 0 to 1 as the tile is drawn
         * in.
         */
        void setFraction(float fraction) {
            this.fraction = fraction;
            invalidate(this.rect);
        }
    }
}
