/*
 * Draws two quarter-circle strokes of radius size/2, centred on the two top corners, which meet at
 * the top centre. Each is revealed from its end and outlined in two colours.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

public class TwoArcs extends StrokeWidthBase {
    private final Path leftArcPath = new Path();
    private final PathMeasure leftArcMeasure = new PathMeasure();
    
    private final Path rightArcPath = new Path();
    private final PathMeasure rightArcMeasure = new PathMeasure();
    
    @Override
    public void reset() {
        leftArcPath.rewind();
        // For size 120 the left arc has centre (0,0) and runs from (60,0) to (0,60). The right arc
        // has centre (120,0) and runs from (120,60) to (60,0).
        leftArcPath.addArc(new RectF(-size/2, -size/2, size/2, size/2), 0,90);
        leftArcMeasure.setPath(leftArcPath, false);
        
        rightArcPath.rewind();
        rightArcPath.addArc(new RectF(size/2, -size/2, size * 1.5f, size/2),90,90);
        rightArcMeasure.setPath(rightArcPath, false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentLA = PathPool.obtainPath();
        // Tail reveal: the left arc grows from (0,60) and the right arc from (60,0), and at 1 both
        // are complete.
        leftArcMeasure.getSegment(leftArcMeasure.getLength() - leftArcMeasure.getLength() * interpolation,
                leftArcMeasure.getLength(),
                segmentLA,
                true);
        segmentLA.rLineTo(0, 0);
        
        Path segmentRA = PathPool.obtainPath();
        rightArcMeasure.getSegment(rightArcMeasure.getLength() - rightArcMeasure.getLength() * interpolation,
                rightArcMeasure.getLength(),
                segmentRA,
                true);
        segmentRA.rLineTo(0, 0);
        
        return Arrays.asList(segmentLA, segmentRA);
    }
    
    @Override
    protected void drawPaths(List<Path> paths, Canvas canvas, int color, int secondaryColor) {
        // Each arc in turn gets a thick stroke in color under a thin one in secondaryColor.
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
