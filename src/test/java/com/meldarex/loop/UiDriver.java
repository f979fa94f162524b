/*
 * Test helpers that play GameActivity under Robolectric: they launch and restart it, clear static
 * state between tests, read private fields by reflection and turn level data into taps. Every tap
 * goes through touch(), which draws the window first (custom views place their hit areas while
 * drawing), maps view coordinates to window coordinates and sends a down and an up event to the
 * root. settle() and await() then move the main looper's clock on, await() also in real time for
 * work on background threads. The controller of the last launch is kept so that restart() and
 * pauseAndResume() can drive its lifecycle.
 */
package com.meldarex.loop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.meldarex.loop.data.parser.Level;
import com.meldarex.loop.data.parser.LevelData;
import com.meldarex.loop.ui.GameCoreLayout;
import com.meldarex.loop.ui.GameGlobalLevelSceneView;
import com.meldarex.loop.ui.GameSceneView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppPreferences;
import unnamed.BarcodeUtils;
import unnamed.Board;
import unnamed.Direction;
import unnamed.GameMode;
import unnamed.SubmitLevelTask;
import unnamed.Tile;
import unnamed.UserLoginTask;

/**
 * Drives the game as a player would: starts GameActivity, taps at views' real bounds and lets
 * the animators and queued work run.
 */
public final class UiDriver {

    /**
     * Set by launch(); restart() and pauseAndResume() use it, so in any test they must come after
     * a launch.
     */
    private static ActivityController<GameActivity> controller;

    private UiDriver() {
    }

    public static GameActivity start() {
        // reset() runs first, so setup of the services' recorded state must come after start();
        // tests that need it before launch call reset() and then launch().
        reset();
        return launch();
    }

    /**
     * Starts GameActivity without reset: for a test that sets the stand-ins up after reset().
     */
    public static GameActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible;
        // settle() then lets start-up animations and posted work finish.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        settle();
        return controller.get();
    }

    /**
     * The player closes the game and opens it again: a new process, so the game's singletons go
     * while the stored preferences and the outside services keep their data.
     */
    public static GameActivity restart() {
        // The old activity goes through pause, stop and destroy, as a closing app would, before
        // its singletons are dropped.
        controller.pause().stop().destroy();
        // Only singletons are cleared, not Games or the purchase and ad recorders, so their data
        // carries into the new run.
        clearSingletons();
        return launch();
    }

    /**
     * Starts GameActivity for a player who signed in on an earlier run: it connects at once and
     * logs in to the server, which stores the user id.
     */
    public static GameActivity startSignedIn() {
        reset();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setApiConnected(true);
        GameActivity activity = launch();
        // -1 is the stored user id before any login; the wait ends once the server's login reply
        // has been stored.
        await(() -> AppPreferences.getInstance(activity).getUserId() != -1);
        return activity;
    }

    /**
     * The player leaves the game and comes back: the activity pauses and resumes.
     */
    public static void pauseAndResume() {
        // Only pause and resume, not stop: the activity stays created and started.
        controller.pause().resume();
        settle();
    }

    /**
     * Robolectric gives each test a new application but keeps the classes: the game's singletons
     * and the stand-ins' state are cleared here so that no test sees another's. LehmerRandom's
     * instance stays: LevelGenerator holds it in a static final field, and it is seeded for each
     * level anyway.
     */
    public static void reset() {
        clearSingletons();
        // The recorded state of the games, purchase and ad libraries is cleared too; restart()
        // skips this part.
        unnamed.Games.reset();
        com.amazon.device.iap.PurchasingService.resetForTest();
        com.appodeal.ads.Appodeal.resetForTest();
    }

    private static void clearSingletons() {
        try {
            // Each static field is overwritten by name; a renamed class or field makes
            // Class.forName or getDeclaredField throw, which surfaces as an AssertionError.
            clear("unnamed.GameCorePresenter", "instance", null);
            clear("unnamed.LevelManager", "instance", null);
            clear("unnamed.SoundManager", "instance", null);
            clear("unnamed.AppPreferences", "instance", null);
            clear("unnamed.AppPreferences", "prefs", null);
            clear("unnamed.ScenePresenterImpl", "presenters", new android.util.SparseArray<>());
            clear("com.meldarex.loop.ui.MyLevelsLayout", "selectedLevelIndex", -1);
            // The support library's FileProvider keeps each authority's root: the cache dir of the
            // test that shared first.
            clear("android.support.v4.content.FileProvider", "sCache", new java.util.HashMap<>());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The activity's launch counter is static as well, so each test counts launches from 0.
        GameActivity.launchCount = 0;
    }

    private static void clear(String className, String field, Object value) throws ReflectiveOperationException {
        // Only fields declared on the named class itself are found, and the null receiver in f.set
        // works only for static fields.
        java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A private field of the object (or of a superclass), e.g. where a custom-drawn view placed
     * what it drew.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks from the runtime class up through its superclasses, so a field declared in a base
        // view is found; when names repeat, the subclass's field is the one returned.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked: a wrong T only fails at the caller's use, with
                // ClassCastException.
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("No field " + name + " in " + owner.getClass());
    }

    /**
     * The view the activity shows now.
     */
    public static View screen(GameActivity activity) {
        // The first child of the content frame is the layout the activity currently shows.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Taps the main menu's Play button; returns the game screen it opens.
     */
    public static GameCoreLayout play(GameActivity activity) {
        tap(activity.findViewById(R.id.game_menu_play_button));
        // The cast assumes Play put a GameCoreLayout in place; any other screen throws
        // ClassCastException.
        return (GameCoreLayout) screen(activity);
    }

    /**
     * Taps the centre of tile (x, y) where GameSceneView.showLevel placed the grid.
     */
    public static void tapTile(GameSceneView scene, int x, int y) {
        // Tile centres come from the grid's drawn origin and tile size: with tileSize 100 and
        // offsets (20, 40), tile (1, 2) is tapped at (170, 290).
        int size = field(scene, "tileSize");
        float left = field(scene, "gridOffsetX");
        float top = field(scene, "gridOffsetY");
        tap(scene, left + size * (x + 0.5f), top + size * (y + 0.5f));
    }

    /**
     * Turns each tile of a bundled level towards its stored sides, (4 - rotation) % 4 taps each,
     * until the scene shows the board solved.
     */
    public static void solve(GameSceneView scene, Level level) {
        for (int y = 0; y < level.height; y++) {
            for (int x = 0; x < level.width; x++) {
                // Element 4 of each tile list is its rotation: rotation 1 takes (4 - 1) % 4 = 3
                // taps, rotation 0 takes (4 - 0) % 4 = 0.
                for (int turns = (4 - level.tiles.get(y).get(x).get(4)) % 4; turns > 0; turns--) {
                    // Checked before every tap, so no tap is sent once the scene shows the board
                    // solved.
                    if (UiDriver.<Boolean>field(scene, "levelShown")) {
                        return;
                    }
                    tapTile(scene, x, y);
                }
            }
        }
    }

    /**
     * Turns each tile of the board the scene shows, bundled or generated, to its solved turn
     * (rotation TOP), until the scene shows the board solved.
     */
    public static void solveShown(GameSceneView scene, unnamed.GameMode mode) {
        // The board is read from the presenter, so generated levels with no bundled data can be
        // solved too.
        unnamed.Board board = field(unnamed.ScenePresenterImpl.getPresenter(mode), "board");
        for (int y = 0; y < board.height; y++) {
            for (int x = 0; x < board.width; x++) {
                // tiles is indexed [x][y]; rotation ordinal 3 takes (4 - 3) % 4 = 1 tap, ordinal 0
                // none.
                for (int turns = (4 - UiDriver.<Enum<?>>field(board.tiles[x][y], "rotation").ordinal()) % 4; turns > 0; turns--) {
                    if (UiDriver.<Boolean>field(scene, "levelShown")) {
                        return;
                    }
                    tapTile(scene, x, y);
                }
            }
        }
    }

    /**
     * The stored levels and mode ("loops" preferences): set before start() where the player
     * left off.
     */
    public static SharedPreferences levelPrefs() {
        // Same file name and mode on every call; values written before start() are what the game
        // reads at launch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("loops", Context.MODE_PRIVATE);
    }

    /**
     * Taps the scene's bottom button: the menu while a board is played, the screenshot once it
     * is solved.
     */
    public static void tapBottomButton(GameSceneView scene) {
        // menuBounds is set while the scene draws, which is why the Rect overload of tap draws a
        // frame first.
        tap(scene, field(scene, "menuBounds"));
    }

    /**
     * Taps the centre of bounds that the view sets while drawing: a frame is drawn first.
     */
    public static void tap(View view, Rect bounds) {
        drawFrame(view);
        // exactCenter keeps the half pixel: bounds (0, 0, 11, 11) are tapped at (5.5, 5.5).
        tap(view, bounds.exactCenterX(), bounds.exactCenterY());
    }

    /**
     * Taps the centre of what the view drew under this field (a path such as "arrowUp.bounds"), a
     * Rect or a Drawable: a frame is drawn first, since custom-drawn views set these while drawing.
     */
    public static void tapDrawn(View view, String boundsField) {
        drawFrame(view);
        Object bounds = view;
        // Each dot-separated name is looked up on the result of the previous one: "arrowUp.bounds"
        // reads arrowUp, then its bounds.
        for (String name : boundsField.split("\\.")) {
            bounds = field(bounds, name);
        }
        // A Drawable gives its own bounds; anything that is neither a Drawable nor a Rect ends in
        // ClassCastException.
        tap(view, bounds instanceof Drawable ? ((Drawable) bounds).getBounds() : (Rect) bounds);
    }

    /**
     * The sides and the drawn direction of every tile, row by row.
     */
    public static String describe(Board board) {
        // Starts with width x height, then one entry per tile separated by spaces: its connections
        // followed by its display direction, from y = 0 down.
        StringBuilder text = new StringBuilder(board.width + "x" + board.height);
        for (int y = 0; y < board.height; y++) {
            for (int x = 0; x < board.width; x++) {
                Tile tile = board.tiles[x][y];
                text.append(' ').append(tile.connections).append(tile.getDisplayDirection());
            }
        }
        return text.toString();
    }

    /**
     * Lets the main looper run for a few seconds of clock time, so animators end and posted
     * results arrive.
     */
    public static void settle() {
        // 40 steps of 100 ms move the looper clock on by 4 s without any real waiting; the steps
        // let posted frames and delayed work run in order.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Lets the main looper run, in real time too, until the condition holds (at most 10 s): the
     * server tasks work on a background thread and post their result to the main looper.
     */
    public static void await(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time, since background threads run in real time; each
        // round moves the looper on 20 ms and also sleeps 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, settle() adds 4 s of looper time so that what the result set
        // off (animations, further posts) finishes.
        settle();
    }

    /**
     * A bundled light level turned solved (every rotation 0), as the level builder stores the
     * levels players make.
     */
    public static Level madeLevel(String number) {
        Level level = LevelData.loadFromResources(RuntimeEnvironment.getApplication(), R.raw.levels_light).get(number);
        // Sets element 4, the rotation, of every tile in the loaded level to 0; the other elements
        // stay as bundled.
        for (List<List<Integer>> row : level.tiles) {
            for (List<Integer> tile : row) {
                tile.set(4, 0);
            }
        }
        return level;
    }

    /**
     * Logs a player in and submits a level as that player, as the builder's save does; returns
     * the server's reply (the new level's id).
     */
    public static String submitLevel(String playerId, Level level) {
        Context context = RuntimeEnvironment.getApplication();
        List<String> replies = new ArrayList<>();
        // Logs in with version 1 and country "us"; the reply is parsed as the user id for the
        // submit.
        new UserLoginTask(context, playerId, playerId + " name", 1, "us") {
            @Override
            public void onTaskCompleted(String result) {
                replies.add(result);
            }
        }.execute();
        await(() -> !replies.isEmpty());
        new SubmitLevelTask(context, Integer.parseInt(replies.remove(0)), GameMode.LIGHT, new Gson().toJson(level)) {
            @Override
            public void onTaskCompleted(String result) {
                replies.add(result);
            }
        }.execute();
        await(() -> !replies.isEmpty());
        // The reply is read but not removed; the list belongs to this call only.
        return replies.get(0);
    }

    /**
     * Turns each tile of a level made by madeLevel back to rotation 0 until the view's board is
     * solved.
     */
    public static void solve(GameGlobalLevelSceneView view) {
        Board board = field(view, "board");
        List<Object> nodes = field(view, "nodes");
        for (int x = 0; x < board.width; x++) {
            for (int y = 0; y < board.height; y++) {
                Tile tile = board.tiles[x][y];
                // Tiles without connections are skipped, and the loop stops once the whole board
                // is solved; otherwise taps continue until the tile's rotation is TOP.
                while (!tile.connections.isEmpty() && !board.isSolved() && field(tile, "rotation") != Direction.TOP) {
                    // nodes are ordered column by column: on a board 3 high, tile (2, 1) is node 2
                    // * 3 + 1 = 7.
                    tap(view, UiDriver.<Rect>field(nodes.get(x * board.height + y), "rect"));
                }
            }
        }
    }

    /**
     * The level id in the QR code of the image shared by the next started activity, a chooser.
     */
    public static int sharedLevelId(GameActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A missing intent, or one that is not a chooser, fails at once and names what was
        // started.
        if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            throw new AssertionError("no chooser started: " + chooser);
        }
        File image = new File(activity.getCacheDir(), "images/image.png");
        Object shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be the FileProvider URI of images/image.png in the cache dir
        // under this authority, which is why reset() clears FileProvider's cached roots.
        if (!FileProvider.getUriForFile(activity, "com.meldarex.loop.fileprovider", image).equals(shared)) {
            throw new AssertionError("shares " + shared);
        }
        try {
            // From bytes: decoding a file hands its descriptor to native code by reflection, which
            // Java 17 refuses.
            byte[] png = java.nio.file.Files.readAllBytes(image.toPath());
            // The decoded bitmap is read for its QR code, and the id in it is returned.
            return BarcodeUtils.readBarcodeId(BitmapFactory.decodeByteArray(png, 0, png.length));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void tap(View view) {
        // The centre of the view in its own coordinates.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * Taps at (x, y) in the view's own coordinates, through the window as a finger would.
     */
    public static void tap(View view, float x, float y) {
        touch(view, x, y);
        // settle() after each tap lets the animations and screen changes it causes finish before
        // the next step.
        settle();
    }

    /**
     * Taps the centre of bounds and lets only 400 ms pass (past GameCoreLayout's 350 ms input
     * lock), so that taps in a row are rapid presses.
     */
    public static void tapQuickly(View view, Rect bounds) {
        drawFrame(view);
        touch(view, bounds.exactCenterX(), bounds.exactCenterY());
        // 400 ms is just past the 350 ms input lock, so the next tap is accepted without a full
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Draws the window as the screen shows it before a finger lands: custom-drawn views set the
     * bounds of what they draw while drawing.
     */
    private static void drawFrame(View view) {
        View root = view.getRootView();
        // The bitmap is thrown away; only what drawing records, the bounds the views set, is
        // wanted. A root with zero width or height makes createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, float x, float y) {
        View root = view.getRootView();
        drawFrame(root);
        // One down time shared by both events marks them as a single gesture.
        long down = SystemClock.uptimeMillis();
        // Summed up the parents: a grid's item view may sit in its parent without being attached.
        float windowX = x;
        float windowY = y;
        // Each step adds the child's position in its parent minus the parent's scroll: a child at
        // x = 30 in a parent scrolled by 10, tapped at x = 5, is hit at 5 + 30 - 10 = 25 in the
        // parent.
        for (View child = view; child != root; child = (View) child.getParent()) {
            windowX += child.getX() - ((View) child.getParent()).getScrollX();
            windowY += child.getY() - ((View) child.getParent()).getScrollY();
        }
        // Sent to the root, so parent views see the touch and may intercept it, as with a finger.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, windowX, windowY, 0));
        // 50 ms between down and up is far below the long-press timeout, so the gesture counts as
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, windowX, windowY, 0));
    }
}
