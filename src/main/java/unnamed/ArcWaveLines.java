/*
 * Draws an animated glyph of two strokes, an arc across the upper part and a three-curve wave
 * through the middle, each revealed from its far end as interpolation grows. reset rebuilds both
 * outlines and their measures from size. buildPaths cuts the visible part of each into pooled
 * paths, and drawPaths strokes each twice.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

public class ArcWaveLines extends StrokeWidthBase {
    private final Path arcPath = new Path();
    private final PathMeasure arcMeasure = new PathMeasure();
    
    private final Path wavePath = new Path();
    private final PathMeasure waveMeasure = new PathMeasure();
    
    private final Path thirdPath = new Path();
    private final PathMeasure thirdMeasure = new PathMeasure();
    
    private final Path fourthPath = new Path();
    private final PathMeasure fourthMeasure = new PathMeasure();
    
    @Override
    public void reset() {
        arcPath.rewind();
        // With size 120 the arc's bounds are (20,0)-(100,75), starting at 25 degrees and sweeping
        // 135. The path is empty, so the arc's start becomes its first point.
        arcPath.arcTo(new RectF(size/6,0,size - size/6,size/2 + size/8), 25, 135);
        arcMeasure.setPath(arcPath, false);
        
        wavePath.rewind();
        wavePath.moveTo(0,size/2);
        // For size 120 the wave runs from (0,60) to (26,48), rises through control (60,15) to
        // (94,48), and ends at (120,60).
        wavePath.quadTo(size/8, size/2,size/6 + size/20,size/2 - size/10);
        wavePath.quadTo(size/2, size/8,size - size/6 - size/20,size/2 - size/10);
        wavePath.quadTo(size - size/8, size/2,size,size/2);
        waveMeasure.setPath(wavePath, false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentArc = PathPool.obtainPath();
        // Takes the tail of the path: at interpolation 0.5 with length L the segment spans L/2 to
        // L, so the stroke grows back from the end point. 0 gives an empty path and 1 the whole
        // one.
        arcMeasure.getSegment(arcMeasure.getLength() - arcMeasure.getLength() * interpolation,
                arcMeasure.getLength(),
                segmentArc,
                true);
        // Adds a zero-length line so a path filled only by getSegment still renders on
        // hardware-accelerated canvases.
        segmentArc.rLineTo(0, 0);
        
        Path segmentWave = PathPool.obtainPath();
        waveMeasure.getSegment(waveMeasure.getLength() - waveMeasure.getLength() * interpolation,
                waveMeasure.getLength(),
                segmentWave,
                true);
        segmentWave.rLineTo(0, 0);
        
        return Arrays.asList(segmentArc, segmentWave);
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
    }
}
