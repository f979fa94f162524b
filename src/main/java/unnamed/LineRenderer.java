package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.Collections;
import java.util.List;

/**
 * Draws a line from the top edge center that turns through a rounded corner to the right edge
 * center.
 */
public class LineRenderer extends StrokeWidthBase {

	private final Path path = new Path();
	private final PathMeasure measure = new PathMeasure();

	@Override
	protected void reset() {
        path.rewind();
		// The corner spans size/6, e.g. size 120 turns from (60, 40) via control (60, 60) to (80,
		// 60).
		path.moveTo(size / 2, 0);
		path.lineTo(size / 2, size / 2 - size / 6);
		path.quadTo(size / 2, size / 2, size / 2 + size / 6, size / 2);
		path.lineTo(size, size / 2);
		measure.setPath(path, false);
	}

	@Override
	protected List<Path> buildPaths(float animation) {
		Path result = PathPool.obtainPath();
		// Keeps the first animation fraction of the full path length.
		measure.getSegment(0, measure.getLength() * animation, result, true);
		result.rLineTo(0, 0);
		return Collections.singletonList(result);
	}

	@Override
	protected void drawPaths(List<Path> paths, Canvas canvas, int color, int background) {
		// Thick stroke in color, then a thinner background stroke over it, leaving an outlined
		// line.
		sharedPaint.setColor(color);
		sharedPaint.setStrokeWidth(thickStrokeWidth);
		canvas.drawPath(paths.get(0), sharedPaint);
		sharedPaint.setColor(background);
		sharedPaint.setStrokeWidth(thinStrokeWidth);
		canvas.drawPath(paths.get(0), sharedPaint);
	}
}
