/*
 * Draws a small circle at the centre with a stem rising from it to the top edge, both traced from
 * their start points. buildPaths returns the stem then the circle, and drawPaths depends on that
 * order.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

public class SmallOvalAndStem extends StrokeWidthBase {
    private final Path stemPath = new Path();
    private final PathMeasure stemMeasure = new PathMeasure();
    
    private final Path circlePath = new Path();
    private final PathMeasure circleMeasure = new PathMeasure();
    
    @Override
    public void reset() {
        stemPath.reset();
        stemPath.moveTo(size/2,0);
        // For size 120 the stem goes from (60,0) to (60,40) and meets the top of a radius-20
        // circle bounded by (40,40)-(80,80).
        stemPath.lineTo(size/2,size/2 - size/6);
        stemMeasure.setPath(stemPath, false);
        
        circlePath.rewind();
        circlePath.addOval(new RectF(size/2 - size/6,size/2 - size/6,size/2 + size/6,size/2 + size/6), Path.Direction.CCW);
        circleMeasure.setPath(circlePath,false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentCircle = PathPool.obtainPath();
        // Head reveal: each segment runs from the path's start to interpolation times its length,
        // so 0 gives nothing and 1 gives the whole path.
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
        // Outer strokes come first: the stem thick, then the circle thick and thin.
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
        
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(1), sharedPaint);
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(1), sharedPaint);
        
        // The stem's core is drawn last, over the circle's rim where they join.
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
    }
}
