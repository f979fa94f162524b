/*
 * Stand-in for the Google Mobile Ads SDK's ad size: a plain local replacement (a width and a
 * height); see README. A width of -1 marks full width and a height of -2 automatic height.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * This constant is private here, while the Mobile Ads SDK's AdSize exposes FULL_WIDTH and
     * AUTO_HEIGHT as public constants.
     */
    private static final int FULL_WIDTH = -1;
    private static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdSize other && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    /** For example "320x50", or "FULL_WIDTHxAUTO_HEIGHT" for the smart banner. */
    @Override
    public String toString() {
        String w = width == FULL_WIDTH ? "FULL_WIDTH" : String.valueOf(width);
        String h = height == AUTO_HEIGHT ? "AUTO_HEIGHT" : String.valueOf(height);
        return w + "x" + h;
    }
}
