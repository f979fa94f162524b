/*
 * Draws two strokes that start at the top and bottom centre, bend toward the middle and run
 * together to the right edge. Each grows from the right edge as interpolation rises and is
 * outlined with a thick stroke under a thin one.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.Arrays;
import java.util.List;

public class CornerLines extends StrokeWidthBase {
    private final Path topPath = new Path();
    private final PathMeasure topMeasure = new PathMeasure();
    
    private final Path bottomPath = new Path();
    private final PathMeasure bottomMeasure = new PathMeasure();
    
    @Override
    public void reset() {
        topPath.rewind();
        topPath.moveTo(size/2,0);
        topPath.lineTo(size/2,size/2 - size/6);
        // For size 120 the top stroke goes from (60,0) to (60,40), curves to (80,60) and ends at
        // (120,60). The bottom stroke mirrors it from (60,120) and shares the same end point and
        // final line.
        topPath.quadTo(size/2,size/2, size/2 + size/6, size/2);
        topPath.lineTo(size,size/2);
        topMeasure.setPath(topPath,false);
    
        bottomPath.rewind();
        bottomPath.moveTo(size/2,size);
        bottomPath.lineTo(size/2,size/2 + size/6);
        bottomPath.quadTo(size/2,size/2, size/2 + size/6, size/2);
        bottomPath.lineTo(size,size/2);
        bottomMeasure.setPath(bottomPath,false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentTop = PathPool.obtainPath();
        // Tail reveal: both segments begin at (120,60) and extend back toward their centre-edge
        // start points, and at interpolation 1 the whole shape shows.
        topMeasure.getSegment(topMeasure.getLength() - topMeasure.getLength() * interpolation,
                topMeasure.getLength(),
                segmentTop,
                true);
        segmentTop.rLineTo(0, 0);
        
        Path segmentBottom = PathPool.obtainPath();
        bottomMeasure.getSegment(bottomMeasure.getLength() - bottomMeasure.getLength() * interpolation,
                bottomMeasure.getLength(),
                segmentBottom,
                true);
        segmentBottom.rLineTo(0, 0);
        
        return Arrays.asList(segmentTop, segmentBottom);
    }
    
    @Override
    protected void drawPaths(List<Path> paths, Canvas canvas, int color, int secondaryColor) {
        // The bottom path is drawn after the top one, so it covers the top path where they overlap
        // along the shared line.
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
    
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
        
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(1), sharedPaint);
    
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(1), sharedPaint);
    }
}
