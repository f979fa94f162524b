/*
 * Draws two right-angled strokes with rounded corners that meet at the centre. One runs from the
 * left edge and turns up to the top, and the other runs from the right edge and turns down to the
 * bottom, each revealed from its far end. After both are outlined, the left stroke is painted once
 * more inside a clip rectangle near the top centre.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.Arrays;
import java.util.List;

public class BracketPair extends StrokeWidthBase {
    private final Path leftPath = new Path();
    private final PathMeasure leftMeasure = new PathMeasure();
    
    private final Path rightPath = new Path();
    private final PathMeasure rightMeasure = new PathMeasure();
    
    @Override
    protected void reset() {
        leftPath.rewind();
        leftPath.moveTo(0, size/2);
        leftPath.lineTo(size/2 - size/6,size/2);
        // For size 120 the left stroke runs from (0,60) to (40,60), curves to (60,40) and rises to
        // (60,0). The right stroke mirrors it downward to (60,120).
        leftPath.quadTo(size/2,size/2,size/2,size/2 - size/6);
        leftPath.lineTo(size/2,0);
        leftMeasure.setPath(leftPath,false);
        
        rightPath.rewind();
        rightPath.moveTo(size,size/2);
        rightPath.lineTo(size/2 + size/6,size/2);
        rightPath.quadTo(size/2,size/2,size/2,size/2 + size/6);
        rightPath.lineTo(size/2,size);
        rightMeasure.setPath(rightPath,false);
    }
    
    @Override
    protected List<Path> buildPaths(float interpolation) {
        Path segmentLeft = PathPool.obtainPath();
        // The segment runs from L minus L times interpolation to L. At 0.5 the visible half is the
        // part nearest (60,0) for the left stroke and nearest (60,120) for the right.
        leftMeasure.getSegment(leftMeasure.getLength() - leftMeasure.getLength() * interpolation,
                leftMeasure.getLength(),
                segmentLeft,
                true);
        // The zero-length line keeps the extracted segment drawable on hardware-accelerated
        // canvases.
        segmentLeft.rLineTo(0, 0);
        
        Path segmentRight = PathPool.obtainPath();
        rightMeasure.getSegment(rightMeasure.getLength() - rightMeasure.getLength() * interpolation,
                rightMeasure.getLength(),
                segmentRight,
                true);
        segmentRight.rLineTo(0, 0);
        
        return Arrays.asList(segmentLeft, segmentRight);
    }
    
    @Override
    protected void drawPaths(List<Path> paths, Canvas canvas, int color, int secondaryColor) {
        // A thick stroke in color, then a thinner one in secondaryColor over it, leaves a color
        // rim around a secondaryColor core.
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
        
        // For size 120 the clip is (30,0)-(90,45). It stays on the canvas after this method
        // returns unless the caller restores it.
        canvas.clipRect(size/4, 0, size/4*3, size * 0.375f);
        sharedPaint.setColor(color);
        sharedPaint.setStrokeWidth(thickStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
        sharedPaint.setColor(secondaryColor);
        sharedPaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(paths.get(0), sharedPaint);
    }
}
