/*
 * Draws four quarter-circle strokes of radius size/2. Each is centred on a corner of the box and
 * joins two edge midpoints, so together they form a pinched ring. Each arc is revealed from its
 * end as interpolation grows and outlined with a thick stroke in color under a thin one in
 * secondaryColor. A final clipped redraw puts the first arc back on top near the top centre, where
 * the last arc starts.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

public class FourArcRing extends StrokeWidthBase {
    private final Path topRightPath = new Path();
    private final PathMeasure topRightMeasure = new PathMeasure();
    
    private final Path bottomRightPath = new Path();
    private final PathMeasure bottomRightMeasure = new PathMeasure();
    
    private final Path bottomLeftPath = new Path();
    private final PathMeasure bottomLeftMeasure = new PathMeasure();
    
    private final Path topLeftPath = new Path();
    private final PathMeasure topLeftMeasure = new PathMeasure();
    
    @Override
    protected void reset() {
        topRightPath.rewind();
        // For size 120 the centre is (120,0) and the arc runs from 90 to 180 degrees, that is,
        // from (120,60) to (60,0).
        topRightPath.addArc(new RectF(size/2, -size/2, size * 1.5f, size/2),90,90);
        topRightMeasure.setPath(topRightPath, false);
        
        bottomRightPath.rewind();
        // The centre is (120,120), and the arc runs from (60,120) to (120,60).
        bottomRightPath.addArc(new RectF(size/2, size/2, size * 1.5f, size * 1.5f),180,90);
        bottomRightMeasure.setPath(bottomRightPath, false);
        
        bottomLeftPath.rewind();
        // The centre is (0,120), and the arc runs from (0,60) to (60,120).
        bottomLeftPath.addArc(new RectF(-size/2, size/2, size/2,size * 1.5f),270,90);
        bottomLeftMeasure.setPath(bottomLeftPath, false);
        
        topLeftPath.rewind();
        // The centre is (0,0), and the arc runs from (60,0) to (0,60).
        topLeftPath.addArc(new RectF(-size/2, -size/2, size/2, size/2),0,90);
        topLeftMeasure.setPath(topLeftPath, false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentTR = PathPool.obtainPath();
        // Tail reveal: at interpolation 0.25 the last quarter of each arc shows. The arcs grow
        // back from (60,0), (120,60), (60,120) and (0,60) respectively.
        topRightMeasure.getSegment(topRightMeasure.getLength() - topRightMeasure.getLength() * interpolation,
                topRightMeasure.getLength(),
                segmentTR,
                true);
        // The zero-length line keeps each extracted arc drawable on hardware-accelerated canvases.
        segmentTR.rLineTo(0,0);
        
        Path segmentBR = PathPool.obtainPath();
        bottomRightMeasure.getSegment(bottomRightMeasure.getLength() - bottomRightMeasure.getLength() * interpolation,
                bottomRightMeasure.getLength(),
                segmentBR,
                true);
        segmentBR.rLineTo(0,0);
        
        Path segmentBL = PathPool.obtainPath();
        bottomLeftMeasure.getSegment(bottomLeftMeasure.getLength() - bottomLeftMeasure.getLength() * interpolation,
                bottomLeftMeasure.getLength(),
                segmentBL,
                true);
        segmentBL.rLineTo(0,0);
        
        Path segmentTL = PathPool.obtainPath();
        topLeftMeasure.getSegment(topLeftMeasure.getLength() - topLeftMeasure.getLength() * interpolation,
                topLeftMeasure.getLength(),
                segmentTL,
                true);
        segmentTL.rLineTo(0,0);
        
        return Arrays.asList(segmentTR, segmentBR, segmentBL, segmentTL);
    }
    
    @Override
    protected void drawPaths(List<Path> paths, Canvas canvas, int color, int secondaryColor) {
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
    
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(2), sharedPaint);
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(2), sharedPaint);
    
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(3), sharedPaint);
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(3), sharedPaint);
    
        // With size 120 the clip is (30,0)-(90,45). Redrawing the top-right arc there puts it over
        // the top-left arc, drawn last, around their shared point (60,0). The clip is left on the
        // canvas.
        canvas.clipRect(size/4, 0, size/4*3, size * 0.375f);
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
    }
}
