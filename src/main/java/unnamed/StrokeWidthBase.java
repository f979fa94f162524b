/*
 * Recomputes the thick and thin stroke widths from size on each size change, truncating to int;
 * for size 120 they are 24 and 15.
 */
package unnamed;

public abstract class StrokeWidthBase extends BaseShapeRenderer {
    protected int thickStrokeWidth;
    protected int thinStrokeWidth;
    
    @Override
    protected void onSizeChanged() {
        thickStrokeWidth = (int) (size * 0.20f);
        thinStrokeWidth = (int) (size * 0.125f);
    }
}
