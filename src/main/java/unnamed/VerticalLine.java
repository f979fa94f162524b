/*
 * Draws a vertical line through the horizontal centre, from the top edge to the bottom edge. It
 * grows downward as interpolation rises and is outlined in two colours.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.Collections;
import java.util.List;

public class VerticalLine extends StrokeWidthBase{
    private final Path linePath = new Path();
    private final PathMeasure lineMeasure = new PathMeasure();
    
    @Override
    public void reset() {
        linePath.rewind();
        linePath.moveTo(size/2,0);
        linePath.lineTo(size/2,size);
        lineMeasure.setPath(linePath,false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentLine = PathPool.obtainPath();
        // For size 120 and interpolation 0.25 the segment covers lengths 0 to 30, that is, from
        // (60,0) to (60,30).
        lineMeasure.getSegment(0,
                lineMeasure.getLength() * interpolation,
                segmentLine,
                true);
        segmentLine.rLineTo(0, 0);
        
        return Collections.singletonList(segmentLine);
    }
    
    @Override
    protected void drawPaths(List<Path> paths, Canvas canvas, int color, int secondaryColor) {
        // The thick stroke in color comes first, with the thin secondaryColor core on top.
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
        
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
    }
}
