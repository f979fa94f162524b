/*
 * A view that fetches one level record from a server, turns it into a scrambled board and draws
 * that board's tiles centred on screen, with a like icon at the bottom left. The constructor sets
 * up paint, icons and colours, then starts the request. The reply handler fills levelRecord and
 * levelGrid and, once the view has a size, calls reload. reload leads to populate, which sizes the
 * shape renderers, builds one Tile per grid cell and can animate them in. onSizeChanged places the
 * like icon and rebuilds the tiles when a grid exists. A tap on the icon flips the record's liked
 * flag, redraws and sends a like request.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;
import com.meldarex.loop.data.parser.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AppPreferences;
import unnamed.ArcRenderer;
import unnamed.ArcWaveLines;
import unnamed.BaseShapeRenderer;
import unnamed.Board;
import unnamed.BracketPair;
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
import unnamed.NextGlobalLevelTask;
import unnamed.OvalAndStem;
import unnamed.PathPool;
import unnamed.GlobalLevelPreviewAnimationRunnable;
import unnamed.ScreenMetrics;
import unnamed.SmallOvalAndStem;
import unnamed.TwoArcs;
import unnamed.VerticalLine;

public class GameGlobalLevelPreviewSceneView extends View {
    /**
     * Shared ARGB evaluator, so colour values given to the non-reveal animators blend channel by
     * channel rather than as plain integers.
     */
    static final TypeEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Null until the server reply is parsed. Its isLiked value picks which like icon draw shows,
     * and toggleLike flips it.
     */
    public LevelRecord levelRecord;

    /**
     * Static, so every instance draws from one generator. It gives each tile animator its random
     * start delay.
     */
    private static final Random random = new Random();
    private final TextPaint textPaint = new TextPaint();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stateFlag = 0;
    /**
     * Set by onSizeChanged. The reply handler checks width > 0 to decide whether the tiles can be
     * laid out yet.
     */
    private int width, height; // current size
    /**
     * Top-left corner of the grid, set in populate so the grid is centred. createTile adds
     * tileSize times the column or row to these.
     */
    private float offsetX, offsetY;
    /**
     * Height taken from the top padding when tiles would otherwise be smaller than the tile_size
     * dimension. populate subtracts it before centring vertically.
     */
    private float extraHeight;
    /**
     * Position of the last newly tracked pointer. The reveal branch of populate captures it when
     * the animation is built.
     */
    private int touchX, touchY;
    private final int textSize;
    private int backgroundColor;
    private int tileColor;
    private int lineColor;
    /**
     * Side length in pixels set by computeLayout. It is even and never above the tile_size
     * dimension.
     */
    private int tileSize;
    /**
     * Renderers are created on the first populate, one per shape. They are shared by every tile of
     * that shape and resized together.
     */
    private BaseShapeRenderer singleTile;
    private BaseShapeRenderer lineTile;
    private BaseShapeRenderer cornerTile;
    private BaseShapeRenderer tripleTile;
    private BaseShapeRenderer crossTile;
    private BaseShapeRenderer eyeTile;
    private BaseShapeRenderer crossSpecialTile;
    private BaseShapeRenderer smallSingleTile;
    private BaseShapeRenderer cornerSpecialTile;
    private BaseShapeRenderer triSpecialTile;


    /**
     * Filled column by column: populate's outer loop is x and its inner loop is y. With 4 rows,
     * the tile at column 2, row 1 sits at index 2*4+1 = 9.
     */
    private final List<Tile> tiles = new ArrayList<>();
    /**
     * Ids of pointers already handled in the current gesture, so a pointer still down is not
     * handled again on a later down event.
     */
    private List<Integer> pointerIds = new ArrayList<>();
    private Rect tempBounds = new Rect();
    /**
     * Null until the reply arrives. getColumnCount, getRowCount, getTileDirection and getTileShape
     * read it directly, so they need it set.
     */
    private Board levelGrid;
    private Drawable screenshotIcon;
    private Drawable likeIcon;
    private Drawable likeActiveIcon;

    public GameGlobalLevelPreviewSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textSize = getResources().getDimensionPixelSize(R.dimen.screenshot_level_text_size);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(FontLoader.loadTypeface(context, FontLoader.fontPath));

        // mutate gives each icon its own drawable state, so changes made here do not reach other
        // drawables loaded from the same resource.
        screenshotIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_screenshot).mutate();
        likeIcon = ContextCompat.getDrawable(getContext(), R.drawable.like).mutate();
        likeActiveIcon = ContextCompat.getDrawable(getContext(), R.drawable.like_active).mutate();

        // Sets the colours from the stored LIGHT hue before any populate, so draw has valid
        // colours from the start.
        applyHue(LevelManager.getInstance(getContext()).getHue(GameMode.LIGHT));
        // Until this request completes, levelRecord and levelGrid stay null: draw shows no tiles
        // and no like icon, and populate is not called.
        loadLevelFromServer();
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

        // Redraws when focus arrives; losing focus triggers no redraw here.
        if (gainFocus) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Bottom left, where the level scene places its like icon.
        final int likeCenterY = h - getResources().getDimensionPixelSize(R.dimen.options_circle_margin_bot);
        // The icon's left edge is a twelfth of the width in: at w = 1080 it starts at x = 90. It
        // keeps its intrinsic size and is centred vertically on likeCenterY.
        likeIcon.setBounds(w / 12, likeCenterY - likeIcon.getIntrinsicHeight() / 2, w / 12 + likeIcon.getIntrinsicWidth(), likeCenterY + likeIcon.getIntrinsicHeight() / 2);
        // The active icon takes the same box, so switching icons in draw does not move it.
        likeActiveIcon.setBounds(likeIcon.getBounds());
        // Before the reply arrives there is no grid, so only the icon moves. The reply handler
        // does the first layout itself.
        if (levelGrid != null) {
            reload(true, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked drops the pointer index bits, so ACTION_POINTER_DOWN matches whichever
        // finger went down.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerCount = event.getPointerCount();
                // The event lists every pointer currently down, so the loop looks for the first
                // one whose id is not yet tracked.
                for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
                    if (pointerIds.contains(event.getPointerId(pointerIndex))) {
                        continue;
                    }
                    pointerIds.add(event.getPointerId(pointerIndex));

                    final int x = (int) event.getX(pointerIndex);
                    final int y = (int) event.getY(pointerIndex);
                    touchX = x;
                    touchY = y;
                    boolean tappedLike = hitTestLike(x, y);

                    if (tappedLike) {
                        toggleLike();
                    } else {
                        // A tap off the icon forgets all tracked ids, so every pointer is handled
                        // again on the next down event.
                        pointerIds.clear();
                    }

                    // Only the first newly tracked pointer is handled.
                    return true;
                }

                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The cast makes this remove(Object) by id value; a plain int would call
                // remove(int) and drop by list index.
                pointerIds.remove((Integer) event.getPointerId(event.getActionIndex()));

                return true;
            }
        }

        // Every event is consumed, so the view keeps getting the rest of each gesture.
        return true;
    }

    private boolean hitTestLike(int x, int y) {
        // Needs the record as well as the box: before the reply no icon is drawn, and toggleLike
        // would read a null record.
        return levelRecord != null && likeIcon.getBounds().contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (int i = 0; i < tiles.size(); i++) {
            tiles.get(i).draw(canvas, tileColor, lineColor);
        }
        // No icon shows until the level has loaded.
        if (levelRecord == null) {
            return;
        }
        // 0 shows the plain icon; any other value shows the active one.
        if (levelRecord.getIsLiked() == 0) {
            likeIcon.draw(canvas);
        } else {
            likeActiveIcon.draw(canvas);
        }
    }

    /**
     * Needs levelGrid set and a known size, since layout and tile creation read both. With animate
     * false, the tiles appear fully drawn at once.
     */
    public void populate(int hue, final boolean animate, final boolean reveal, boolean isOnLaidOutCall) {
        if (singleTile == null) {
            singleTile = new OvalAndStem();
            lineTile = new VerticalLine();
            cornerTile = new ArcRenderer();
            tripleTile = new TwoArcs();
            crossTile = new FourArcRing();
            eyeTile = new ArcWaveLines();
            crossSpecialTile = new BracketPair();
            cornerSpecialTile = new LineRenderer();
            triSpecialTile = new CornerLines();
            smallSingleTile = new SmallOvalAndStem();
        }

        // Must run before the resizes below, because it sets tileSize.
        computeLayout();

        applyHue(hue);

        singleTile.resize(tileSize, true);
        lineTile.resize(tileSize, true);
        cornerTile.resize(tileSize, true);
        cornerTile.resize(tileSize, true);
        tripleTile.resize(tileSize, true);
        crossTile.resize(tileSize, true);
        eyeTile.resize(tileSize, true);
        crossSpecialTile.resize(tileSize, true);
        triSpecialTile.resize(tileSize, true);
        cornerSpecialTile.resize(tileSize, true);
        smallSingleTile.resize(tileSize, true);

        // Uses integer arithmetic. With width 1080, 6 columns and tileSize 142: 540 - 852/2 = 114.
        offsetX = width / 2 - getColumnCount() * tileSize / 2;
        // With height 1920, extraHeight 0, 8 rows and tileSize 142: 960 - 1136/2 = 392.
        offsetY = (height - extraHeight) / 2 - getRowCount() * tileSize / 2;
        tiles.clear();
        for (int x = 0; x < getColumnCount(); x++) {
            for (int y = 0; y < getRowCount(); y++) {

                Tile tile = createTile(x, y, tileColor, lineColor, false);
                tile.alpha = 255;
                tiles.add(tile);
            }
        }

        // Ids tracked before the rebuild are dropped, so they cannot block the next touch.
        pointerIds.clear();


        if (animate) {
            final List<Animator> animators = new ArrayList<>();
            final ValueAnimator animator = new ValueAnimator();

            if (reveal) {
                final int cx = touchX;
                final int cy = touchY;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    boolean started = false;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        invalidate();

                        // The update listener runs every frame. The flag makes the tile animators
                        // start exactly once, when the fraction first passes 0.4.
                        if (!started && animation.getAnimatedFraction() > 0.4) {
                            for (int i = 0; i < animators.size(); i++) {
                                animators.get(i).start();
                            }

                            started = true;
                        }
                    }
                });

                // Counts from 0 to the view's diagonal. For 1080x1920 that is sqrt(1166400 +
                // 3686400) ≈ 2202.9, truncated to 2202.
                animator.setIntValues(0, (int) Math.sqrt(Math.pow(getWidth(), 2.0) + Math.pow(getHeight(), 2.0)));
                animator.setInterpolator(GameCoreLayout.decelerateInterpolator);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Below JELLY_BEAN_MR2 the view uses a software layer while this runs and
                        // returns to a hardware layer when it ends.
                        if (!isJellyBeanMr2OrNewer()) {
                            setLayerType(LAYER_TYPE_SOFTWARE, null);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isJellyBeanMr2OrNewer()) {
                            setLayerType(LAYER_TYPE_HARDWARE, null);
                        }

                        // In the reveal case the background colour is applied only when the scene
                        // animator finishes.
                        setBackgroundColor(backgroundColor);
                    }
                });
            } else { // !reveal
                final ValueAnimator fadeAnimator = new ValueAnimator();
                fadeAnimator.setEvaluator(argbEvaluator);
                fadeAnimator.setDuration(1000);

                animator.setEvaluator(argbEvaluator);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The fade runs alongside the scene animator, since it starts when that
                        // one starts.
                        fadeAnimator.start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Without reveal, the tiles start only after the whole 1000 ms scene
                        // animator ends. With reveal, they start at fraction 0.4.
                        for (Animator animator : animators) {
                            animator.start();
                        }
                    }
                });
            }

            animator.setDuration(1000);


            // Start delays grow with the number of tiles.
            final int delayRange = 1250 * tiles.size() / 104;

            for (int i = 0; i < tiles.size(); i++) {
                // Drives each tile's fraction from 0 to 1 over 400 ms. It does so through
                // Tile.setFraction, found by the property name, which redraws that tile.
                ObjectAnimator tileAnimator = ObjectAnimator.ofFloat(tiles.get(i), Tile.PROPERTY_FRACTION, 0.0f, 1.0f).setDuration(400);
                tileAnimator.setStartDelay(random.nextInt(delayRange + 750));
                tileAnimator.setInterpolator(GameCoreLayout.decelerateInterpolator);
                animators.add(tileAnimator);
            }

            // The start is handed to ScreenMetrics.runAfterLayout instead of starting the animator here.
            ScreenMetrics.runAfterLayout(this, GlobalLevelPreviewAnimationRunnable.create(animator));
            // Asks for a layout pass after the start has been queued.
            requestLayout();
        } else {
            setBackgroundColor(backgroundColor);
            for (Tile tile : tiles) {
                tile.fraction = 1.0f;
            }
        }
    }

    public static void startAnimator(ValueAnimator animator) {
        animator.start();
    }

    private void computeLayout() {
        final int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.scene_padding_left_right);
        final int paddingTopBot = getResources().getDimensionPixelSize(R.dimen.scene_padding_top_bot);
        final int tileSize = getResources().getDimensionPixelSize(R.dimen.tile_size);
        // All operands are int, so this divides as integers before the result becomes float. For
        // example, (1080 - 2*48) / 6 = 164. Math.max keeps a zero count from dividing by zero.
        final float horizontalTileSize = (width - paddingLeftRight * 2) / Math.max(1, getColumnCount());
        float verticalTileSize = (height - paddingTopBot * 2) / Math.max(1, getRowCount());

        // The rows don't fit at the tile_size dimension, so the top padding may shrink, down to
        // scene_padding_top_min.
        if (verticalTileSize < tileSize) {
            final int paddingTopMin = getResources().getDimensionPixelSize(R.dimen.scene_padding_top_min);
            final float extraVerticalSpace = height - paddingTopMin - paddingTopBot;
            final float missingHeight = (tileSize - verticalTileSize) * getRowCount();
            // Takes the lesser of the space the rows need and the space available. With height
            // 1920, top and bottom padding 200, minimum top padding 100, tile_size 180 and 10
            // rows: vertical size 152, missing 280, available 1620 - 1520 = 100. So extraHeight is
            // 100 and the vertical size becomes 162.
            extraHeight = Math.min(extraVerticalSpace - verticalTileSize * getRowCount(), missingHeight);
            verticalTileSize += extraHeight / getRowCount();
        } else {
            extraHeight = 0;
        }

        // Rounds down to an even size, e.g. 143 becomes 142, so size / 2 in draw is an exact
        // centre.
        this.tileSize = (int) Math.min(tileSize, 2.0 * Math.floor(Math.min(verticalTileSize, horizontalTileSize) / 2.0f));
    }

    public void applyHue(int hue) {
        // Hue is in degrees, as HSVToColor expects. Background and tile get the same pale colour
        // (saturation 0.1, value 0.91), while lines are more saturated and darker.
        this.backgroundColor = Color.HSVToColor(new float[]{hue, 0.1f, 0.91f});
        this.tileColor = Color.HSVToColor(new float[]{hue, 0.1f, 0.91f});
        this.lineColor = Color.HSVToColor(new float[]{hue, 0.42f, 0.58f});

        // Both paints take the line colour, so text matches the tile lines.
        paint.setColor(lineColor);
        textPaint.setColor(lineColor);
    }

    private boolean isJellyBeanMr2OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private Tile createTile(int x, int y, int tileColor, int lineColor, boolean forReveal) {

        final Tile tile = new Tile();

        unnamed.Tile.TileShape shape = getTileShape(x, y);

        // A shape the switch does not list leaves tile.tile null, and Tile.draw then falls back to
        // the bitmap branch.
        switch (shape) {
            case SINGLE:
                tile.tile = singleTile;
                break;
            case LINE:
                tile.tile = lineTile;
                break;
            case CORNER:
                tile.tile = cornerTile;
                break;
            case TRIPLE:
                tile.tile = tripleTile;
                break;
            case CROSS:
                tile.tile = crossTile;
                break;
            case SMALL_SINGLE:
                tile.tile = smallSingleTile;
                break;
            case CORNER_SPECIAL:
                tile.tile = cornerSpecialTile;
                break;
            case CROSS_SPECIAL:
                tile.tile = crossSpecialTile;
                break;
            case TRI_SPECIAL:
                tile.tile = triSpecialTile;
                break;
            case EYE:
                tile.tile = eyeTile;
                break;
        }

        if (tile.tile != null) {
        }

        tile.size = tileSize;
        // With offsetX 114 and tileSize 142, column 2 spans x from 398 to 540.
        tile.bounds = new Rect((int) (offsetX + tileSize * x), (int) (offsetY + tileSize * y), (int) (offsetX + tileSize * x + tileSize), (int) (offsetY + tileSize * y + tileSize));
        tile.bounds.set(tile.bounds);

        // Each step of the direction's ordinal turns the tile a quarter: ordinal 1 gives 90
        // degrees and 3 gives 270.
        tile.rotation = getTileDirection(x, y).ordinal() * 90;
        tile.column = x;
        tile.row = y;

        return tile;
    }

    public int getColumnCount() {
        // The board's tiles array is indexed [column][row], matching getTileDirection and
        // getTileShape below.
        return levelGrid.width;
    }

    public int getRowCount() {
        return levelGrid.height;
    }

    public Direction getTileDirection(int x, int y) {
        return levelGrid.tiles[x][y].getDisplayDirection();
    }

    public unnamed.Tile.TileShape getTileShape(int x, int y) {
        return levelGrid.tiles[x][y].shape();
    }

    public void reload(final boolean animate, final boolean reveal) {
        // Each rebuild uses the hue stored for LIGHT mode, the mode the board is built with.
        populate(LevelManager.getInstance(getContext()).getHue(GameMode.LIGHT), animate, reveal, false);
    }

    /**
     * An inner class, so setFraction can invalidate the view and draw can read its
     * backgroundColor.
     */
    class Tile {
        static final String PROPERTY_FRACTION = "fraction";

        /**
         * size is tileSize at creation and sets the rotation pivot. alpha is set to 255 in
         * populate.
         */
        int size, alpha;
        Rect bounds;
        Bitmap bitmap;
        float fraction;
        float rotation;
        int column;
        int row;
        BaseShapeRenderer tile;

        private Tile() {
        }

        /**
         * The setter the PROPERTY_FRACTION animators in populate find by name.
         */
        void setFraction(float fraction) {
            this.fraction = fraction;
            // Rotations are multiples of 90 about the centre, so the tile never leaves bounds and
            // redrawing just that rect covers it.
            invalidate(bounds);
        }

        void draw(Canvas canvas, int tileColor, int lineColor) {
            if (tile != null) {
                canvas.save();
                // Rotates about the tile centre in view coordinates first, then translates. The
                // renderer can then draw from 0 to size in local coordinates.
                canvas.rotate(rotation, bounds.left + size / 2, bounds.top + size / 2);
                canvas.translate(bounds.left, bounds.top);
                tile.draw(canvas, tileColor, lineColor, backgroundColor, fraction);
                canvas.restore();
            } else if (bitmap != null) {
                canvas.save();
                canvas.rotate(rotation, bounds.left + size / 2, bounds.top + size / 2);
                // This branch places the bitmap at the bounds corner directly instead of
                // translating.
                canvas.drawBitmap(bitmap, bounds.left, bounds.top, BaseShapeRenderer.sharedPaint);
                canvas.restore();
            }
        }
    }

    private void loadLevelFromServer() {
        new NextGlobalLevelTask(getContext(), AppPreferences.getInstance(getContext()).getUserId()) {
            @Override
            public void onTaskCompleted(String response) {
                // The task's reply is compared with the no-connection string. Both branches cast
                // the context to GameActivity, so the view must live in one.
                if (response.contentEquals(getContext().getString(R.string.no_internet_connection))) {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    ((GameActivity) getContext()).showMainMenu();
                } else {
                    try {
                        //  json array of json strings of level levelRecord
                        JSONArray levelRecordArray = new JSONArray(response);
                        Gson jsonMapper = new Gson();
                        // Only the first array element is read. Its levelData field is itself JSON
                        // and is parsed a second time into a Level.
                        levelRecord = jsonMapper.fromJson(levelRecordArray.get(0).toString(), LevelRecord.class);
                        Level newLevel = jsonMapper.fromJson(levelRecord.getLevelData(), Level.class);
                        levelGrid = new Board(newLevel, GameMode.LIGHT);
                        // Scrambled before any layout, so the first frame already shows the
                        // mixed-up board.
                        levelGrid.scramble();
                        // The tiles are sized to the view: a reply that comes before the view has
                        // its size leaves them to onSizeChanged.
                        if (width > 0) {
                            reload(true, true);
                        }

                    } catch (JSONException e) {
                        // A reply that is no level list, such as the server's text when it has no
                        // level left for this player.
                        e.printStackTrace();
                        // Tells the player no level is available and returns to the main menu.
                        Toast.makeText(getContext(), getContext().getString(R.string.no_levels_available), Toast.LENGTH_SHORT).show();
                        ((GameActivity) getContext()).showMainMenu();
                    }
                }
            }
        }.execute();
    }

    private void toggleLike() {
        // The flag flips locally before the request is sent. The reply is not read, so the icon
        // keeps the state set here.
        if (levelRecord.getIsLiked() == 0) {
            levelRecord.setIsLiked(1);
        } else {
            levelRecord.setIsLiked(0);
        }
        invalidate();

        // Sends the user id and the level's id.
        new LikeGlobalLevelTask(getContext(), AppPreferences.getInstance(getContext()).getUserId(), levelRecord.getLevelId()) {
            @Override
            public void onTaskCompleted(String response) {
            }
        }.execute();
    }
}
