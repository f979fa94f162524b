/*
 * Each size helper reads the context's current display metrics, so the values follow the
 * configuration in effect at the moment of the call; runAfterLayout instead attaches a listener
 * that removes itself.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Screen size in pixels, dp to pixel conversion, and work deferred until a view's next layout.
 */
public final class ScreenMetrics {

    private ScreenMetrics() {
    }

    public static int getWidth(Context context) {
        // Widths and heights are in pixels and change with orientation, so callers should read
        // them again after a rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by the display density: at density 2.0, dpToPx(context, 8) gives 16.0, returned
        // as a float.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Runs the action once, right after the view's next layout pass.
     */
    public static void runAfterLayout(View view, final Runnable action) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed before the action runs, so the action fires once even if
                // it causes another layout; a view that is never laid out again never runs it.
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }
}
