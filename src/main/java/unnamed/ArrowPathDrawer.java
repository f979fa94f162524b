package unnamed;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * Builds small triangular arrows at (x, y). Each call also records bounds of the square reaching
 * radius/2 around the point.
 */
public class ArrowPathDrawer extends BasePaintHolder {

    public enum ArrowDirection {
        UP, RIGHT, DOWN, LEFT
    }

    public Rect bounds;
    /**
     * Every call clears this same Path and builds the one arrow into it.
     */
    private final Path arrowPath = new Path();

    /**
     * Triangle legs are radius/2, e.g. radius 20 at (100, 100) gives UP points (100, 90), (110,
     * 100), (90, 100).
     */
    public Path buildArrow(float x, float y, float radius, ArrowDirection direction) {
        computeBounds(x, y, radius);
        arrowPath.rewind();
        switch (direction) {
            case UP:
                arrowPath.moveTo(x, y - radius / 2);
                arrowPath.lineTo(x + radius / 2, y);
                arrowPath.lineTo(x - radius / 2, y);
                arrowPath.close();
                break;
            case DOWN:
                arrowPath.moveTo(x - radius / 2, y);
                arrowPath.lineTo(x + radius / 2, y);
                arrowPath.lineTo(x, y + radius / 2);
                arrowPath.close();
                break;
            case LEFT:
                arrowPath.moveTo(x - radius / 2, y);
                arrowPath.lineTo(x, y - radius / 2);
                arrowPath.lineTo(x, y + radius / 2);
                arrowPath.close();
                break;
            case RIGHT:
                arrowPath.moveTo(x, y - radius / 2);
                arrowPath.lineTo(x + radius / 2, y);
                arrowPath.lineTo(x, y + radius / 2);
                arrowPath.close();
                break;
        }
        return arrowPath;
    }

    private void computeBounds(float cx, float cy, float radius) {
        // Spans center minus radius/2 to center plus radius/2, truncated to ints.
        bounds = new Rect((int) (cx - radius / 2), (int) (cy - radius / 2), (int) (cx + radius / 2), (int) (cy + radius / 2));
    }

}
