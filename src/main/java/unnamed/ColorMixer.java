/*
 * Mixes two colors by converting each from sRGB to CIELAB with a D65 white point, averaging the
 * three Lab components, and converting back to sRGB. The private helpers form the two conversion
 * chains: gamma decoding, a matrix to XYZ and Lab's cube-root step in one direction, and their
 * inverses in the other.
 */
package unnamed;

import android.graphics.Color;

public final class ColorMixer {
    private static int clamp(int value, int min, int max)
    {
        return Math.min(Math.max(value, min), max);
    }

    private static int[] labToRgb(float L, float a, float b)
    {
        float fy = (16f + L) / 116f;
        float fx = fy + a / 500f;
        float fz = fy - b / 200f;
        float lr  = 0.95047f * labInverse(fx);
        float lg = 1.0000f * labInverse(fy);
        float lb  = 1.08883f * labInverse(fz);
        float[] rgb = new float[3];
        rgb[0] =  3.2404542f * lr - 1.5371385f * lg - 0.4985314f * lb;
        rgb[1] = -0.9692660f * lr + 1.8760108f * lg + 0.0415560f * lb;
        rgb[2] =  0.0556434f * lr - 0.2040259f * lg + 1.0572252f * lb;
        long r = linearToSrgb(rgb[0]);
        long g = linearToSrgb(rgb[1]);
        long bc = linearToSrgb(rgb[2]);
        // Clamping keeps each channel in 0..255 before the values reach Color.rgb, whatever the
        // conversion yields.
        return new int[] {clamp((int)r, 0, 255), clamp((int) g, 0, 255), clamp((int) bc, 0, 255)};
    }

    private static float labInverse(float f)
    {
        // Above 6/29 the cube-root segment of Lab is inverted by cubing; below it the linear
        // segment is undone instead.
        if (f > 0.20689303f)
        {
            return f * f * f;
        }
        return (f - 16f / 116f) / 7.787037f;
    }

    private static long linearToSrgb(float cl)
    {
        double cs;
        if (cl <= 0.00304f)
        {
            cs = 12.92f * cl;
        }
        else
        {
            cs = 1.055f * Math.pow(cl, 1.0f / 2.4f) - 0.055f;
        }
        return Math.round(cs * 255.0);
    }

    private static float[] rgbToLab(float R, float G, float B)
    {
        R = srgbToLinear(R);
        G = srgbToLinear(G);
        B = srgbToLinear(B);
        float x = labF((0.4124564f * R + 0.3575761f * G + 0.1804375f * B) / 0.95047f);
        float y = labF((0.2126729f * R + 0.7151522f * G + 0.0721750f * B) / 1.00000f);
        float z = labF((0.0193339f * R + 0.1191920f * G + 0.9503041f * B) / 1.08883f);
        float[] ret = new float[3];
        ret[0] = 116f * y - 16f;
        ret[1] = 500f * (x - y);
        ret[2] = 200f * (y - z);
        return ret;
    }

    private static float srgbToLinear(float cs)
    {
        // Inputs are 0..255 channel values, so they are first scaled to 0..1.
        float cl = cs / 255.0f;
        if (cl <= 0.04045f)
        {
            cl = cl / 12.92f;
        }
        else
        {
            cl = (float) Math.pow((cl + 0.055f) / 1.055f, 2.4f);
        }
        return cl;
    }

    private static float labF(float t)
    {
        if (t > 0.008856)
        {
            return (float) Math.pow(t, 1.0f / 3.0f);
        }
        return 7.787037f * t + 4f / 29f;
    }

    /**
     * Worked example: black gives L = 0 and white gives L = 100, so their mix has L = 50 with a
     * and b near 0. Converting back yields linear values near 0.184 and a gray of about 119 per
     * channel, not 128. Alpha is dropped, so the result is always opaque.
     */
    public static int mixColors(int color1, int color2)
    {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        float[] lab1 = rgbToLab(r1, g1, b1);
        float[] lab2 = rgbToLab(r2, g2, b2);
        float[] mixedLab = new float[3];
        mixedLab[0] = (lab1[0] + lab2[0]) / 2;
        mixedLab[1] = (lab1[1] + lab2[1]) / 2;
        mixedLab[2] = (lab1[2] + lab2[2]) / 2;
        int[] mixedRgb = labToRgb(mixedLab[0], mixedLab[1], mixedLab[2]);
        return Color.rgb(mixedRgb[0], mixedRgb[1], mixedRgb[2]);
    }
}
