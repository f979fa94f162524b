package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Creates and caches {@link PorterDuffColorFilter}s used to tint {@link Drawable}s and
 * {@link ImageView}s.
 */
public final class ColorFilters {
  /**
   * Holds at most 30 filters; the least recently used one is evicted first.
   */
  private static final ColorFilterCache cache = new ColorFilterCache(30);
  private static final PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;

  /**
   * Caches {@link PorterDuffColorFilter}s keyed by color and mode so repeated tints reuse the
   * same instance.
   */
  static class ColorFilterCache extends LruCache<Integer, PorterDuffColorFilter> {
    public ColorFilterCache(int size) {
      super(size);
    }

    PorterDuffColorFilter lookup(int color, PorterDuff.Mode mode) {
      return get(keyOf(color, mode));
    }

    PorterDuffColorFilter store(int color, PorterDuff.Mode mode, PorterDuffColorFilter filter) {
      return put(keyOf(color, mode), filter);
    }

    /**
     * Only SRC_IN is used, so the key is a fixed offset plus 31 * color. Multiplying by the odd
     * number 31 stays one-to-one over int even when it overflows, so every color gets its own key.
     */
    private int keyOf(int color, PorterDuff.Mode mode) {
      int result = 31 + color;
      result = 31 * result + mode.hashCode();
      return result;
    }
  }

  /**
   * Returns a {@link ColorFilter} for the given color using {@link PorterDuff.Mode#SRC_IN}.
   *
   * <p>The returned instance may be cached or new.
   *
   * @param color to create the returned {@link ColorFilter} from.
   */
  @SuppressWarnings("WeakerAccess")
  public static ColorFilter getTintFilter(int color) {
    PorterDuff.Mode mode = ColorFilters.mode;
    PorterDuffColorFilter result = cache.lookup(color, mode);
    // Two callers racing here may each build a filter. The later store replaces the earlier one,
    // and either filter tints the same way.
    if (result == null) {
      result = new PorterDuffColorFilter(color, mode);
      cache.store(color, mode, result);
    }
    return result;
  }

  /**
   * Applies the given color to the given {@link Drawable} by returning or creating a
   * {@link ColorFilter} using {@link PorterDuff.Mode#SRC_IN}.
   *
   * @param drawable The drawable the given color will be applied to.
   * @param color The color that will be tinted onto the target.
   */
  @SuppressWarnings("WeakerAccess")
  public static void setDrawableTint(Drawable drawable, Integer color) {
    // color is unboxed here, so a null color throws NullPointerException.
    ColorFilter filter = ColorFilters.getTintFilter(color);
    drawable.setColorFilter(filter);
  }

  /**
   * Applies the given color to the given {@link ImageView} by returning or creating a
   * {@link ColorFilter} using {@link PorterDuff.Mode#SRC_IN}.
   * @param view The view the given color will be applied to.
   * @param color The color that will be tinted onto the target.
   */
  @SuppressWarnings("WeakerAccess")
  public static void setImageTint(ImageView view, Integer color) {
    // color is unboxed here, so a null color throws NullPointerException.
    ColorFilter filter = ColorFilters.getTintFilter(color);
    view.setColorFilter(filter);
  }

}
