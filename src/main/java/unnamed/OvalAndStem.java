/*
 * Draws a circle with a short stem rising to the top edge, both traced from their start points as
 * interpolation grows. buildPaths returns the stem first and the circle second, and drawPaths
 * relies on that order.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

public class OvalAndStem extends StrokeWidthBase {
    private final Path stemPath = new Path();
    private final PathMeasure stemMeasure = new PathMeasure();
    
    private final Path circlePath = new Path();
    private final PathMeasure circleMeasure = new PathMeasure();
    
    @Override
    public void reset() {
        stemPath.reset();
        stemPath.moveTo(size/2,0);
        // For size 120 the stem runs from (60,0) to (60,30), touching the top of the circle
        // bounded by (30,30)-(90,90).
        stemPath.lineTo(size/2,size/4);
        stemMeasure.setPath(stemPath, false);
        
        circlePath.rewind();
        circlePath.addOval(new RectF(size/4,size/4,size/4*3,size/4*3), Path.Direction.CCW);
        circleMeasure.setPath(circlePath,false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentCircle = PathPool.obtainPath();
        // Head reveal: at interpolation 0.5 the first half of the circle's circumference and the
        // first half of the stem show.
        circleMeasure.getSegment(0,
                circleMeasure.getLength() * interpolation,
                segmentCircle,
                true);
        segmentCircle.rLineTo(0, 0);
        
        Path segmentStem = PathPool.obtainPath();
        stemMeasure.getSegment(0,
                stemMeasure.getLength() * interpolation,
                segmentStem,
                true);
        segmentStem.rLineTo(0, 0);
        
        return Arrays.asList(segmentStem, segmentCircle);
    }
    
    
    @Override
    protected void drawPaths(List<Path> paths, Canvas canvas, int color, int secondaryColor) {
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
        
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(1), sharedPaint);
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(1), sharedPaint);
    
        // The stem's thin core is painted last, so it lies over the circle's outline where the two
        // meet.
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
    }
}
