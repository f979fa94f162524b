package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.graphics.ColorUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for tile renderers. Caches built paths per animation progress and finished bitmaps per
 * color pair; path caches belong to the current size.
 */
public abstract class BaseShapeRenderer {
	
	public static final Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		sharedPaint.setStyle(Paint.Style.STROKE);
	}
	
	protected int size;
	private final Map<Float, List<Path>> pathCache = new HashMap<>();
	private final Map<Long, Bitmap> bitmapCache = new HashMap<>();
	/**
	 * Scene-wide alpha shared by all renderers; 255 draws without blending.
	 */
	static int alpha = 255;

	public static void setAlpha(int sceneAlpha) {
		alpha = sceneAlpha;
	}

	/**
	 * A new size releases cached paths to the pool, clears them, then calls onSizeChanged before
	 * reset. The bitmap cache is cleared on every call, even when the size is unchanged.
	 */
	public final BaseShapeRenderer resize(int newSize, boolean shouldAnimate) {
		if (size != newSize) {
			size = newSize;
			onSizeChanged();
			for (List<Path> paths : pathCache.values()) {
				for (Path path : paths) {
					path.rewind();
					if (path != null) {
                        try {
                            PathPool.releasePath(path);
                        } catch (IllegalStateException expected) {
                            expected.printStackTrace();
                        }
                    }
				}
			}
			pathCache.clear();
			reset();
            
			if (shouldAnimate) {
                // Pre-builds the path cache for the whole animation
                for (float f = 0; f < 1; f += 0.01) {
                    // A null canvas makes draw build and cache paths without drawing.
                    draw(null, 0, 0, 0, f);
                }
            }
		}

		for (Bitmap bitmap : bitmapCache.values()) {
			bitmap.recycle();
		}
		bitmapCache.clear();
		return this;
	}

	protected abstract void onSizeChanged();
	protected abstract void reset();
	protected abstract List<Path> buildPaths(float animation);
	protected abstract void drawPaths(List<Path> paths, Canvas canvas, int color, int background);

	public final void draw(Canvas canvas, int color, int background, int brightness, float animation) {
		// Progress 0 draws nothing. Progress 1 uses the cached bitmap for the color pair when one
		// exists.
		if (animation != 0) {
			if (animation == 1) {
				Bitmap bitmap = bitmapCache.get(cacheKey(color, background));
				if (bitmap != null) {
					// The bitmap is drawn with the scene alpha, then the shared paint goes back to
					// opaque for other renderers.
					sharedPaint.setAlpha(alpha);
					canvas.drawBitmap(bitmap, 0, 0, sharedPaint);
					sharedPaint.setAlpha(255);
					return;
				}
			} 
			else {
				// Snaps the progress to 1/60 steps so cached paths can be reused
				animation -= animation % 0.016666668f;
			}
            
			// Cache keys are the snapped floats, e.g. progress 0.51 becomes 0.5.
			if (!pathCache.containsKey(animation)) {
				pathCache.put(animation, buildPaths(animation));
			}

            if (canvas != null) {
                // Below full alpha, both colors are adjusted by alpha and brightness before
                // drawing.
                if (alpha != 255) {
                    background = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(background, alpha), brightness);
                    color = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color, alpha), brightness);
                }
                drawPaths(pathCache.get(animation), canvas, color, background);
			}
		}
	}

    /**
     * Renders the finished state at full alpha into a size by size bitmap and caches it. The scene
     * alpha is restored afterwards.
     */
    public final Bitmap renderBitmap(int color, int background, int brightness) {
		Bitmap bitmap = bitmapCache.get(cacheKey(color, background));
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			int sceneAlpha = alpha;
			setAlpha(255);
			draw(canvas, color, background, brightness, 1);
			setAlpha(sceneAlpha);
			bitmapCache.put(cacheKey(color, background), bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Both colors side by side in one long, so each ordered pair has its own key.
	 */
	private long cacheKey(int color, int background) {
		return ((long) color << 32) | (background & 0xFFFFFFFFL);
	}
}
