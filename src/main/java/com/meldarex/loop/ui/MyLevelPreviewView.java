/*
 * Shows one saved level of the player's own list as a small board preview, with tap controls to
 * play, share, like or delete it. setLevel parses the record's JSON into a Board and calls
 * reloadLevel, which goes to buildBoard. buildBoard sizes the tiles from the view's width and
 * height and renders one rotated bitmap per cell into the tiles list, which draw then paints. The
 * board must be set before any grid query, and the size from onSizeChanged should be known before
 * buildBoard runs, because a zero width gives a tileSize of 0. Selection is shared through the
 * static MyLevelsLayout.selectedLevelIndex. A first tap only selects this preview; later taps hit
 * the icon bounds, and the clear icon opens a YES/NO delete confirmation held in confirmingDelete.
 */
package com.meldarex.loop.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;
import com.meldarex.loop.data.parser.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AnalyticsFactory;
import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.ArcRenderer;
import unnamed.ArcWaveLines;
import unnamed.Board;
import unnamed.BaseShapeRenderer;
import unnamed.BracketPair;
import unnamed.ColorFilters;
import unnamed.CornerLines;
import unnamed.Direction;
import unnamed.FontLoader;
import unnamed.FourArcRing;
import unnamed.GameMode;
import com.google.gson.Gson;
import unnamed.LevelManager;
import unnamed.LevelRecord;
import unnamed.LikeGlobalLevelTask;
import unnamed.LineRenderer;
import unnamed.OvalAndStem;
import unnamed.PathPool;
import unnamed.ScreenMetrics;
import unnamed.SmallOvalAndStem;
import unnamed.Tile;
import unnamed.TwoArcs;
import unnamed.VerticalLine;

public class MyLevelPreviewView extends View {

    /**
     * Parent list, used to refresh the selection, to delete this entry and to look up the level to
     * play by levelIndex.
     */
    public MyLevelsLayout levelsLayout;

    /**
     * Set by setLevel; stays null until then, and draw skips the like icon while it is null. Its
     * liked flag and level id drive toggleLike.
     */
    public LevelRecord levelRecord;

    /**
     * Position of this preview in levelsLayout, compared with MyLevelsLayout.selectedLevelIndex to
     * decide whether the overlay is shown; -1 until assigned.
     */
    public int levelIndex = -1;

    /**
     * Shared by every preview to pick the random start delay of each tile animator.
     */
    private final static Random random = new Random();

    private final TextPaint labelTextPaint = new TextPaint();

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 10 px outline used for the view border and for every button circle; applyTheme sets its
     * colour.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Black at alpha 200 of 255, drawn over the tiles so the selected preview's buttons stand out.
     */
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint buttonTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The ten renderers are rebuilt on each buildBoard call, and createTile picks one of them by
     * cell shape.
     */
    private BaseShapeRenderer singleTileDrawer;
    private BaseShapeRenderer lineTileDrawer;
    private BaseShapeRenderer cornerTileDrawer;
    private BaseShapeRenderer tripleTileDrawer;
    private BaseShapeRenderer crossTileDrawer;
    private BaseShapeRenderer eyeTileDrawer;

    private BaseShapeRenderer cornerSpecialDrawer;
    private BaseShapeRenderer triSpecialDrawer;
    private BaseShapeRenderer crossSpecialDrawer;

    private BaseShapeRenderer smallSingleDrawer;

    /**
     * Copies of the size from onSizeChanged; buildBoard reads them, so they are 0 until the first
     * layout.
     */
    private int width, height;
    private int tileSize;

    /**
     * Top-left corner of the grid, chosen in buildBoard so the grid is centred.
     */
    private float offsetX, offsetY;

    /**
     * Extra height found in computeTileSize and taken out of the space used to centre the grid
     * vertically.
     */
    private float verticalPadding;

    /**
     * Position of the last newly tracked pointer, recorded in onTouchEvent.
     */
    private int touchX, touchY;

    private int backgroundColor;

    private int fillColor;
    private int outlineColor;
    /**
     * This initial value is replaced by a new black 3 px stroke paint in the constructor.
     */
    private Paint borderPaint = BaseShapeRenderer.sharedPaint;

    private Board board;

    /**
     * One entry per board cell, added column by column (x outer, y inner) in buildBoard.
     */
    private final List<PreviewTile> tiles = new ArrayList<PreviewTile>();
    /**
     * Ids of pointers that are down and already handled, so a pointer already listed is skipped
     * when a later pointer goes down.
     */
    private List<Integer> pointerIds = new ArrayList<Integer>();

    /**
     * True between a tap on the clear icon and a tap on YES or NO; draw then shows the delete
     * overlay instead of the buttons.
     */
    private boolean confirmingDelete = false;
    private AnalyticsTracker analyticsTracker;

    private final int titleTextSize;
    private final int buttonTextSize;

    /**
     * Heights of the YES and NO labels, measured once in the constructor and used to place the
     * label baselines in drawDeleteOverlay.
     */
    private Rect yesTextBounds;
    private Rect noTextBounds;

    /**
     * Hit areas for YES and NO, set in onSizeChanged around the same centres as the circles drawn
     * in drawDeleteOverlay.
     */
    private Rect yesButtonBounds;
    private Rect noButtonBounds;

    private Drawable shareIcon;
    private Drawable clearIcon;
    private Drawable playIcon;
    private Drawable likeIcon;
    private Drawable activeLikeIcon;

    final static TypeEvaluator argbEvaluator = new ArgbEvaluator();

    /**
     * Sets up analytics, paints, measured label bounds and icons, then applies the theme colours.
     * applyTheme tints the icons, so it has to run after they are loaded.
     */
    public MyLevelPreviewView(Context context, AttributeSet set) {
        super(context, set);

        // Obtain the analytics tracker.
        AnalyticsFactory analyticsFactory = AnalyticsFactory.getInstance(context.getApplicationContext());
        analyticsFactory.setDispatchPeriod(20);
        analyticsTracker = analyticsFactory.newTracker("UA-00000000-0");

        analyticsTracker.enableAdvertisingIdCollection(true);

        analyticsTracker.enableAutoActivityTracking(true);

        analyticsTracker.enableExceptionReporting(false);

        yesTextBounds = new Rect();
        noTextBounds = new Rect();

        yesButtonBounds = new Rect();
        noButtonBounds = new Rect();

        titleTextSize = getResources().getDimensionPixelSize(R.dimen.delete_my_level_text_size);
        buttonTextSize = getResources().getDimensionPixelSize(R.dimen.yes_no_delete_level_text_size);

        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));

        buttonTextPaint.setTextAlign(Paint.Align.CENTER);
        buttonTextPaint.setTextSize(buttonTextSize);
        buttonTextPaint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));

        // Only the heights of these bounds are used, to drop each label below its circle's centre.
        buttonTextPaint.getTextBounds("YES", 0, 3, yesTextBounds);
        buttonTextPaint.getTextBounds("NO", 0, 2, noTextBounds);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10f);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF000000);
        borderPaint.setStrokeWidth(3);

        overlayPaint.setColor(0xFF000000);
        overlayPaint.setAlpha(200);

        // mutate gives each icon its own drawable state, so tinting it here does not change other
        // users of the same resource.
        shareIcon = ContextCompat.getDrawable(getContext(), R.drawable.share).mutate();
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.clear_all_cells).mutate();
        playIcon = ContextCompat.getDrawable(getContext(), R.drawable.play).mutate();
        likeIcon = ContextCompat.getDrawable(getContext(), R.drawable.like).mutate();
        activeLikeIcon = ContextCompat.getDrawable(getContext(), R.drawable.like_active).mutate();

        applyTheme(LevelManager.getInstance(getContext()).getHue(GameMode.LIGHT));
        BaseShapeRenderer.setAlpha(255);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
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
        // Redraws so the focus change shows at once.
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        shareIcon.setBounds(getWidth() - getWidth() / 4 - getWidth() / 20, getWidth() / 20, getWidth() - getWidth() / 4 - getWidth() / 20 + getWidth() / 4, getHeight() / 4 + getWidth() / 20);
        playIcon.setBounds(getWidth() / 2 - playIcon.getIntrinsicWidth() / 2, getHeight() / 2 - playIcon.getIntrinsicHeight() / 2, getWidth() / 2  + playIcon.getIntrinsicWidth() / 2, getHeight() / 2 + playIcon.getIntrinsicHeight() / 2);
        clearIcon.setBounds(width / 20, height / 20, width / 20 + width / 4, height / 20 + height / 4);
        // Bottom centre, below the play circle and between the YES and NO circles of the delete
        // confirmation.
        likeIcon.setBounds(width / 2 - width / 8, height - height / 20 - height / 4, width / 2 + width / 8, height - height / 20);
        // The liked icon shares the exact bounds, so either one can be drawn in the same place.
        activeLikeIcon.setBounds(likeIcon.getBounds());

        // Each button is a box around the centre of a circle, of half-width w/8 and half-height
        // h/8. With 400 by 300, YES is centred on (100,225) and spans 50,188 to 150,262, and NO is
        // centred on (300,225) and spans 250,188 to 350,262.
        yesButtonBounds.set(width / 4 - width / 8, height - height / 4 - height / 8, width / 4 + width / 8, height - height /  4 + height / 8);
        noButtonBounds.set(width - width / 4 - width / 8, height - height / 4 - height / 8, width - width/4 + width / 8, height - height / 4 + height / 8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_POINTER_DOWN) {
            // Finds the first pointer not yet tracked; each branch inside returns, so at most one
            // new pointer is handled per event.
            int index = 0;
            while (index < event.getPointerCount()) {
                if (pointerIds.contains(event.getPointerId(index))) {
                    ++index;
                    continue;
                }
                pointerIds.add(event.getPointerId(index));

                int touchX = (int)event.getX(index);
                int touchY = (int)event.getY(index);

                MyLevelPreviewView.this.touchX = touchX;
                MyLevelPreviewView.this.touchY = touchY;

                // A first tap on a preview that is not selected only selects it and refreshes the
                // list; no button is tested on that tap.
                if (MyLevelsLayout.selectedLevelIndex != levelIndex) {
                    MyLevelsLayout.selectedLevelIndex = levelIndex;
                    levelsLayout.refreshLevels();
                    invalidate();
                    return true;
                }

                // While the confirmation is showing, only YES, NO and the like icon are tested.
                if (confirmingDelete) {
                    // While confirming, YES deletes through the layout and NO closes the overlay;
                    // both redraw so the normal buttons come back.
                    if (hitsYesButton(touchX, touchY)) {
                        confirmingDelete = false;
                        deleteLevel();
                        invalidate();
                        return true;
                    }
                    else if (hitsNoButton(touchX, touchY)) {
                        confirmingDelete = false;
                        invalidate();
                        return true;
                    }
                    // The play, share and clear buttons are hidden behind the confirmation; only
                    // the like icon, drawn on top, still takes a tap.
                    else if (!hitsLikeButton(touchX, touchY)) {
                        pointerIds.clear();
                        return true;
                    }
                }

                if (hitsPlayButton(touchX, touchY)) {
                    playLevel();
                    return true;
                }
                else if (hitsShareButton(touchX, touchY)) {
                    shareLevel();
                    return true;
                }
                else if (hitsClearButton(touchX, touchY)) {
                    startDeleteConfirm();
                    return true;
                }
                else if (hitsLikeButton(touchX, touchY)) {
                    toggleLike();
                    return true;
                }

                // The touch hit no button, so forget the tracked pointers.
                pointerIds.clear();
                return true;
            }
            // Reached only when every pointer in the event was already tracked.
            return true;
        }
        else if (action == MotionEvent.ACTION_POINTER_UP ||
                action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            // Integer.valueOf makes this remove the id by value; List.remove(int) would remove by
            // list position.
            pointerIds.remove(Integer.valueOf(event.getPointerId(event.getActionIndex())));
        }
        return true;
    }

    /**
     * These hit tests read the bounds set in onSizeChanged, so before the first layout they hold
     * empty rects and nothing is hit.
     */
    private boolean hitsLikeButton(int touchX, int touchY) {
        return likeIcon.getBounds().contains(touchX, touchY);
    }

    private boolean hitsPlayButton(int touchX, int touchY) {
        return playIcon.getBounds().contains(touchX, touchY);
    }

    private boolean hitsShareButton(int touchX, int touchY) {
        return shareIcon.getBounds().contains(touchX, touchY);
    }

    private boolean hitsClearButton(int touchX, int touchY) {
        return clearIcon.getBounds().contains(touchX, touchY);
    }

    private boolean hitsYesButton(int touchX, int touchY) {
        return yesButtonBounds.contains(touchX, touchY);
    }

    private boolean hitsNoButton(int touchX, int touchY) {
        return noButtonBounds.contains(touchX, touchY);
    }

    /**
     * Shows the overlay only; nothing is deleted until YES is tapped.
     */
    private void startDeleteConfirm() {
        confirmingDelete = true;
        invalidate();
    }

    private void deleteLevel() {
        levelsLayout.deleteLevel(levelIndex);
    }

    private void playLevel() {
        // The cast requires the view to live in a GameActivity; any other context throws
        // ClassCastException.
        GameActivity gameActivity = (GameActivity) getContext();
        // Plays the entry at levelIndex in the parent's list, while shareLevel passes this view's
        // own levelRecord.
        gameActivity.playMyLevel(levelsLayout.levels.get(levelIndex));
    }

    private void shareLevel() {
        GameActivity gameActivity = (GameActivity) getContext();
        gameActivity.showPreviewLevel(levelRecord);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // A stroke is centred on the rectangle's edges, so half of the 10 px border falls inside
        // the view.
        canvas.drawRect(0, 0, width, height, strokePaint);

        for (int i = 0; i < tiles.size(); i++)
            tiles.get(i).draw(canvas, fillColor, outlineColor);

        if (levelIndex == MyLevelsLayout.selectedLevelIndex) {
            if (confirmingDelete)
                drawDeleteOverlay(canvas);
            else
                drawDefaultOverlay(canvas);
        }

        if (levelRecord != null) {
            // Any non-zero flag counts as liked.
            if (levelRecord.getIsLiked() == 0)
                likeIcon.draw(canvas);
            else
                activeLikeIcon.draw(canvas);
        }
    }

    private void drawDefaultOverlay(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, overlayPaint);

        // Circle of radius w/6 around the centred play icon.
        canvas.drawCircle(width / 2, height / 2, width / 6, strokePaint);

        shareIcon.draw(canvas);

        // Circles of radius h/8 around the clear and share icons. With 400 by 300 the clear circle
        // is centred on (70,52), which matches the middle of its icon bounds.
        canvas.drawCircle(width / 8 + width / 20, height / 8 + height / 20, height / 8, strokePaint);

        canvas.drawCircle(width - width / 8 - width / 20, height / 8 + height / 20, height / 8, strokePaint);

        playIcon.draw(canvas);

        clearIcon.draw(canvas);
    }

    private void drawDeleteOverlay(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, overlayPaint);

        canvas.drawText(getContext().getString(R.string.my_level_delete_level), width / 2, height / 4, titlePaint);
        // YES and NO circles share their centres with yesButtonBounds and noButtonBounds. Each
        // label baseline sits the label's height plus h/24 below the circle centre.
        canvas.drawCircle(width / 4, height - height/4, height / 8, strokePaint);
        canvas.drawText(getContext().getString(R.string.my_level_delete_yes), width / 4, height - height/4 + yesTextBounds.height() + height / 24, buttonTextPaint);

        canvas.drawCircle(width - width/4, height - height/4, height / 8, strokePaint);
        canvas.drawText(getContext().getString(R.string.my_level_delete_no), width - width/4, height - height / 4 + noTextBounds.height() + height / 24, buttonTextPaint);
    }

    /**
     * Rebuilds the whole preview from board: it makes fresh renderers, sizes them, centres the
     * grid, renders one tile per cell and then either animates in or shows the result at once. The
     * board, and ideally the view size, must already be set.
     */
    public void buildBoard(int hue, boolean animate, boolean isUserAction, boolean forceInitialize) {
        singleTileDrawer = new OvalAndStem();
        lineTileDrawer = new VerticalLine();
        cornerTileDrawer = new ArcRenderer();
        tripleTileDrawer = new TwoArcs();
        crossTileDrawer = new FourArcRing();
        eyeTileDrawer = new ArcWaveLines();
        crossSpecialDrawer = new BracketPair();
        cornerSpecialDrawer = new LineRenderer();
        triSpecialDrawer = new CornerLines();
        smallSingleDrawer = new SmallOvalAndStem();

        // Tile size has to be known before the renderers are resized, and the theme before tiles
        // are rendered, because createTile reads backgroundColor.
        computeTileSize();
        applyTheme(hue);

        // A renderer that fails to resize only logs its stack trace, and the rest are still
        // resized.
        try {
            singleTileDrawer.resize(tileSize, false);
            lineTileDrawer.resize(tileSize, false);
            cornerTileDrawer.resize(tileSize, false);
            cornerTileDrawer.resize(tileSize, false);
            tripleTileDrawer.resize(tileSize, false);
            crossTileDrawer.resize(tileSize, false);
            eyeTileDrawer.resize(tileSize, false);

            crossSpecialDrawer.resize(tileSize, false);
            triSpecialDrawer.resize(tileSize, false);
            cornerSpecialDrawer.resize(tileSize, false);

            smallSingleDrawer.resize(tileSize, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Centres the grid. With width 400, 5 columns and tileSize 60: 200 - 150 = 50. Vertically
        // the padding is taken out of the height before halving.
        offsetX = (width / 2) - ((getColumnCount() * tileSize) / 2);
        offsetY = ((height - verticalPadding) / 2) - ((getRowCount() * tileSize) / 2);

        tiles.clear();

        for (int x = 0; x < getColumnCount(); ++x)
            for (int y = 0; y < getRowCount(); ++y) {
                PreviewTile tile = createTile(x, y, fillColor, outlineColor, false);
                // Tiles are built with the current offsets and renderers, so this loop must follow
                // the resize and offset steps above.
                tile.alpha = 20;
                tiles.add(tile);
            }

        // Touches in progress are forgotten, because the rebuild replaces what they were aimed at.
        pointerIds.clear();

        if (animate) {
            final List<Animator> animators = new ArrayList<Animator>();
            ValueAnimator rotationAnimator = new ValueAnimator();

            // For a user action, the animator runs from 0 to the diagonal length (500 for 400 by
            // 300) with deceleration. Each frame redraws, and all tile animators start once, the
            // first time the fraction passes 0.4.
            if (isUserAction) {
                final int touchX = this.touchX;
                final int touchY = this.touchY;
                rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    boolean started = false;

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        MyLevelPreviewView.this.invalidate();
                        if (!started && valueAnimator.getAnimatedFraction() > 0.4) {
                            for (int j = 0; j < animators.size(); j++) {
                                animators.get(j).start();
                            }
                            started = true;
                        }
                    }
                });

                rotationAnimator.setIntValues(0, (int) Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2)));
                rotationAnimator.setInterpolator(GameCoreLayout.decelerateInterpolator);
                rotationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Below API 18 the view draws in software while animating and switches
                        // back to a hardware layer at the end, where the background colour is also
                        // set.
                        if (!supportsLayers())
                            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (!supportsLayers())
                            setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        setBackgroundColor(backgroundColor);
                    }
                });
            }
            else { // not user action
                // Otherwise a 1000 ms colour animator starts together with the main one, and the
                // tile animators start only when the main one ends.
                final ValueAnimator flash = new ValueAnimator();
                flash.setEvaluator(argbEvaluator);
                flash.setDuration(1000);

                rotationAnimator.setEvaluator(argbEvaluator);
                rotationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        flash.start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        for (Animator anAnimator : animators)
                            anAnimator.start();
                    }
                });
            }
            rotationAnimator.setDuration(1000);
            // Integer maths, multiplied before dividing: 25 tiles give 31250 / 104 = 300, so
            // delays are drawn from 0 to 1049 ms. With no tiles the bound is still 750.
            int midTileCount = 1250 * tiles.size() / (24 * 4 + 8);
            for (int i = 0; i < tiles.size(); ++i) {
                // Each tile animates over 400 ms with its own random start delay, so tiles appear
                // at staggered times.
                Animator anim = ObjectAnimator.ofFloat(tiles.get(i), "fraction", 0, 1).setDuration(400);
                anim.setStartDelay(random.nextInt(midTileCount + 1250 - 500));
                anim.setInterpolator(GameCoreLayout.decelerateInterpolator);
                animators.add(anim);
            }

            // The animator is started after the next layout, not in the middle of this call.
            ScreenMetrics.runAfterLayout(this, () -> startAnimator(rotationAnimator));
            requestLayout();
        }

        else {
            // Without animation the final background and full tile scale are set at once.
            setBackgroundColor(backgroundColor);

            for (PreviewTile tile : tiles) {
                tile.scale = 1;
            }
        }

        invalidate();
    }

    public static void startAnimator(ValueAnimator animator) {
        animator.start();
    }

    /**
     * Sets tileSize to the largest even size that fits the grid in the view, capped at the default
     * tile dimension. Math.max guards the width and height divisions against zero columns or rows.
     */
    private void computeTileSize() {
        int defaultTile = getResources().getDimensionPixelSize(R.dimen.tile_size);

        float targetTileWidth = ((width + 0) / Math.max(1, getColumnCount()));
        float targetTileHeight = ((height + 0) / Math.max(1, getRowCount()));
        // The division above is integer division, so the remainder of the height is what is left
        // over. With height 302 and 5 rows: the target is 60, intended is (80 - 60) * 5 = 100 with
        // an 80 default, actual is 2, padding is 2 and the target becomes 60.4.
        if (targetTileHeight < defaultTile) {
            float totalLevelHeight = ((height + 0) + 0);
            float intendedLevelHeight = (defaultTile - targetTileHeight) * getRowCount();
            float actualLevelHeight = totalLevelHeight - getRowCount() * targetTileHeight;
            verticalPadding = Math.min(actualLevelHeight, intendedLevelHeight);
            targetTileHeight += verticalPadding / getRowCount();
        }
        else {
            verticalPadding = 0;
        }

        // An even size keeps tileSize / 2 exact, and draw rotates around that centre point.
        tileSize = (int)Math.min(defaultTile, Math.floor(Math.min(targetTileHeight, targetTileWidth) / 2) * 2);
    }

    /**
     * Loads fixed colours from resources; tiles use the background colour as their fill. It tints
     * share, play and clear, but not the two like icons, and it only affects existing tiles once
     * buildBoard renders them again.
     */
    public void applyTheme(int hue) {
        backgroundColor = ContextCompat.getColor(getContext(), R.color.game_main_background);
        fillColor = backgroundColor;
        outlineColor = ContextCompat.getColor(getContext(), R.color.game_main_outline);
        ColorFilters.setDrawableTint(shareIcon, outlineColor);
        ColorFilters.setDrawableTint(playIcon, outlineColor);
        ColorFilters.setDrawableTint(clearIcon, outlineColor);
        titlePaint.setColor(outlineColor);
        strokePaint.setColor(outlineColor);
        buttonTextPaint.setColor(outlineColor);
        labelTextPaint.setColor(outlineColor);
    }

    private boolean supportsLayers() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Builds one tile with the cell's renderer, rotation and pixel bounds. With offsetX 50,
     * tileSize 60 and x 2, the bounds run from 170 to 230 horizontally.
     */
    private PreviewTile createTile(int x, int y, int fillColor, int outlineColor, boolean forceRedraw) {
        PreviewTile tile = new PreviewTile();
        BaseShapeRenderer drawer = null;

        // A shape with no case here leaves drawer null, so the tile gets no bitmap and draws
        // nothing.
        Tile.TileShape shape = getCellShape(x, y);
        switch(shape) {
            case SINGLE:
                drawer = singleTileDrawer;
                break;
            case LINE:
                drawer = lineTileDrawer;
                break;
            case CORNER:
                drawer = cornerTileDrawer;
                break;
            case TRIPLE:
                drawer = tripleTileDrawer;
                break;
            case CROSS:
                drawer = crossTileDrawer;
                break;

            case SMALL_SINGLE:
                drawer = smallSingleDrawer;
                break;
            case CORNER_SPECIAL:
                drawer = cornerSpecialDrawer;
                break;
            case CROSS_SPECIAL:
                drawer = crossSpecialDrawer;
                break;
            case TRI_SPECIAL:
                drawer = triSpecialDrawer;
                break;
            case EYE:
                drawer = eyeTileDrawer;
                break;
        }

        tile.drawer = drawer;

        if (tile.drawer != null) {
            // The rendered image is copied so the tile holds its own bitmap. The drawer is then
            // dropped, so draw always takes the bitmap path for these tiles.
            tile.bitmap = tile.drawer.renderBitmap(fillColor, outlineColor, backgroundColor).copy(Bitmap.Config.ARGB_8888, false);
            tile.drawer = null;
        }

        tile.tileSize = tileSize;

        tile.bounds = new Rect(
                (int) (offsetX + tileSize * x),
                (int) (offsetY + tileSize * y),
                (int) (offsetX + tileSize * x + tileSize),
                (int) (offsetY + tileSize * y + tileSize));
        tile.bounds.set(tile.bounds);
        // Each direction step is a quarter turn: ordinal 2 gives 180 degrees about the tile
        // centre.
        tile.rotation = getCellDirection(x, y).ordinal() * 90;
        tile.column = x;
        tile.row = y;
        return tile;
    }

    /**
     * These grid queries read board, so they throw until setLevel has set one. Cells are indexed
     * [column][row].
     */
    public int getColumnCount() {
        return board.width;
    }

    public int getRowCount() {
        return board.height;
    }

    public Direction getCellDirection(int x, int y) {
        return board.tiles[x][y].getDisplayDirection();
    }

    public Tile.TileShape getCellShape(int x, int y) {
        return board.tiles[x][y].shape();
    }

    /**
     * Rebuilds with the hue for the light mode; forceInitialize is always false from here.
     */
    public void reloadLevel(boolean animated, boolean isUserAction) {
        int hue = LevelManager.getInstance(getContext()).getHue(GameMode.LIGHT);
        buildBoard(hue, animated, isUserAction, false);
    }

    /**
     * One cell of the preview: either a live renderer or a pre-rendered bitmap, drawn rotated
     * about its centre.
     */
    class PreviewTile {
        float rotation;
        Rect bounds;
        int alpha = 100;
        BaseShapeRenderer drawer;
        Bitmap bitmap;
        int tileSize;
        int column;
        int row;
        float scale = 1;

        /**
         * Both paths rotate about the tile centre, where tileSize / 2 is exact for the even sizes
         * from computeTileSize. The renderer path translates and lets the renderer paint at the
         * current scale, and the bitmap path draws at the tile's top-left corner.
         */
        synchronized void draw(Canvas canvas, int fillColor, int outlineColor) {
            if (drawer != null) {
                canvas.save();
                canvas.rotate(rotation, bounds.left + tileSize / 2, bounds.top + tileSize / 2);
                canvas.translate(bounds.left, bounds.top);
                drawer.draw(canvas, fillColor, outlineColor, backgroundColor, scale);
                canvas.restore();
            }

            else if (bitmap != null) {
                canvas.save();
                canvas.rotate(rotation, bounds.left + tileSize / 2, bounds.top + tileSize / 2);
                canvas.drawBitmap(bitmap, bounds.left, bounds.top, BaseShapeRenderer.sharedPaint);
                canvas.restore();
            }
        }
    }
    /**
     * Flips the local flag and redraws at once, then sends the user id and level id in a
     * background task. The empty callback ignores the response, so the icon stays as toggled
     * whatever the task returns.
     */
    private void toggleLike() {
        if (levelRecord.getIsLiked() == 0)
            levelRecord.setIsLiked(1);
        else
            levelRecord.setIsLiked(0);

        invalidate();

        new LikeGlobalLevelTask(getContext(), AppPreferences.getInstance(getContext()).getUserId(), levelRecord.getLevelId()) {
            @Override
            public void onTaskCompleted(String response) {}
        }.execute();
    }

    /**
     * Entry point for showing a record: the level JSON is parsed with Gson into a Level, wrapped
     * in a light-mode Board, and the preview is rebuilt without animation.
     */
    public void setLevel(LevelRecord levelRecord) {
        this.levelRecord = levelRecord;
        Level level = new Gson().fromJson(levelRecord.getLevelData(), Level.class);
        board = new Board(level, GameMode.LIGHT);
        reloadLevel(false, false);
    }
}
