/*
 * Draws a square outline around the full size box as a dashed line in secondaryColor, traced from
 * the path's start as interpolation grows.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

public class DashedRect extends StrokeWidthBase {
    private final Path rectPath = new Path();
    private final PathMeasure rectMeasure = new PathMeasure();
    
    @Override
    protected void reset() {
        rectPath.rewind();
        rectPath.addRect(new RectF(0,size,size,0), Path.Direction.CW);
        rectMeasure.setPath(rectPath, false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentSquare = PathPool.obtainPath();
        // Head reveal: the perimeter is four times size, so for size 120 and interpolation 0.5 the
        // segment covers the first 240 units.
        rectMeasure.getSegment(0,
                rectMeasure.getLength() * interpolation,
                segmentSquare,
                true);
        segmentSquare.rLineTo(0, 0);
        
        return Collections.singletonList(segmentSquare);
    }
    
    @Override
    protected void drawPaths(List<Path> paths, Canvas canvas, int color, int secondaryColor) {
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        // Dashes are 20 on and 8 off with a phase of 5. The effect is cleared right after drawing
        // so later strokes with sharedPaint are solid.
        sharedPaint.setPathEffect(new DashPathEffect(new float[]{20,8}, 5));
        canvas.drawPath(paths.get(0), sharedPaint);
        sharedPaint.setPathEffect(null);
    }
}
