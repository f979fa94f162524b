package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Draws a filled, outlined core square whose listed sides grow outward during the animation.
 */
public abstract class ShapeRenderer extends BaseShapeRenderer {

	private float strokeWidth;
	private float armLength;
	private float armOffset;
	
	private static final Random random = new Random();
	/**
	 * Per-instance delays in [0.15, about 0.82), so each side starts growing at its own random
	 * point.
	 */
	private final float topDelay = (random.nextFloat() / 1.5f) + .15f;
	private final float rightDelay = (random.nextFloat() / 1.5f) + .15f;
	private final float bottomDelay = (random.nextFloat() / 1.5f) + .15f;
	private final float leftDelay = (random.nextFloat() / 1.5f) + .15f;
	
	protected abstract Collection<Direction> getSides();

	protected void onSizeChanged() {
		// Proportions of size, e.g. size 200 gives stroke 7.5, arm length 40 and offset 80.
		strokeWidth = size * 0.0375f;
		armLength = size * 0.2f;
		armOffset = size * 0.4f;
	}
	
	@Override
	protected void reset() {
		
	}

	@Override
	protected List<Path> buildPaths(float animation) {
		Path path = PathPool.obtainPath();

		Collection<Direction> sides = getSides();
		boolean hasTop = sides.contains(Direction.TOP);
		boolean hasBottom = sides.contains(Direction.BOTTOM);
		boolean hasLeft = sides.contains(Direction.LEFT);
		boolean hasRight = sides.contains(Direction.RIGHT);

		int half = size / 2;

		// Core corners move from the center to their final spots over the first 30% of progress;
		// size 200 ends at arm1 = 80 and arm2 = arm3 = 120.
		float arm1 = half + ((float) Math.min(1, animation / 0.3) * (armOffset - half));
		float arm2 = half + ((float) Math.min(1, animation / 0.3) * (size - armOffset - half));
		float arm3 = half + (float) Math.min(1, animation / 0.3) * (armOffset + armLength - half);

		// Each side stays 0 until its delay passes, then grows to armOffset - strokeWidth/2 at
		// progress 1, e.g. 76.25 for size 200.
		float top = Math.max(0, (animation - topDelay) / (1 - topDelay)) * (armOffset - strokeWidth / 2);
		float right = Math.max(0, (animation - rightDelay) / (1 - rightDelay)) * (armOffset - strokeWidth / 2);
		float bottom = Math.max(0, (animation - bottomDelay) / (1 - bottomDelay)) * (armOffset - strokeWidth / 2);
		float left = Math.max(0, (animation - leftDelay) / (1 - leftDelay)) * (armOffset - strokeWidth / 2);

		// Traced clockwise around the core square; a side without an extension follows the core
		// edge.
		path.moveTo(arm1, arm1);
		if (hasTop) {
			path.lineTo(arm1, arm1 - top);
			path.lineTo(arm3, arm1 - top);
		}
		path.lineTo(arm3, arm1);
		
		if (hasRight) {
			path.lineTo(arm2 + right, arm1);
			path.lineTo(arm2 + right, arm3);
		}
		path.lineTo(arm3, arm3);
		
		if (hasBottom) {
			path.lineTo(arm3, arm2 + bottom);
			path.lineTo(arm1, arm2 + bottom);
		}
		path.lineTo(arm1, arm3);
		
		if (hasLeft) {
			path.lineTo(arm1 - left, arm3);
			path.lineTo(arm1 - left, arm1);
		}
		path.lineTo(arm1, arm1);

		path.close();
		return Collections.singletonList(path);
	}

	@Override
	protected void drawPaths(List<Path> paths, Canvas canvas, int color, int background) {
		// Fill with the background first, then stroke in color on top. The style is left as
		// STROKE, which the line and arc renderers rely on.
		sharedPaint.setStyle(Paint.Style.FILL);
		sharedPaint.setColor(background);
		canvas.drawPath(paths.get(0), sharedPaint);

		sharedPaint.setStyle(Paint.Style.STROKE);
		sharedPaint.setColor(color);
		sharedPaint.setStrokeWidth(strokeWidth);
		canvas.drawPath(paths.get(0), sharedPaint);
	}
}
