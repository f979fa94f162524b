/*
 * Stand-in for the QR image library's bitmap builder, under its callers' name in package
 * unnamed: a plain local replacement that hands the encoding to zxing's QRCodeWriter; see README.
 * toBitmap gives an ARGB_8888 bitmap of exactly the requested size, black modules on white with
 * zxing's quiet zone around the code, the code centred when the size is not square.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class BarcodeBitmapBuilder {

    private final String text;
    private int width;
    private int height;

    private BarcodeBitmapBuilder(String text) {
        this.text = text;
    }

    public static BarcodeBitmapBuilder from(String text) {
        return new BarcodeBitmapBuilder(text);
    }

    /** Accepted for the callers' chain; every type gives the same bitmap. */
    public BarcodeBitmapBuilder withType(BarcodeImageType type) {
        return this;
    }

    public BarcodeBitmapBuilder withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Throws IllegalArgumentException for a null or empty text, a size not above zero (also when
     * withSize was not called), or a text too long for a QR code.
     */
    public Bitmap toBitmap() {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("QR image size must be positive: " + width + "x" + height);
        }
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            throw new IllegalArgumentException("Cannot encode as a QR code: " + text, e);
        }
        // zxing returns at least the requested size; a code too big for it is scaled down to fit.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int my = (int) ((long) y * matrixHeight / height);
            for (int x = 0; x < width; x++) {
                int mx = (int) ((long) x * matrixWidth / width);
                pixels[y * width + x] = matrix.get(mx, my) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
