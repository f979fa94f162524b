package com.meldarex.loop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Drives the game as a player would: starts GameActivity, taps at views' real bounds and lets
 * the animators and queued work run.
 */
public final class UiDriver {

    private UiDriver() {
    }

    public static GameActivity start() {
        reset();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Robolectric gives each test a new application but keeps the classes: the game's singletons
     * and the stand-ins' state are cleared here so that no test sees another's.
     */
    public static void reset() {
        try {
            clear("unnamed.GameCorePresenter", "instance", null);
            clear("unnamed.LevelManager", "instance", null);
            clear("unnamed.SoundManager", "instance", null);
            clear("unnamed.AppPreferences", "instance", null);
            clear("unnamed.AppPreferences", "prefs", null);
            clear("unnamed.LehmerRandom", "instance", null);
            clear("unnamed.ScenePresenterImpl", "presenters", new android.util.SparseArray<>());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GameActivity.launchCount = 0;
        unnamed.si.reset();
        com.amazon.device.iap.PurchasingService.resetForTest();
        com.appodeal.ads.Appodeal.resetForTest();
    }

    private static void clear(String className, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The view the activity shows now.
     */
    public static View screen(GameActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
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
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        float windowX = location[0] + x;
        float windowY = location[1] + y;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, windowX, windowY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, windowX, windowY, 0));
        settle();
    }
}
