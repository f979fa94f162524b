package unnamed;

import android.graphics.Paint;

/**
 * Holds a Paint that fills and strokes by default, for subclasses.
 */
public class BasePaintHolder {

    public Paint paint = new Paint();

    public BasePaintHolder() {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

}
