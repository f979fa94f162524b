package com.meldarex.loop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldarex.loop.data.parser.Level;
import com.meldarex.loop.ui.GameCoreLayout;
import com.meldarex.loop.ui.GameSceneView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Drives the game as a player would: starts GameActivity, taps at views' real bounds and lets
 * the animators and queued work run.
 */
public final class UiDriver {

    private static ActivityController<GameActivity> controller;

    private UiDriver() {
    }

    public static GameActivity start() {
        reset();
        return launch();
    }

    /**
     * Starts GameActivity without reset: for a test that sets the stand-ins up after reset().
     */
    public static GameActivity launch() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        settle();
        return controller.get();
    }

    /**
     * The player closes the game and opens it again: a new process, so the game's singletons go
     * while the stored preferences and the outside services keep their data.
     */
    public static GameActivity restart() {
        controller.pause().stop().destroy();
        clearSingletons();
        return launch();
    }

    /**
     * Lets the main looper run until the condition holds: server requests and saved-game tasks
     * run on background threads in real time.
     */
    public static void await(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        settle();
    }

    /**
     * The player leaves the game and comes back: the activity pauses and resumes.
     */
    public static void pauseAndResume() {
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
        unnamed.si.reset();
        com.amazon.device.iap.PurchasingService.resetForTest();
        com.appodeal.ads.Appodeal.resetForTest();
    }

    private static void clearSingletons() {
        try {
            clear("unnamed.GameCorePresenter", "instance", null);
            clear("unnamed.LevelManager", "instance", null);
            clear("unnamed.SoundManager", "instance", null);
            clear("unnamed.AppPreferences", "instance", null);
            clear("unnamed.AppPreferences", "prefs", null);
            clear("unnamed.ScenePresenterImpl", "presenters", new android.util.SparseArray<>());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GameActivity.launchCount = 0;
    }

    private static void clear(String className, String field, Object value) throws ReflectiveOperationException {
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
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("No field " + name + " in " + owner.getClass());
    }

    /**
     * The view the activity shows now.
     */
    public static View screen(GameActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Taps the main menu's Play button; returns the game screen it opens.
     */
    public static GameCoreLayout play(GameActivity activity) {
        tap(activity.findViewById(R.id.game_menu_play_button));
        return (GameCoreLayout) screen(activity);
    }

    /**
     * Taps the centre of tile (x, y) where GameSceneView.showLevel placed the grid.
     */
    public static void tapTile(GameSceneView scene, int x, int y) {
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
                for (int turns = (4 - level.tiles.get(y).get(x).get(4)) % 4; turns > 0; turns--) {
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
        unnamed.Board board = field(unnamed.ScenePresenterImpl.getPresenter(mode), "board");
        for (int y = 0; y < board.height; y++) {
            for (int x = 0; x < board.width; x++) {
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
        return RuntimeEnvironment.getApplication().getSharedPreferences("loops", Context.MODE_PRIVATE);
    }

    /**
     * Taps the scene's bottom button: the menu while a board is played, the screenshot once it
     * is solved.
     */
    public static void tapBottomButton(GameSceneView scene) {
        tap(scene, field(scene, "menuBounds"));
    }

    /**
     * Taps the centre of bounds that the view sets while drawing: a frame is drawn first.
     */
    public static void tap(View view, Rect bounds) {
        drawFrame(view);
        tap(view, bounds.exactCenterX(), bounds.exactCenterY());
    }

    /**
     * Lets the main looper run for a few seconds of clock time, so animators end and posted
     * results arrive.
     */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * Taps at (x, y) in the view's own coordinates, through the window as a finger would.
     */
    public static void tap(View view, float x, float y) {
        touch(view, x, y);
        settle();
    }

    /**
     * Taps the centre of bounds and lets only 400 ms pass (past GameCoreLayout's 350 ms input
     * lock), so that taps in a row are rapid presses.
     */
    public static void tapQuickly(View view, Rect bounds) {
        drawFrame(view);
        touch(view, bounds.exactCenterX(), bounds.exactCenterY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Draws the window as the screen shows it before a finger lands: custom-drawn views set the
     * bounds of what they draw while drawing.
     */
    private static void drawFrame(View view) {
        View root = view.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View root = view.getRootView();
        drawFrame(root);
        long down = SystemClock.uptimeMillis();
        float windowX = location[0] + x;
        float windowY = location[1] + y;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, windowX, windowY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, windowX, windowY, 0));
    }
}
