/*
 * Stand-in for the QR image library's image type, under its callers' name in package
 * unnamed: a plain local replacement; see README. BarcodeBitmapBuilder makes the same opaque
 * black-on-white bitmap for every type.
 */
package unnamed;

public enum BarcodeImageType {
    JPG
}
