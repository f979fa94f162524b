package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

/**
 * Draws a quarter arc from the right edge center to the top edge center, revealed by animation
 * progress.
 */
public class ArcRenderer extends StrokeWidthBase {

	private final Path path = new Path();
	private final PathMeasure measure = new PathMeasure();

	@Override
	protected void reset() {
        path.rewind();
        // Oval centered on the top-right corner with radius size/2; 90 to 180 degrees runs from
        // (size, size/2) to (size/2, 0).
        path.addArc(new RectF(size / 2, -size / 2, 1.5f * size, size / 2), 90, 90);
		measure.setPath(path, false);
	}

	@Override
	protected List<Path> buildPaths(float animation) {
		Path result = PathPool.obtainPath();
		measure.getSegment(0, measure.getLength() * animation, result, true);
		result.rLineTo(0, 0);
		return Collections.singletonList(result);
	}

	@Override
	protected void drawPaths(List<Path> paths, Canvas canvas, int color, int background) {
		// Thick stroke in color, then a thinner background stroke over it, leaving an outlined
		// arc.
		sharedPaint.setColor(color);
		sharedPaint.setStrokeWidth(thickStrokeWidth);
		canvas.drawPath(paths.get(0), sharedPaint);
		sharedPaint.setColor(background);
		sharedPaint.setStrokeWidth(thinStrokeWidth);
		canvas.drawPath(paths.get(0), sharedPaint);
	}
}
