/*
 * Runs a level editor drawn entirely on one custom View. The user picks a tile shape from a
 * two-row palette, taps cells of an 8 by 8 grid to place, erase, replace or rotate tiles, and uses
 * the arrows to wrap the whole layout one cell in any direction. Saving crops the grid to the box
 * around its placed tiles and encodes each cell as six integers in a Level. LevelManager turns
 * that into a Board, and only a board reported solved is submitted in the background and animated
 * into a share screen with a circular reveal. Share-screen taps either export an image carrying a
 * code for the saved level id or return to editing. Layout fields set in layoutViews (cellSize,
 * gridLeft, gridTop, paletteLeft, paletteTop) are read by drawing, hit testing and createNode, so
 * nodes are only valid once layoutViews has run.
 */
package com.meldarex.loop.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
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
import android.view.animation.DecelerateInterpolator;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;
import com.meldarex.loop.data.parser.Level;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsFactory;
import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.ArcRenderer;
import unnamed.ArcWaveLines;
import unnamed.ArrowPathDrawer;
import unnamed.BarcodeUtils;
import unnamed.BaseShapeRenderer;
import unnamed.Board;
import unnamed.BracketPair;
import unnamed.ColorFilters;
import unnamed.CornerLines;
import unnamed.FontLoader;
import unnamed.FourArcRing;
import unnamed.GameMode;
import unnamed.BarcodeBitmapBuilder;
import unnamed.BarcodeImageType;
import com.google.gson.Gson;
import unnamed.LevelManager;
import unnamed.LevelRecord;
import unnamed.LineRenderer;
import unnamed.OvalAndStem;
import unnamed.PathPool;
import unnamed.ScreenMetrics;
import unnamed.SmallOvalAndStem;
import unnamed.SoundManager;
import unnamed.SubmitLevelTask;
import unnamed.Tile;
import unnamed.TwoArcs;
import unnamed.VerticalLine;

public class LevelBuilderSceneView extends View {
    /**
     * Shared static interpolator; startShareAnimation uses it so the reveal circle grows fast at
     * first and slows as it nears full size.
     */
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Static, so every instance shares one path. The reveal animator rebuilds it as a circle on
     * each frame, and draw paints paperColor everywhere outside it while in share mode.
     */
    static final Path clipPath = new Path();
    /**
     * Set when a save begins and cleared in the submit task's completion callback; while true,
     * taps in share mode neither share nor leave the share screen.
     */
    private boolean busy = false;
    /**
     * Recreated and resized to cellSize in every layoutViews call; createNode hands the same
     * renderer instance to every node of a shape, and nodes built earlier keep the instance they
     * were given.
     */
    private BaseShapeRenderer tileSingle, tileLine, tileCorner, tileTriple, tileCross, tileEye, tileSmallSingle, tileCrossSpecial, tileCornerSpecial, tileTriSpecial;
    /**
     * False while a tile rotation or the share reveal runs; onTouchEvent then consumes every event
     * and returns true without acting on it.
     */
    private boolean inputEnabled = true;
    /**
     * Stays null until the user taps a palette cell or the clear-cell button; EMPTY means erase
     * mode, in which tapping an occupied cell clears it.
     */
    private Tile.TileShape selectedType;
    /**
     * Ten palette nodes in the same row-major order that drawPaletteRow walks, so index i*5+k is
     * the cell in row i, column k.
     */
    private List<Node> paletteNodes = new ArrayList<>();
    /**
     * The four side-button nodes, told apart by the x code that createNode and findNodeAt both
     * switch on.
     */
    private List<Node> specialButtonNodes = new ArrayList<>();
    /**
     * One node per grid cell. It starts in row-major order, but shiftBoard renumbers x and y in
     * place, so after a shift the list order no longer matches cell positions.
     */
    private List<Node> gridNodes = new ArrayList<>();
    /**
     * Nodes of the cropped, solved level, built in submitLevel and drawn only on the share screen;
     * cleared when the user leaves it.
     */
    List<Node> levelNodes = new ArrayList<>();
    /**
     * Both paints start as the shared renderer paint and are replaced by dedicated stroke paints
     * in the constructor before any drawing.
     */
    private Paint gridPaint = BaseShapeRenderer.sharedPaint;
    private Paint blackStrokePaint = BaseShapeRenderer.sharedPaint;
    /**
     * Keyed by Node, which does not override equals or hashCode, so a lookup only matches the
     * exact node instance that was tapped.
     */
    private final Map<Node, Animator> rotationAnimators = new HashMap<>();
    /**
     * Pointer ids already handled; a down event with several pointers skips any id in this list.
     * Most handled taps clear it so the next touch starts fresh.
     */
    private List<Integer> activePointers = new ArrayList<>();
    private boolean clearDialogShown = false;
    private boolean saveInProgress = false;
    private Node pressedNode;
    private String statusText = "";
    /**
     * Set only by a successful submit; the share path reads savedLevelInfo, and onTouchEvent
     * reaches it only when saved is true, so both are set by then.
     */
    private int savedLevelId;
    private LevelRecord savedLevelInfo;
    /**
     * One animator reused for every grid shake. New shakes start only when it is neither started
     * nor running, so rapid taps cannot stack shakes on gridTop or gridLeft.
     */
    ValueAnimator shiftAnimator = new ValueAnimator();
    /**
     * Hit areas for the YES and NO answers of the clear-all dialog, rebuilt in layoutViews to
     * match the circles drawClearDialog draws.
     */
    private Rect yesButtonRect;
    private Rect noButtonRect = new Rect();
    /**
     * Reset to 8 by layoutViews; submitLevel overwrites both with the cropped level's size so the
     * share screen can center it.
     */
    int gridColumns = 8;
    int gridRows = 8;
    /**
     * Palette width in cells, used to center the palette: with 5 cells of 108 px the palette spans
     * 540 px around the view's middle.
     */
    float paletteCellCount = 5;
    /**
     * Pixel bounds of the word YES at the 100 px text size; drawClearDialog lowers both answer
     * labels by half its height to center them on their circles.
     */
    private Rect textBoundsRect;

    /**
     * Switches both draw and onTouchEvent from the editor to the share screen.
     */
    private boolean shareMode = false;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint dimPaint = new Paint();
    private final Paint circleStrokePaint = new Paint();

    /**
     * True only while renderShareImage draws into its bitmap; draw then uses the light background
     * and hides the status text and screenshot icon.
     */
    private boolean capturing = false;
    private boolean saved = false;
    /**
     * Pixels per cell, always a whole number because layoutViews divides two ints before storing
     * it.
     */
    float cellSize;
    /**
     * gridTop and gridLeft move during shakes and the share animation; node rects hold their own
     * copies and follow only when recomputed.
     */
    float gridTop;
    float gridLeft;
    /**
     * gridMargin and gridAnchorY keep the layout-time gridLeft and gridTop, so the arrows stay put
     * while shakes move the grid.
     */
    float gridMargin;
    float gridAnchorY;
    float paletteTop;
    float paletteLeft;

    /**
     * draw rebuilds each arrow's path every frame and handleArrowTap tests each drawer's bounds,
     * so the four drawers keep their own paint and bounds.
     */
    ArrowPathDrawer arrowUp, arrowRight, arrowLeft, arrowDown;
    /**
     * Position of the last new pointer; startShareAnimation centers the reveal circle here, which
     * is where the save button was tapped.
     */
    private int touchX, touchY;

    private Drawable clearCellIcon, clearAllIcon, saveIcon, homeIcon, screenshotIcon;
    private int paperColor, lightColor, darkColor;
    private Level levelData;
    private Board levelResult;

    SoundManager audioPlayer;
    private AnalyticsTracker tracker;

    StaticLayout linkLayout;

    public LevelBuilderSceneView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Sets the dispatch period on the analytics instance for the application context, shared
        // by the whole app rather than this view.
        AnalyticsFactory.getInstance(context.getApplicationContext()).setDispatchPeriod(20);
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(Color.GRAY);
        shadePaint.setAlpha(40);

        dimPaint.setColor(Color.BLACK);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setAlpha(100);

        arrowUp = new ArrowPathDrawer();
        arrowRight = new ArrowPathDrawer();
        arrowLeft = new ArrowPathDrawer();
        arrowDown = new ArrowPathDrawer();

        // paperColor and lightColor come from the same HSV triple and so are equal; darkColor
        // keeps hue 0 with higher saturation and lower brightness.
        paperColor = Color.HSVToColor(new float[] { 0, 0.1f, 0.91f });
        lightColor = Color.HSVToColor(new float[] { 0, 0.1f, 0.91f });
        darkColor = Color.HSVToColor(new float[] { 0, 0.42f, 0.58f });

        // Centered alignment makes every drawText x coordinate in this view the middle of the
        // text, not its left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(100);
        textPaint.setColor(lightColor);
        textPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        clearCellIcon = ContextCompat.getDrawable(getContext(), R.drawable.clear_cell);
        clearAllIcon = ContextCompat.getDrawable(getContext(), R.drawable.clear_all_cells);
        saveIcon = ContextCompat.getDrawable(getContext(), R.drawable.save_level);
        homeIcon = ContextCompat.getDrawable(getContext(), R.drawable.home);
        screenshotIcon = ContextCompat.getDrawable(getContext(), R.drawable.action_screenshot);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setStrokeWidth(20);
        circleStrokePaint.setAlpha(100);
        circleStrokePaint.setColor(lightColor);

        // Every icon is tinted dark for the editor; startShareAnimation later tints the screenshot
        // icon with paperColor for the dark share background.
        ColorFilters.setDrawableTint(clearCellIcon, darkColor);
        ColorFilters.setDrawableTint(clearAllIcon, darkColor);
        ColorFilters.setDrawableTint(saveIcon, darkColor);
        ColorFilters.setDrawableTint(homeIcon, darkColor);
        ColorFilters.setDrawableTint(screenshotIcon, darkColor);
        // sharedPaint is a static paint on BaseShapeRenderer, so this color change applies to
        // every user of it, including bitmap drawing in Node.draw.
        BaseShapeRenderer.sharedPaint.setColor(lightColor);
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(darkColor);
        gridPaint.setStrokeWidth(3);

        blackStrokePaint = new Paint();
        blackStrokePaint.setStyle(Paint.Style.STROKE);
        blackStrokePaint.setColor(Color.BLACK);
        blackStrokePaint.setStrokeWidth(3);

        // Arrow paints are colored once here; the paths themselves are rebuilt on every draw.
        arrowUp.paint.setColor(darkColor);
        arrowLeft.paint.setColor(darkColor);
        arrowDown.paint.setColor(darkColor);
        arrowRight.paint.setColor(darkColor);

        audioPlayer = SoundManager.getInstance();
    }

    /**
     * Reapplies the dark tint to all five icons, the same tint the constructor gives them.
     */
    public void tintIcons() {
        ColorFilters.setDrawableTint(clearCellIcon, darkColor);
        ColorFilters.setDrawableTint(clearAllIcon, darkColor);
        ColorFilters.setDrawableTint(saveIcon, darkColor);
        ColorFilters.setDrawableTint(homeIcon, darkColor);
        ColorFilters.setDrawableTint(screenshotIcon, darkColor);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releases the PathPool's paths when the view leaves the window.
        PathPool.releaseAll();
    }

    @Override protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // layoutViews must come first: fillGridNodes calls createNode, which reads cellSize,
        // gridLeft, gridTop and the renderers it sets. Any placed tiles are discarded on a size
        // change.
        layoutViews();
        fillGridNodes();
    }

    /**
     * Sizes every element from the view's width and height. It runs on each size change and again
     * when the share screen is left, so it resets the grid size and rebuilds the palette and side
     * buttons.
     */
    private void layoutViews() {
        gridColumns = 8;
        gridRows = 8;

        ColorFilters.setDrawableTint(clearCellIcon, darkColor);
        ColorFilters.setDrawableTint(clearAllIcon, darkColor);
        ColorFilters.setDrawableTint(saveIcon, darkColor);
        ColorFilters.setDrawableTint(homeIcon, darkColor);

        int cellCount = 10;

        // Starts at ten cells across and adds two columns until fourteen cells fit in the height.
        // For 1080 by 1920, 108 px cells fit at once (1512 ≤ 1920); for 1080 by 1400 the loop
        // stops at 12 columns with 90 px cells (1260 ≤ 1400).
        cellSize = getWidth() / cellCount;
        while (cellSize * 14 > getHeight()) {
            cellCount += 2;
            cellSize = getWidth() / cellCount;
        }

        // With 1080 by 1920 and 108 px cells: paletteLeft = 540 - 270 = 270, and paletteTop = 1920
        // - 270 = 1650, leaving half a cell below the two palette rows.
        paletteLeft = getWidth() / 2 - cellSize * paletteCellCount / 2;
        paletteTop = getHeight() - (int) (cellSize * 2.5);

        // The grid is centered horizontally (gridLeft = (1080 - 864) / 2 = 108), and gridTop =
        // 1920 - 1650 = 270 mirrors the palette's distance from the bottom, so the grid spans 270
        // to 1134.
        gridLeft = (getWidth() - cellSize * gridColumns) / 2;
        gridTop = getHeight() - paletteTop;

        gridMargin = gridLeft;
        gridAnchorY = gridTop;

        // The clear-cell icon is one cell centered in the left margin beside the palette's first
        // row: center x = 270 / 2 = 135, bounds 81 to 189.
        clearCellIcon.setBounds((int)(paletteLeft/2-cellSize/2),(int)paletteTop, (int)(paletteLeft/2+cellSize/2), (int) (paletteTop+cellSize));
        // The clear-all icon mirrors the clear-cell icon in the right margin: center x = 1080 -
        // 135 = 945.
        clearAllIcon.setBounds((int)(getWidth()-paletteLeft/2-cellSize/2),(int)paletteTop, (int)(getWidth()-paletteLeft/2-cellSize/2+cellSize), (int) (paletteTop+cellSize));

        textBoundsRect = new Rect();
        textPaint.getTextBounds("YES", 0, 3, textBoundsRect);

        yesButtonRect = new Rect();
        // The YES circle's center is x = (540 - 108) / 2 + 108 = 324 and y = gridTop + gridLeft +
        // half the grid = 270 + 108 + 432 = 810. The rect reaches width/16 (67 px) left and up of
        // that center and width/8 (135 px) right and down.
        yesButtonRect.set((int)((getWidth()/2-gridLeft)/2 + gridLeft - getWidth()/16),(int)(gridTop + (gridLeft + cellSize * gridColumns /2)) - getWidth()/16,(int)((getWidth()/2-gridLeft)/2 + gridLeft + getWidth()/8), (int)(gridTop + (gridLeft + cellSize * gridColumns /2)) + getWidth()/8);

        noButtonRect = new Rect();
        // The NO circle's center is x = 540 + 864 / 4 = 756 at the same y as YES; its rect uses
        // the same offsets.
        noButtonRect.set((int)(getWidth() / 2 + cellSize * gridColumns / 4 - getWidth()/16),(int)(gridTop + (gridLeft + cellSize * gridColumns /2)) - getWidth()/16,(int)(getWidth()/2 + cellSize * gridColumns /4 + getWidth()/8), (int)(gridTop + (gridLeft + cellSize * gridColumns /2)) + getWidth()/8);

        // Save sits one cell in from the top-right corner and home one cell in from the top-left,
        // both between 0.5 and 1.5 cells from the top.
        saveIcon.setBounds((int) (getWidth() - cellSize * 2), (int) cellSize / 2, (int) (getWidth() - cellSize), (int) (cellSize * 1.5));
        homeIcon.setBounds((int) cellSize, (int) cellSize / 2, (int) (cellSize * 2), (int) (cellSize * 1.5));

        // Centered at its intrinsic size, with its bottom edge lifted one thirtieth of the height
        // above the view's bottom.
        screenshotIcon.setBounds(getWidth()/2-screenshotIcon.getIntrinsicWidth()/2,getHeight()-screenshotIcon.getIntrinsicHeight()-getHeight()/30,getWidth()/2+screenshotIcon.getIntrinsicWidth()/2,getHeight()-getHeight()/30);
        BaseShapeRenderer.setAlpha(255);

        // Ten shape renderers, one per placeable shape. createNode picks among them, so a shape
        // with no renderer here would draw nothing.
        tileSingle = new OvalAndStem();
        tileLine = new VerticalLine();
        tileCorner = new ArcRenderer();
        tileTriple = new TwoArcs();
        tileCross = new FourArcRing();
        tileEye = new ArcWaveLines();
        tileSmallSingle = new SmallOvalAndStem();
        tileCrossSpecial = new BracketPair();
        tileCornerSpecial = new LineRenderer();
        tileTriSpecial = new CornerLines();

        tileSingle.resize((int) cellSize,false);
        tileLine.resize((int) cellSize,false);
        tileCorner.resize((int) cellSize,false);
        tileTriple.resize((int) cellSize,false);
        tileCross.resize((int) cellSize,false);
        tileEye.resize((int) cellSize,false);
        tileSmallSingle.resize((int) cellSize,false);
        tileCrossSpecial.resize((int) cellSize,false);
        tileCornerSpecial.resize((int) cellSize,false);
        tileTriSpecial.resize((int) cellSize,false);

        // Both lists are cleared before rebuilding so repeated layouts do not add duplicate
        // entries; createPalette needs the bounds and renderers set above.
        paletteNodes.clear();
        specialButtonNodes.clear();
        createPalette();
        addSideButtons();
    }

    /**
     * Creates the grid row by row (y outer, x inner).
     */
    private void fillGridNodes() {
        // Produces gridRows × gridColumns EMPTY nodes, 64 at the default size, so a cell's list
        // index starts out as y * gridColumns + x.
        gridNodes.clear();
        for (int y = 0; y < gridRows; ++y) {
            for (int x = 0; x < gridColumns; ++x) {
                gridNodes.add(createNode(Tile.TileShape.EMPTY, x, y, 0, false));
            }
        }
    }

    // x = -1 is the clear-cell button, 99 clear-all, 98 save, 97 home
    private void addSideButtons() {
        Node button = new Node();
        // Each button is an EMPTY node created with isFromPalette true, so createNode places it by
        // its x code instead of as a palette or grid cell.
        button = createNode(Tile.TileShape.EMPTY, -1, 0, 0, true);
        button.nodeCellType = Tile.TileShape.EMPTY;
        // The -1 button keeps the EMPTY shape, so tapping it sets selectedType to EMPTY, which is
        // erase mode.
        specialButtonNodes.add(button);
        button = createNode(Tile.TileShape.EMPTY, 99, 0, 0, true);
        button.nodeCellType = Tile.TileShape.EMPTY;
        specialButtonNodes.add(button);
        button = createNode(Tile.TileShape.EMPTY, 98, 0, 0, true);
        button.nodeCellType = Tile.TileShape.EMPTY;
        specialButtonNodes.add(button);
        button = createNode(Tile.TileShape.EMPTY, 97, 0, 0, true);
        button.nodeCellType = Tile.TileShape.EMPTY;
        specialButtonNodes.add(button);
    }

    @Override public void draw(Canvas canvas) {
        super.draw(canvas);
        // Edit-mode order matters: tiles first, then the palette and buttons, then grid lines
        // whose translucent fill shades the tiles, arrows, and the clear dialog last so it dims
        // everything else.
        if (!shareMode) {
            canvas.drawColor(lightColor);

            drawGridNodes(canvas);

            drawPaletteRow(canvas);

            drawActionButtons(canvas);

            drawGridLines(canvas);
            drawArrows(canvas);

            if (clearDialogShown) {
                drawClearDialog(canvas);
            }
        } else {
            // The share screen is light while capturing for export and dark on screen; levelNodes
            // are drawn on either background.
            if (capturing) {
                canvas.drawColor(lightColor);
                drawShiftedNodes(canvas);
            }else{
                canvas.drawColor(darkColor);
                drawShiftedNodes(canvas);
            }
            canvas.save();
            // DIFFERENCE clips to everything outside the reveal circle, so paperColor covers the
            // screen except where the circle has grown. The final radius is the view's diagonal,
            // which covers the whole view from any center inside it, so the paper fill is gone
            // once the reveal ends.
            canvas.clipPath(clipPath,Region.Op.DIFFERENCE);
            canvas.drawColor(paperColor);
            canvas.restore();
            // The screenshot icon shows only after a successful submit and is left out of the
            // exported image.
            if (saved && !capturing) {
                drawScreenshotIcon(canvas);
            }
            // Status text is centered horizontally with its baseline fixed 200 px from the top.
            if (!capturing) canvas.drawText(statusText, getWidth()/2, (float) 200, textPaint);

        }
    }

    private void drawScreenshotIcon(Canvas canvas) {
        screenshotIcon.draw(canvas);
    }

    /**
     * Each icon gets a stroked circle of radius half a cell drawn around its bounds' center; the
     * clear-cell circle is also shaded while erase mode is selected.
     */
    private void drawActionButtons(Canvas canvas) {
        canvas.drawCircle(clearAllIcon.getBounds().centerX(), clearAllIcon.getBounds().centerY(), cellSize / 2, gridPaint);
        clearAllIcon.draw(canvas);

        canvas.drawCircle(saveIcon.getBounds().centerX(), saveIcon.getBounds().centerY(), cellSize / 2, gridPaint);
        saveIcon.draw(canvas);

        canvas.drawCircle(homeIcon.getBounds().centerX(), homeIcon.getBounds().centerY(), cellSize / 2, gridPaint);
        homeIcon.draw(canvas);

        canvas.drawCircle(clearCellIcon.getBounds().centerX(), clearCellIcon.getBounds().centerY(), cellSize / 2, gridPaint);
        clearCellIcon.draw(canvas);
        if (selectedType == Tile.TileShape.EMPTY)canvas.drawCircle(clearCellIcon.getBounds().centerX(), clearCellIcon.getBounds().centerY(), cellSize / 2, shadePaint);
    }

    /**
     * Colors are chosen per frame from shareMode: light fill with dark stroke while editing,
     * swapped on the share screen.
     */
    private void drawGridNodes(Canvas canvas) {
        for(Node node : gridNodes) {
            if (shareMode)node.draw(canvas, darkColor, lightColor);
            else node.draw(canvas, lightColor, darkColor);
        }
    }

    /**
     * Same color rule as drawGridNodes, applied to the cropped level nodes shown on the share
     * screen.
     */
    private void drawShiftedNodes(Canvas canvas) {
        for (Node node : levelNodes) {
            if (shareMode)node.draw(canvas, darkColor, lightColor);
            else node.draw(canvas, lightColor, darkColor);
        }
    }

    /**
     * Each cell gets a stroked outline plus a translucent gray fill at alpha 40; since this runs
     * after the tiles, the shade lies over them.
     */
    private void drawGridLines(Canvas canvas) {
        for (int i = 0; i < gridColumns; ++i) {
            for (int j = 0; j < gridColumns; ++j) {
                canvas.drawRect(gridLeft + i * cellSize, gridTop + j * cellSize, gridLeft + i * cellSize + cellSize, gridTop + j * cellSize + cellSize, gridPaint);
                canvas.drawRect(i * cellSize + gridLeft, j * cellSize + gridTop, gridLeft + i * cellSize + cellSize, gridTop + j * cellSize + cellSize, shadePaint);
            }
        }
    }

    /**
     * Walks the same 2 by 5 order as createPalette, so j = i*5 + k picks the node for that cell.
     * It relies on paletteNodes holding all ten nodes, which layoutViews ensures.
     */
    private void drawPaletteRow(Canvas canvas) {
        int j = 0;
        for (int i = 0; i < 2; ++i) {
            for (int k = 0; k < 5; ++k){
                paletteNodes.get(j).draw(canvas, lightColor,darkColor);
                // Each outline starts at paletteLeft and ends at the right edge of cell k, so the
                // five overlapping strokes together trace every cell border in the row.
                canvas.drawRect(paletteLeft, paletteTop + cellSize * i, paletteLeft + k * cellSize + cellSize, paletteTop + cellSize + i * cellSize, gridPaint);
                if (paletteNodes.get(j).nodeCellType == selectedType) {
                    canvas.drawRect(k * cellSize + paletteLeft, i * cellSize + paletteTop, paletteLeft + k * cellSize + cellSize, paletteTop + cellSize + i * cellSize, shadePaint);
                }
                ++j;
            }
        }
    }
    /**
     * Each arrow sits halfway into the margin beside the grid, sized half a cell. With the 1080 by
     * 1920 layout the up arrow is at (540, 216), right at (1026, 702), left at (54, 702) and down
     * at (540, 1188).
     */
    private void drawArrows(Canvas canvas) {
        canvas.drawPath(arrowUp.buildArrow(getWidth()/2, gridAnchorY - gridMargin / 2, cellSize / 2, ArrowPathDrawer.ArrowDirection.UP), arrowUp.paint);
        canvas.drawPath(arrowRight.buildArrow(getWidth() - gridMargin / 2, gridAnchorY + cellSize * gridColumns / 2, cellSize / 2, ArrowPathDrawer.ArrowDirection.RIGHT), arrowRight.paint);
        canvas.drawPath(arrowLeft.buildArrow(gridMargin / 2, gridAnchorY + cellSize * gridColumns / 2, cellSize / 2, ArrowPathDrawer.ArrowDirection.LEFT), arrowLeft.paint);
        canvas.drawPath(arrowDown.buildArrow(getWidth()/2, gridAnchorY + cellSize * gridColumns + gridMargin / 2, cellSize / 2, ArrowPathDrawer.ArrowDirection.DOWN), arrowDown.paint);
    }

    /**
     * Dims the grid area, then draws the question and the two answers. With the 1080 by 1920
     * layout the question's baseline is at 270 + 108 + 216 = 594, and the answer circles have
     * radius width/8 = 135.
     */
    private void drawClearDialog(Canvas canvas) {
        canvas.drawRect(gridLeft,gridTop,getWidth()-gridLeft,gridTop+cellSize*gridColumns,dimPaint);
        canvas. drawText(getContext().getString(R.string.level_builder_clear_all), getWidth()/2,gridTop+((gridLeft + cellSize * gridColumns /4)),textPaint);
        canvas.drawCircle((float) ((getWidth()/2-gridLeft)/2 + gridLeft),gridTop+((gridLeft + cellSize * gridColumns /2)),getWidth()/8,circleStrokePaint);
        canvas.drawText(getContext().getString(R.string.level_builder_yes), (float) ((getWidth()/2-gridLeft)/2 + gridLeft),gridTop+((gridLeft + cellSize * gridColumns /2))+textBoundsRect.height() / 2 ,textPaint);
        canvas.drawCircle((float) (getWidth()/2 + cellSize * gridColumns /4),gridTop+((gridLeft + cellSize * gridColumns /2)),getWidth()/8,circleStrokePaint);
        canvas.drawText(getContext().getString(R.string.level_builder_no), (float) (getWidth()/2 + cellSize * gridColumns /4),gridTop+((gridLeft + cellSize * gridColumns /2))+textBoundsRect.height() / 2 ,textPaint);
    }

    /**
     * For each new pointer the checks run in priority order: share screen, clear dialog answers,
     * palette and buttons, arrows, then grid cells. The first one that handles the tap returns,
     * except grid placement, which continues with the next pointer.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        // Returning true still consumes the gesture, so taps made during an animation are dropped
        // rather than queued.
        if (!inputEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // Pointer ids already in the list were handled by an earlier event of the same
                    // gesture and are skipped.
                    if (!activePointers.contains(event.getPointerId(i))) {
                        activePointers.add(event.getPointerId(i));
                    }
                    else {
                        continue;
                    }
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    // On the share screen any tap, when no save is pending, either shares (if the
                    // level saved and the icon was hit) or leaves. Leaving reruns layoutViews,
                    // which restores the 8 by 8 size and grid position that the share animation
                    // changed, and clears the grid only after a successful save.
                    if (shareMode) {
                        if (!busy) {
                            if (saved && screenshotIcon.getBounds().contains(touchX, touchY)) {
                                shareScreenshot(getContext(), renderShareImage());
                            } else {
                                shareMode = false;
                                levelNodes.clear();
                                layoutViews();
                                if (saved) fillGridNodes();
                                invalidate();
                            }
                        }
                        activePointers.clear();
                        return super.onTouchEvent(event);
                    }
                    // Only taps inside YES or NO close the dialog; other taps fall through to the
                    // checks below.
                    if (clearDialogShown) {
                        if (yesButtonRect.contains((int) event.getX(), (int) event.getY())) {
                            clearDialogShown = false;
                            clearGrid();
                            activePointers.clear();
                            invalidate();
                            return super.onTouchEvent(event);
                        }
                        if (noButtonRect.contains((int) event.getX(), (int) event.getY())) {
                            clearDialogShown = false;
                            activePointers.clear();
                            invalidate();
                            return super.onTouchEvent(event);
                        }
                    }
                    // findNodeAt acts as well as finds: it selects a shape, opens the clear
                    // dialog, submits the level or returns home, depending on what was hit.
                    if (findNodeAt((int) event.getX(), (int) event.getY()) != null) {
                        invalidate();
                        activePointers.clear();
                        return super.onTouchEvent(event);
                    }
                    if (handleArrowTap((int) event.getX(), (int) event.getY())) {
                        activePointers.clear();
                        return super.onTouchEvent(event);
                    }
                    pressedNode = findGridNodeAt((int) event.getX(), (int) event.getY());

                    if (pressedNode != null) {
                        // An empty cell takes the selected shape, and in erase mode an occupied
                        // cell becomes EMPTY, since createNode gives EMPTY nodes no renderer. If
                        // nothing has been picked yet (selectedType null) the tap changes nothing.
                        if (pressedNode.nodeCellType == Tile.TileShape.EMPTY || (pressedNode.nodeCellType != Tile.TileShape.EMPTY && selectedType == Tile.TileShape.EMPTY)) {
                            if (selectedType != null) {
                                gridNodes.set(gridNodes.indexOf(pressedNode), createNode(selectedType, pressedNode.x, pressedNode.y, 0, false));
                            }
                            activePointers.clear();
                            invalidate();
                            continue;
                        }
                        // A different shape replaces the tile outright, starting again at rotation
                        // 0.
                        if (pressedNode.nodeCellType != Tile.TileShape.EMPTY && selectedType != Tile.TileShape.EMPTY && selectedType != pressedNode.nodeCellType) {
                            if (selectedType != null) {
                                gridNodes.set(gridNodes.indexOf(pressedNode), createNode(selectedType, pressedNode.x, pressedNode.y, 0, false));
                            }
                            activePointers.clear();
                            invalidate();
                            continue;
                        }
                        // tapping a cell with the same shape rotates it by 90 degrees
                        final Node rotationNode = pressedNode;
                        // An animator still registered for this node is ended before a new one is
                        // created for it.
                        if (rotationAnimators.containsKey(rotationNode)) {
                            rotationAnimators.get(rotationNode).end();
                            rotationAnimators.remove(rotationNode);
                        }

                        // Animates the node's rotation property from its current angle to 90
                        // degrees more over 150 ms. Angles keep growing with each tap (90, 180,
                        // 270, 360, 450, ...), and submitLevel reduces them modulo 360.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(pressedNode, "rotation", pressedNode.rotation, pressedNode.rotation + 90).setDuration(150);
                        rotationAnimators.put(rotationNode, animator);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationStart(Animator animation) {
                                // Input is off for the whole animation, so selectedType cannot
                                // change before onAnimationEnd reuses it.
                                inputEnabled = false;
                                audioPlayer.playTurn();
                            }

                            @Override public void onAnimationEnd(Animator animation) {
                                // Swaps in a fresh node of the same shape carrying the final angle
                                // as an int; this branch only runs when selectedType equals the
                                // cell's shape, so the shape is kept.
                                gridNodes.set(gridNodes.indexOf(rotationNode), createNode(selectedType, rotationNode.x, rotationNode.y, (int) rotationNode.rotation, false));
                                rotationAnimators.remove(rotationNode);
                                activePointers.clear();
                                inputEnabled = true;
                                invalidate();
                            }
                        });
                        animator.start();
                    } else {
                        // A tap on no target just drops its pointer.
                        activePointers.clear();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Integer.valueOf makes this call remove(Object), removing the id itself; a plain
                // int would call remove(int) and remove by list position.
                activePointers.remove(Integer.valueOf(event.getPointerId(event.getActionIndex())));
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Fills the palette in the order drawPaletteRow expects, using j = i*5 + k to pick the shape.
     * Row 0 holds SINGLE, LINE, CORNER, CROSS and TRIPLE, and row 1 holds SMALL_SINGLE, EYE,
     * CORNER_SPECIAL, CROSS_SPECIAL and TRI_SPECIAL. Each node's x and y are its palette column
     * and row.
     */
    private void createPalette() {
        int j = 0;
        Node node = new Node();
        for (int i = 0; i < 2; ++i) {
            for (int k = 0; k < 5; ++k){
                switch (j) {
                    case 0:
                        node = createNode(Tile.TileShape.SINGLE, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.SINGLE;
                        break;
                    case 1:
                        node = createNode(Tile.TileShape.LINE, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.LINE;
                        break;
                    case 2:
                        node = createNode(Tile.TileShape.CORNER, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.CORNER;
                        break;
                    case 3:
                        node = createNode(Tile.TileShape.CROSS, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.CROSS;
                        break;
                    case 4:
                        node = createNode(Tile.TileShape.TRIPLE, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.TRIPLE;
                        break;
                    case 5:
                        node = createNode(Tile.TileShape.SMALL_SINGLE, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.SMALL_SINGLE;
                        node.SpecialModifier = 1;
                        break;
                    case 6:
                        node = createNode(Tile.TileShape.EYE, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.EYE;
                        node.SpecialModifier = 1;
                        break;
                    case 7:
                        node = createNode(Tile.TileShape.CORNER_SPECIAL, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.CORNER_SPECIAL;
                        node.SpecialModifier = 2;
                        break;
                    case 8:
                        node = createNode(Tile.TileShape.CROSS_SPECIAL, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.CROSS_SPECIAL;
                        node.SpecialModifier = 1;
                        break;
                    case 9:
                        node = createNode(Tile.TileShape.TRI_SPECIAL, k, i, 0, true);
                        node.nodeCellType = Tile.TileShape.TRI_SPECIAL;
                        node.SpecialModifier = 1;
                        break;
                }
                // setAlpha also invalidates the node's rect.
                node.setAlpha(255);
                paletteNodes.add(node);
                ++j;
            }
        }
    }

    /**
     * Maps a shape to its shared renderer and special modifier (2 for CORNER_SPECIAL, 1 for the
     * other special shapes and EYE and SMALL_SINGLE, 0 otherwise). It then places the node either
     * by palette and side-button rules or on the grid, and returns null only when type is null.
     */
    private Node createNode(Tile.TileShape type, int x, int y, int rotation, boolean isFromPalette) {

        Node node = null;
        Node button = new Node();
        if (type != null) {
            switch (type) {
                case EMPTY: {
                    button.nodeCellType = Tile.TileShape.EMPTY;
                    break;
                }
                case  SINGLE: {
                    button.tile = tileSingle;
                    button.nodeCellType = Tile.TileShape.SINGLE;
                    break;
                }
                case LINE: {
                    button.tile = tileLine;
                    button.nodeCellType = Tile.TileShape.LINE;
                    break;
                }
                case CORNER: {
                    button.tile = tileCorner;
                    button.nodeCellType = Tile.TileShape.CORNER;
                    break;
                }
                case TRIPLE: {
                    button.tile = tileTriple;
                    button.nodeCellType = Tile.TileShape.TRIPLE;
                    break;
                }
                case CROSS: {
                    button.tile = tileCross;
                    button.nodeCellType = Tile.TileShape.CROSS;
                    break;
                }
                case EYE: {
                    button.tile = tileEye;
                    button.nodeCellType = Tile.TileShape.EYE;
                    button.SpecialModifier = 1;
                    break;
                }
                case SMALL_SINGLE: {
                    button.tile = tileSmallSingle;
                    button.nodeCellType = Tile.TileShape.SMALL_SINGLE;
                    button.SpecialModifier = 1;
                    break;
                }
                case CROSS_SPECIAL: {
                    button.tile = tileCrossSpecial;
                    button.nodeCellType = Tile.TileShape.CROSS_SPECIAL;
                    button.SpecialModifier = 1;
                    break;
                }
                case CORNER_SPECIAL: {
                    button.tile = tileCornerSpecial;
                    button.nodeCellType = Tile.TileShape.CORNER_SPECIAL;
                    button.SpecialModifier = 2;
                    break;
                }
                case TRI_SPECIAL: {
                    button.tile = tileTriSpecial;
                    button.nodeCellType = Tile.TileShape.TRI_SPECIAL;
                    button.SpecialModifier = 1;
                    break;
                }
            }
            if (button.tile != null) {
                // A bitmap is rendered only for shapes that have a renderer; EMPTY nodes get
                // neither, so Node.draw skips them.
                button.bitmap = button.tile.renderBitmap(lightColor,darkColor,paperColor).copy(Bitmap.Config.ARGB_8888,false);
            }
            button.tileSize = (int) cellSize;
            if (isFromPalette) {
                // negative x and 99, 98, 97 are the side buttons rather than palette cells
                if (x < 0) {
                    // x = -1 is the clear-cell button, where its icon is drawn.
                    button.rect = new Rect((int) (paletteLeft / 2 - cellSize / 2), (int) paletteTop, (int) (paletteLeft / 2 - cellSize / 2 + cellSize), (int) (paletteTop + cellSize));
                } else if (x == 99) {
                    // x = 99 is the clear-all button, with the same bounds as its icon in the
                    // right margin.
                    button.rect = new Rect((int) (getWidth() - paletteLeft / 2 - cellSize / 2), (int) paletteTop, (int) (getWidth() - paletteLeft / 2 - cellSize / 2 + cellSize), (int) (paletteTop + cellSize));
                } else if (x == 98) {
                    // The save and home nodes use the icons' bounds, so their hit areas match the
                    // drawn icons.
                    button.rect = saveIcon.getBounds();
                } else if (x == 97) {
                    button.rect = homeIcon.getBounds();
                } else {
                    // Palette cell (k, i) sits k cells right and i cells below the palette's
                    // top-left corner: with the default layout, cell (2, 1) covers 486..594 by
                    // 1758..1866.
                    button.rect = new Rect((int) (paletteLeft + cellSize * x), (int) (paletteTop + cellSize * y), (int) (paletteLeft + cellSize * x + cellSize), (int) (paletteTop + cellSize * y + cellSize));
                }
            } else {
                // Grid cell (x, y) with gridLeft 108, gridTop 270 and 108 px cells: (3, 2) covers
                // 432..540 by 486..594.
                button.rect = new Rect((int) (gridLeft + cellSize * x), (int) (gridTop + cellSize * y), (int) (gridLeft + cellSize * x + cellSize), (int) (gridTop + cellSize * y + cellSize));
            }
            button.alpha = 255;
            button.rect.set(button.rect);
            // Rotation is in degrees; grid nodes always start at 0 except the replacement made
            // after a rotation and nodes built for the share screen.
            button.rotation = rotation;
            button.x = x;
            button.y = y;
            node = button;
        }
        return node;
    }

    /**
     * Palette cells are checked before side buttons. Returns the hit node, or null when neither
     * palette nor buttons contain the point. The home branch casts the context, so the view must
     * be hosted in a GameActivity.
     */
    private Node findNodeAt(int x, int y) {
        for (Node node : paletteNodes) {
            if (node.rect.contains(x, y)) {
                selectedType = node.nodeCellType;
                return node;
            }
        }
        for (Node node : specialButtonNodes) {
            if (node.rect.contains(x, y)) {
                if (node.x == 99) {
                    clearDialogShown = true;
                    return node;
                } else if (node.x == 98) {
                    submitLevel();
                    return node;
                } else if (node.x == 97) {
                    ((GameActivity)getContext()).showMainMenu();
                    return node;
                } else {
                    selectedType = node.nodeCellType;
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Tests up, down, right, then left, and the first arrow containing the point wins; returns
     * false when no arrow was hit so the tap can go on to the grid.
     */
    private boolean handleArrowTap(int x, int y) {
        if (arrowUp.bounds.contains(x, y)) {
            shiftBoard(Direction.UP);
        } else if (arrowDown.bounds.contains(x, y)) {
            shiftBoard(Direction.DOWN);
        } else if (arrowRight.bounds.contains(x, y)) {
            shiftBoard(Direction.RIGHT);
        } else if (arrowLeft.bounds.contains(x, y)) {
            shiftBoard(Direction.LEFT);
        } else {
            return false;
        }
        return true;
    }
    /**
     * Shift direction for the editor grid, separate from the connection directions used by Tile.
     */
    enum Direction { UP, DOWN, LEFT, RIGHT }

    // Wraps every cell one step in the given direction; shakes the grid instead if a tile sits on that edge.
    private void shiftBoard(Direction direction) {
        // Shift requests made while a shake is running are ignored.
        if ((shiftAnimator == null || !shiftAnimator.isRunning()) && !shiftAnimator.isStarted())  {
            boolean full = true;
            switch (direction) {
                case UP: {
                    // If any tile lies on the edge the grid would shift toward, a shake plays and
                    // nothing moves; break leaves the scan after the first such tile, so only one
                    // shake starts.
                    for (int i = 0; i < gridNodes.size(); ++i) {
                        if (gridNodes.get(i).nodeCellType != Tile.TileShape.EMPTY) {
                            if (gridNodes.get(i).y == 0) {
                                full = false;
                                // The shake runs gridTop 20 px up and back, 50 ms per pass with 5
                                // reverse repeats: six passes, 300 ms. The sixth pass runs
                                // backward, so gridTop ends where it started. Node rects are not
                                // recomputed, so the tiles stay still while the lines move.
                                shiftAnimator = ValueAnimator.ofFloat(gridTop, gridTop-20);
                                shiftAnimator.setDuration(50);
                                shiftAnimator.setRepeatCount(5);
                                shiftAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        gridTop = (float) valueAnimator.getAnimatedValue();
                                        invalidate();
                                    }
                                });
                                shiftAnimator.start();
                                break;
                            }
                        }
                    }
                    if (full) {
                        // Only reached when the top row is empty, so only empty cells wrap: y = 3
                        // becomes 2 and y = 0 becomes 7. The rects are recomputed at once so hit
                        // tests and drawing follow.
                        for (int i = 0; i < gridNodes.size(); ++i) {
                            if (gridNodes.get(i).y == 0) {
                                gridNodes.get(i).y = gridColumns - 1;
                            } else {
                                gridNodes.get(i).y -= 1;
                            }
                            gridNodes.get(i).rect.set(new Rect((int) (gridLeft + gridNodes.get(i).x * cellSize),
                                    (int) (gridTop + gridNodes.get(i).y * cellSize),
                                    (int) (gridLeft + gridNodes.get(i).x * cellSize + cellSize),
                                    (int) (gridTop + gridNodes.get(i).y * cellSize + cellSize)));
                        }
                        invalidate();
                    }
                    break;
                }

                case DOWN: {
                    // Same as UP but toward the bottom edge; a tile in the last row blocks the
                    // shift.
                    for (int i = 0; i < gridNodes.size(); ++i) {
                        if (gridNodes.get(i).nodeCellType != Tile.TileShape.EMPTY) {
                            if (gridNodes.get(i).y == gridColumns - 1) {
                                full = false;
                                // The shake moves gridTop 20 px down and back with the same timing
                                // as UP.
                                shiftAnimator = ValueAnimator.ofFloat(gridTop, gridTop + 20);
                                shiftAnimator.setDuration(50);
                                shiftAnimator.setRepeatCount(5);
                                shiftAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        gridTop = (float) valueAnimator.getAnimatedValue();
                                        invalidate();
                                    }
                                });
                                shiftAnimator.start();
                                break;
                            }
                        }
                    }

                    if (full) {
                        // Cells move down one row, and the last row wraps to row 0: y = 7 becomes
                        // 0 and y = 3 becomes 4.
                        for (int i = 0; i < gridNodes.size(); ++i) {
                            if (gridNodes.get(i).y == gridColumns - 1) {
                                gridNodes.get(i).y = 0;
                            } else {
                                gridNodes.get(i).y += 1;
                            }
                            gridNodes.get(i).rect.set(new Rect((int) (gridLeft + gridNodes.get(i).x * cellSize),
                                    (int) (gridTop + gridNodes.get(i).y * cellSize),
                                    (int) (gridLeft + gridNodes.get(i).x * cellSize + cellSize),
                                    (int) (gridTop + gridNodes.get(i).y * cellSize + cellSize)));
                        }
                        invalidate();
                    }
                    break;
                }

                case RIGHT: {
                    // A tile in the last column blocks the shift and shakes the grid sideways
                    // instead.
                    for (int i = 0; i < gridNodes.size(); ++i) {
                        if (gridNodes.get(i).nodeCellType != Tile.TileShape.EMPTY) {
                            if (gridNodes.get(i).x == gridColumns - 1) {
                                full = false;
                                shiftAnimator = ValueAnimator.ofFloat(gridLeft, gridLeft + 20);
                                shiftAnimator.setDuration(50);
                                shiftAnimator.setRepeatCount(5);
                                shiftAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        gridLeft = (float) valueAnimator.getAnimatedValue();
                                        invalidate();
                                    }
                                });
                                shiftAnimator.start();
                                break;
                            }
                        }
                    }

                    if (full) {
                        for (int i = 0; i < gridNodes.size(); ++i) {
                            if (gridNodes.get(i).x == gridColumns - 1) {
                                // Cells move right one column, and the last column wraps to column
                                // 0.
                                gridNodes.get(i).x = 0;
                            } else {
                                gridNodes.get(i).x += 1;
                            }
                            gridNodes.get(i).rect.set(new Rect((int) (gridLeft + gridNodes.get(i).x * cellSize),
                                    (int) (gridTop + gridNodes.get(i).y * cellSize),
                                    (int) (gridLeft + gridNodes.get(i).x * cellSize + cellSize),
                                    (int) (gridTop + gridNodes.get(i).y * cellSize + cellSize)));
                        }
                        invalidate();
                    }
                    break;
                }
                case LEFT: {
                    for (int i = 0; i < gridNodes.size(); ++i) {
                        if (gridNodes.get(i).nodeCellType != Tile.TileShape.EMPTY) {
                            // A tile in column 0 blocks the shift and shakes the grid 20 px to the
                            // left.
                            if (gridNodes.get(i).x == 0) {
                                full = false;
                                shiftAnimator = ValueAnimator.ofFloat(gridLeft, gridLeft-20);
                                shiftAnimator.setDuration(50);
                                shiftAnimator.setRepeatCount(5);
                                shiftAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        gridLeft = (float) valueAnimator.getAnimatedValue();
                                        invalidate();
                                    }
                                });
                                shiftAnimator.start();
                                break;
                            }
                        }
                    }

                    if (full) {
                        for (int i = 0; i < gridNodes.size(); ++i) {
                            if (gridNodes.get(i).x == 0) {
                                // Cells move left one column, and column 0 wraps to the last
                                // column.
                                gridNodes.get(i).x = gridColumns - 1;
                            } else {
                                gridNodes.get(i).x -= 1;
                            }
                            gridNodes.get(i).rect.set(new Rect((int) (gridLeft + gridNodes.get(i).x * cellSize),
                                    (int) (gridTop + gridNodes.get(i).y * cellSize),
                                    (int) (gridLeft + gridNodes.get(i).x * cellSize + cellSize),
                                    (int) (gridTop + gridNodes.get(i).y * cellSize + cellSize)));
                        }
                        invalidate();
                    }
                    break;
                }
            }
        }
    }

    /**
     * fillGridNodes clears the list itself as well, so this leaves a fresh grid of empty cells.
     */
    private void clearGrid() {
        gridNodes.clear();
        fillGridNodes();
    }

    /**
     * Rect.contains treats the right and bottom edges as outside, so a point on a shared border
     * belongs to exactly one cell.
     */
    private Node findGridNodeAt(int x, int y) {
        for (Node node : gridNodes) {
            if (node.rect.contains(x, y)) {
                return node;
            }
        }
        return null;
    }


    /**
     * Validates and saves the current grid. It crops to the bounding box of placed tiles, encodes
     * each cell, and builds a Board. A solved board is then shown on the share screen and
     * submitted; an empty or unsolved grid only shakes.
     */
    private void submitLevel() {
        busy = true;
        // minx and miny start at 10, past any index of the 8 by 8 grid, and the maxima start at 0,
        // so the first tile sets all four. Tiles at (2,3) and (4,5) give a box 3 wide and 3 tall.
        int minx=10;
        int maxx=0;
        int miny=10;
        int maxy=0;
        boolean isEmpty = true;
        for(Node node : gridNodes) {
            if (node.nodeCellType != Tile.TileShape.EMPTY) {
                isEmpty = false;
                if (node.x < minx) {
                    minx = node.x;
                }
                if (node.x > maxx) {
                    maxx = node.x;
                }
                if (node.y < miny) {
                    miny = node.y;
                }
                if (node.y > maxy) {
                    maxy = node.y;
                }
            }
        }
        if(isEmpty) {
            // An empty grid has nothing to save; a sideways shake signals it.
            if (shiftAnimator != null && !shiftAnimator.isStarted() && !shiftAnimator.isRunning())  {
                shiftAnimator = ValueAnimator.ofFloat(gridLeft, gridLeft - 20);
                shiftAnimator.setDuration(50);
                shiftAnimator.setRepeatCount(5);
                shiftAnimator.setRepeatMode(ValueAnimator.REVERSE);
                shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        gridLeft = (float) valueAnimator.getAnimatedValue();
                        invalidate();
                    }
                });
                shiftAnimator.start();
            }
            return;
        }
        // Each tile: four connection flags (top, right, bottom, left), rotation index, special modifier
        List<List<List<Integer>>> tiles = new ArrayList<>();
        // Rows are built from consecutive gridNodes entries, and a new row starts whenever y
        // changes. A shift renumbers the cells' x and y in place, so the list is put back in
        // row-major order first.
        Collections.sort(gridNodes, (a, b) -> a.y != b.y ? a.y - b.y : a.x - b.x);
        List<List<Integer>> tilesRow = new ArrayList<>();
        List<Integer> tilesCol = new ArrayList<>();
        // temp starts at row 0 so the first row does not open a new list. Rows outside the box add
        // no entries, and empty lists are never added, so with the box on rows 3 to 5 the result
        // holds exactly three rows.
        int temp=0;
        for (Node node : gridNodes) {
            if (temp != node.y) {
                temp = node.y;
                if (tilesRow.size() > 0) {
                    tiles.add(tilesRow);
                    tilesRow = new ArrayList<>();
                }
            }

            tilesCol = new ArrayList<>();
           if (node.nodeCellType == Tile.TileShape.EMPTY) {
               // Empty cells inside the box become six zeros so each row keeps maxx - minx + 1
               // entries; empty cells outside the box are left out.
               if (!(node.x < minx) && !(node.x > maxx) && !(node.y < miny) && !(node.y > maxy)) {
                   tilesCol.add(0);
                   tilesCol.add(0);
                   tilesCol.add(0);
                   tilesCol.add(0);
                   tilesCol.add(0);
                   tilesCol.add(0);
                   tilesRow.add(tilesCol);
               }
           }
           else {
               // The connection flags are read in top, right, bottom, left order: CORNER joins top
               // and right, TRIPLE top, right and left, and TRI_SPECIAL top, right and bottom.
               // SMALL_SINGLE has the same flags as SINGLE and differs only by its special
               // modifier.
               switch (node.nodeCellType) {
                   case SINGLE:
                       tilesCol.add(1);
                       tilesCol.add(0);
                       tilesCol.add(0);
                       tilesCol.add(0);
                       break;
                   case LINE:
                       tilesCol.add(1);
                       tilesCol.add(0);
                       tilesCol.add(1);
                       tilesCol.add(0);
                       break;
                   case CORNER:
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(0);
                       tilesCol.add(0);
                       break;
                   case TRIPLE:
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(0);
                       tilesCol.add(1);
                       break;
                   case CROSS:
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(1);
                       break;
                   case EYE:
                       tilesCol.add(0);
                       tilesCol.add(1);
                       tilesCol.add(0);
                       tilesCol.add(1);
                       break;
                   case SMALL_SINGLE:
                       tilesCol.add(1);
                       tilesCol.add(0);
                       tilesCol.add(0);
                       tilesCol.add(0);
                       break;
                   case CROSS_SPECIAL:
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(1);
                       break;
                   case CORNER_SPECIAL:
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(0);
                       tilesCol.add(0);
                       break;
                   case TRI_SPECIAL:
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(1);
                       tilesCol.add(0);
                       break;
               }
               // The angle in degrees becomes a quarter-turn index 0 to 3 using modulo 360: 450
               // gives (450 - 90) % 360 == 0, so index 1.
               if (node.rotation == 0 || node.rotation % 360 == 0) {
                   tilesCol.add(0);
               } else if (node.rotation == 90 || (node.rotation - 90) % 360 == 0) {
                   tilesCol.add(1);
               } else if (node.rotation == 180 || (node.rotation - 180) % 360 == 0) {
                   tilesCol.add(2);
               } else if (node.rotation == 270 || (node.rotation - 270) % 360 == 0) {
                   tilesCol.add(3);
               }
               tilesCol.add(node.SpecialModifier);
               tilesRow.add(tilesCol);
           }
        }
        if (tilesRow.size() > 0) {
            tiles.add(tilesRow);
        }
        // Width and height come from the bounding box, matching the row and column counts built
        // above.
        levelData = new Level(maxx-minx+1,maxy-miny+1,0,tiles);
        levelResult = LevelManager.getInstance(getContext()).createBoard(levelData,GameMode.LIGHT);

        if (levelResult.isSolved()) {

            // The grid origin moves to the box's top-left cell and the size shrinks to the box, so
            // the share nodes start exactly where the tiles were: with minx 2, 108 px cells and
            // gridLeft 108, gridLeft becomes 324.
            gridLeft = gridLeft + minx * cellSize;
            gridTop = gridTop + miny * cellSize;
            gridColumns = maxx - minx + 1;
            gridRows = maxy - miny + 1;

            levelNodes.clear();
            // levelData.tiles is indexed [row][column] while this array is [column][row], hence
            // get(k).get(j) for level[j][k].
            Tile[][] level = new Tile[levelData.width][levelData.height];
            for (int j = 0; j < levelData.width; ++j) {
                for (int k = 0; k < levelData.height; ++k) {
                    Set<unnamed.Direction> dirs = new HashSet<>();
                    List<Integer> set = levelData.tiles.get(k).get(j);
                    if (set.get(0) > 0) dirs.add(unnamed.Direction.TOP);
                    if (set.get(1) > 0) dirs.add(unnamed.Direction.RIGHT);
                    if (set.get(2) > 0) dirs.add(unnamed.Direction.BOTTOM);
                    if (set.get(3) > 0) dirs.add(unnamed.Direction.LEFT);

                    unnamed.Direction rot = unnamed.Direction.fromIndex(set.get(4));

                    level[j][k] = new Tile(j, k, levelResult, dirs, rot, set.get(5));
                    // The node takes its shape from the Tile built from the flags, and its angle
                    // is the rotation index times 90.
                    levelNodes.add(createNode(level[j][k].shape(), j, k, set.get(4) * 90, false));
                }
            }
            // The save runs in the background while the share animation starts; statusText shows
            // the saving message until the task reports back.
            saveLevel(levelData, levelResult.light ? GameMode.LIGHT : GameMode.DARK);
            startShareAnimation();
        } else {
            // A board that is not solved is not saved; the grid shakes sideways the same way as
            // for an empty grid.
            if (shiftAnimator != null && !shiftAnimator.isStarted() && !shiftAnimator.isRunning())  {
                shiftAnimator = ValueAnimator.ofFloat(gridLeft, gridLeft - 20);
                shiftAnimator.setDuration(50);
                shiftAnimator.setRepeatCount(5);
                shiftAnimator.setRepeatMode(ValueAnimator.REVERSE);
                shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        gridLeft = (float) valueAnimator.getAnimatedValue();
                        invalidate();
                    }
                });
                shiftAnimator.start();
            }
        }
    }

    /**
     * Enters the share screen and starts three 1000 ms animations together: a circular reveal from
     * the last touch and horizontal and vertical moves that center the cropped level. With 3
     * columns of 108 px in a 1080 px view, gridLeft goes to 540 - 162 = 378.
     */
    void startShareAnimation() {
        shareMode = true;
        ColorFilters.setDrawableTint(screenshotIcon,paperColor);
        // The reveal is centered on the position of the save tap.
        final int centerX = touchX;
        final int centerY = touchY;
        ValueAnimator revealAnimator = new ValueAnimator();
        revealAnimator.addUpdateListener(valueAnimator -> {
            clipPath.rewind();
            // The cast is to Integer because the animator was given int values.
            clipPath.addCircle(centerX, centerY, (Integer) valueAnimator.getAnimatedValue(), Path.Direction.CW);
            invalidate();
        });
        revealAnimator.setDuration(1000);
        // The final radius is the view's diagonal: for 1080 by 1920 it is about 2202 px.
        revealAnimator.setIntValues(0, (int) Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2)));
        revealAnimator.setInterpolator(decelerateInterpolator);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                inputEnabled = false;
                // Canvas.clipPath is not supported on hardware-accelerated canvases below API 18,
                // so older devices switch this view to a software layer before clipping.
                if (!supportsCircularReveal()) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            @Override public void onAnimationEnd(Animator animation) {
                // Input comes back when the reveal ends; both shift animators have the same
                // duration.
                inputEnabled = true;
            }
        });
        revealAnimator.start();


        // ofFloat(float...) here is ValueAnimator's static factory reached through the subclass
        // name, so the animator has no target and the listener applies each value.
        ValueAnimator horizontalShift = ObjectAnimator.ofFloat(gridLeft,getWidth()/2-cellSize*gridColumns/2);

        horizontalShift.addUpdateListener(valueAnimator -> {
            gridLeft = (Float) valueAnimator.getAnimatedValue();
            for(Node node : levelNodes) {
                // updateRect recomputes each node's rect from the moving gridLeft and gridTop.
                node.updateRect();
            }
            invalidate();
        });
        horizontalShift.setDuration(1000);
        horizontalShift.start();

        // Centers the level vertically; this listener moves the rects, and the redraw is requested
        // by the horizontal animator's listener.
        ValueAnimator verticalShift = ObjectAnimator.ofFloat(gridTop,getHeight()/2-cellSize*gridRows/2);
        verticalShift.addUpdateListener(valueAnimator -> {
            gridTop = (Float) valueAnimator.getAnimatedValue();
            for(Node node : levelNodes) {
                node.updateRect();
            }
        });
        verticalShift.setDuration(1000);
        verticalShift.start();

        audioPlayer.playShift();

    }

    /**
     * True on API 18 and above, where clipPath works on hardware-accelerated canvases.
     */
    private boolean supportsCircularReveal() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Submits the level as Gson JSON with the user id and mode. The callback sorts the reply:
     * null, empty or "cannot submit" mean failure, and "Level already exists" is a duplicate.
     * Anything else is parsed as the new level id, and a non-numeric reply makes Integer.parseInt
     * throw there.
     */
    private void saveLevel(Level level, GameMode mode) {
        statusText = getContext().getString(R.string.level_builder_saving);
        saveInProgress = true;
             new SubmitLevelTask(getContext(), AppPreferences.getInstance(getContext()).getUserId(), mode, new Gson().toJson(level)) {
                @Override
                public void onTaskCompleted(String resp) {
                    saveInProgress = false;
                    if (resp == null || resp.equals("") || resp.equals("cannot submit")) {
                        statusText = getContext().getString(R.string.level_builder_saving_failed);
                        saved = false;
                    } else if (resp.equals("Level already exists")) {
                        statusText = getContext().getString(R.string.level_builder_level_already_exists);
                        saved = false;
                    } else {
                        saved = true;
                        statusText = getContext().getString(R.string.level_builder_level_saved);
                        savedLevelId = Integer.parseInt(resp);
                        savedLevelInfo = new LevelRecord();
                        savedLevelInfo.setLevelId(savedLevelId);
                        savedLevelInfo.setLevelData(new Gson().toJson(level));
                        savedLevelInfo.setIsLiked(0);
                        savedLevelInfo.setLevelMode(0);
                        invalidate();
                    }
                    // busy is cleared on every reply, which unlocks share-screen taps.
                    busy = false;
                }
       }.execute();
    }

    /**
     * Builds an analytics event with a fixed category and the given action, label and value.
     */
    void trackEvent(String action, String label, long value) {
        new AnalyticsEvent.AnalyticsEventBuilder()
                .setCategory("GlobelLevel")
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build();
    }

    /**
     * Reads savedLevelInfo, so it may only be called after a successful submit, which the touch
     * handler checks through saved.
     */
    public void shareScreenshot(Context context, Bitmap image) {
        trackEvent("screenshot_ForLevelBuilder", "Sharing", savedLevelId);
        shareBitmap(context, image, savedLevelInfo.getLevelId());
    }

    /**
     * A null image shares nothing.
     */
    public void shareBitmap(Context context, Bitmap image, int levelId) {
        if (image != null) {
            Uri uri = saveBitmapToCache(context, image, levelId);
            startShareIntent(context, levelId, uri);
        }
    }

    /**
     * Always writes to cache/images/image.png, overwriting the previous share. The authority must
     * match a FileProvider that exposes that directory. Write errors are logged and give null, so
     * nothing is shared.
     */
    private Uri saveBitmapToCache(Context context, Bitmap image, int levelId) {
        try {
            File cachePath = new File(context.getCacheDir(), "images");
            // The return value of mkdirs is not checked; if the folder cannot be made, opening the
            // stream throws FileNotFoundException and the method returns null.
            cachePath.mkdirs();
            FileOutputStream fileImage;
            fileImage = new FileOutputStream(cachePath + "/image.png");
             // PNG is lossless, so the quality argument of 100 has no effect.
             image.compress(Bitmap.CompressFormat.PNG, 100, fileImage);
            fileImage.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Builds the same path again to get the File for the content URI.
        File imagePath = new File(context.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        return FileProvider.getUriForFile(context, "com.meldarex.loop.fileprovider", newFile);
    }

    /**
     * Renders the share image off screen. It moves gridTop so the level sits centered in the area
     * above the white footer, then draws the view into a bitmap and adds the title, the level code
     * image and the texts. It then restores gridTop and the node rects. capturing switches draw to
     * its export look for this one call.
     */
    public Bitmap renderShareImage() {
        capturing = true;
        float gridTopsave = gridTop;
        // For 1080 by 1920 the free area is (1920 - 540 - 76 - 76) / 2 = 614 px, and a 3-row level
        // with 108 px cells starts at 614 - 162 = 452.
        gridTop = (getHeight() - getWidth() / 2 - getHeight() / 25 - getHeight() / 25) / 2 - cellSize * levelResult.height / 2;
        for (int i = 0; i < levelNodes.size(); ++i) {
            levelNodes.get(i).updateRect();
        }
        // invalidate only schedules an on-screen redraw; the capture below calls draw directly on
        // its own canvas.
        invalidate();
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(paperColor);
        canvas.save();
        // The view is drawn 12 dp lower inside the image.
        canvas.translate(0, ScreenMetrics.dpToPx(getContext(), 12));
        draw(canvas);
        canvas.restore();
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(100);
        textPaint.setColor(Color.WHITE);
        // A white title line across the full width, placed a twenty-fifth of the height from the
        // top.
        linkLayout = new StaticLayout("Link Me", textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(0, getHeight()/25);
        linkLayout.draw(canvas);
        canvas.restore();

        Bitmap qrcode = null;
        try {
            // The level id is encoded and drawn as a square image; if that runs out of memory, it
            // retries at half the height.
            qrcode = BarcodeBitmapBuilder.from(BarcodeUtils.encodeLevelId(savedLevelInfo.getLevelId())).withType(BarcodeImageType.JPG).withSize(getHeight(), getHeight()).toBitmap();
        } catch (OutOfMemoryError e) {
            qrcode = BarcodeBitmapBuilder.from(BarcodeUtils.encodeLevelId(savedLevelInfo.getLevelId())).withType(BarcodeImageType.JPG).withSize(getHeight(), getHeight()/2).toBitmap();
        }
        // The code is scaled to a square of width/2 + width/50, 561 px in a 1080 px view.
        Bitmap scaledQrcode = Bitmap.createScaledBitmap(qrcode, getWidth()/2+getWidth()/50, getWidth()/2+getWidth()/50, true);

        Paint shader = new Paint();
        shader.setColor(Color.WHITE);
        // White footer from height - width/2 - height/50 to the bottom: 1920 - 540 - 38 = 1342
        // down for 1080 by 1920.
        canvas.drawRect(0.0f,
                getHeight()-getWidth()/2-getHeight()/50,
                getWidth(),
                getHeight(),
                shader);

        // The code is drawn at x = 540 - 21 = 519 and y = 1920 - 540 - 25 = 1355, and the black
        // stroke below frames the right part of the footer.
        canvas.drawBitmap(scaledQrcode, getWidth()/2-getWidth()/50, getHeight()-getWidth()/2-getHeight()/75, null);
        canvas.drawRect(getWidth()/2-getWidth()/50,
                getHeight()-getWidth()/2-getHeight()/50,
                getWidth(),
                getHeight(),
                blackStrokePaint);

        TextPaint descTextPaint = new TextPaint();
        descTextPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        descTextPaint.setFakeBoldText(true);
        descTextPaint.setTextSize(200);
        descTextPaint.setColor(Color.LTGRAY);
        Rect drawableWidth = new Rect();
        descTextPaint.getTextBounds("Link Me",
                0,
                "Link Me".length(),
                drawableWidth);

        // shrink the text until it fits in the left half
        while(drawableWidth.width() >= getWidth()/2-getWidth()/25*2) {
            descTextPaint.setTextSize(descTextPaint.getTextSize()-2);
            descTextPaint.getTextBounds("Link Me",
                    0,
                    "Link Me".length(),
                    drawableWidth);
        }


        // ALIGN_OPPOSITE in a column width/2 - width/25 wide pushes left-to-right text against the
        // column's right edge, next to the code image.
        StaticLayout linkMeLayout = new StaticLayout("Link Me", descTextPaint, getWidth()/2-getWidth()/25, Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
        canvas.save();
        canvas.translate(0.0f,getHeight()-getWidth()/2-getHeight()/50);
        linkMeLayout.draw(canvas);
        canvas.restore();

        TextPaint detailPaint = new TextPaint();
        detailPaint.setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.fontPath));
        detailPaint.setFakeBoldText(true);
        detailPaint.setTextSize(descTextPaint.getTextSize()-20);
        detailPaint.setColor(Color.GRAY);


        StaticLayout playMyLevelLayout;
        // Layout alignment is relative to paragraph direction, so ALIGN_NORMAL for Arabic puts
        // right-to-left text against the same right edge that ALIGN_OPPOSITE gives left-to-right
        // text.
        if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("Arabic")) {
            playMyLevelLayout= new StaticLayout(getContext().getString(R.string.share_play_my_level), detailPaint, getWidth()/2-getWidth()/25, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }else{
            playMyLevelLayout= new StaticLayout(getContext().getString(R.string.share_play_my_level), detailPaint, getWidth()/2-getWidth()/25, Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
        }

        canvas.save();
        canvas.translate(0.0f,getHeight()-getWidth()/2+getHeight()/50);
        playMyLevelLayout.draw(canvas);
        canvas.restore();

        StaticLayout createdByLayout;
        if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equals("Arabic")) {
            createdByLayout = new StaticLayout(getContext().getString(R.string.created_by), descTextPaint, getWidth() / 2 - getWidth() / 25, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }else{
            createdByLayout = new StaticLayout(getContext().getString(R.string.created_by), descTextPaint, getWidth() / 2 - getWidth() / 25, Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
        }
        canvas.save();
        canvas.translate(0.0f, getHeight()-getWidth()/4);
        createdByLayout.draw(canvas);
        canvas.restore();

        // The player's name is read through the hosting GameActivity, so this also needs that
        // activity as the context.
        StaticLayout creatorNameLayout = new StaticLayout(((GameActivity) getContext()).progressManager.getPlayerName(), detailPaint, getWidth() / 2 - getWidth() / 25, Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
        canvas.save();
        canvas.translate(0.0f, getHeight()-getWidth()/4+getHeight()/25);
        creatorNameLayout.draw(canvas);
        canvas.restore();

        // Restores the on-screen position and rects changed for the capture.
        gridTop = gridTopsave;
        for (int i = 0; i < levelNodes.size(); ++i) {
            levelNodes.get(i).updateRect();
        }
        capturing = false;

        return bitmap;
    }

    /**
     * Sends the cached image with a read grant on its content URI and a message text, through a
     * chooser. A null URI from a failed write shares nothing.
     */
    private void startShareIntent(Context context,int levelId, Uri imageUri) {
        if (imageUri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is taken from the content resolver for the provider's URI.
            intent.setDataAndType(imageUri, context.getContentResolver().getType(imageUri));

            intent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.share_whatsapp_message));
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            context.startActivity(Intent.createChooser(intent, "Share Image"));
        }
    }

    /**
     * One drawable cell: a grid cell, palette entry, side button or share-screen tile. rect is its
     * pixel area; x and y are grid or palette coordinates, or the side-button code for buttons.
     */
    class Node {
        Tile.TileShape nodeCellType;
        BaseShapeRenderer tile;
        Bitmap bitmap;
        Rect rect;
        float rotation = 0;
        int SpecialModifier;
        int tileSize;
        int x;
        int y;
        int alpha = 255;
        float fraction = 1;

        private Node() {}

        /**
         * Rotates about the cell's center (rect.left plus half of tileSize), then moves the origin
         * to the cell's corner so the renderer draws at 0,0. Nodes with neither renderer nor
         * bitmap, such as EMPTY cells, draw nothing.
         */
        void draw(Canvas canvas, int fillColor, int strokeColor) {
            if (tile != null) {
                canvas.save();
                canvas.rotate(rotation, rect.left+tileSize/2, rect.top+tileSize/2);
                canvas.translate(rect.left, rect.top);
                tile.draw(canvas, fillColor, strokeColor, paperColor, 1.0f);
                canvas.restore();
            }
            else if (bitmap != null) {
                canvas.save();
                canvas.rotate(rotation, rect.left+tileSize/2, rect.top+tileSize/2);
                canvas.drawBitmap(bitmap,rect.left,rect.top,BaseShapeRenderer.sharedPaint);
                canvas.restore();
            }
       }

        /**
         * Replaces the rect with a new one from the current gridLeft, gridTop and cellSize, so
         * moving the grid origin moves the node.
         */
        void updateRect() {
            rect = new Rect((int) (gridLeft + cellSize * x),
                    (int) (gridTop + cellSize * y),
                    (int) (gridLeft + cellSize * x + cellSize),
                    (int) (gridTop + cellSize * y + cellSize));
        }

        /**
         * Stores the angle and invalidates only this node's area.
         */
        void setRotation(float rotation) {
            this.rotation = rotation;
            invalidate(this.rect);
        }

        /**
         * Stores the value and invalidates this node's area; Node.draw does not read alpha.
         */
        void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidate(this.rect);
        }

        /**
         * Stores the value and invalidates this node's area; Node.draw does not read fraction.
         */
        void setFraction(float fraction) {
            this.fraction = fraction;
            invalidate(this.rect);
        }
    }
}
