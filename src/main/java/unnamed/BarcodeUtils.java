/*
 * Turns a level id into its decimal string, reads a numeric id back from a barcode in a bitmap
 * using ZXing, and rewrites short codes in a string into field names.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class BarcodeUtils {

  public static String encodeLevelId(int levelId) {
    String lineString = "" + levelId;

    Log.v("lineString", "lineString" + lineString);
    Log.v("lineString", "lineString = " + lineString.length());

    return lineString;
  }

  /**
   * Returns -1 when no barcode is found, when its text is not an integer, or when decoding runs
   * out of memory; otherwise it returns the decoded text parsed as an int.
   */
  public static int readBarcodeId(Bitmap image) {
    int ret = -1;

    try {
      Result result = new MultiFormatReader().decode(toBinaryBitmap(image));
      ret = Integer.parseInt(result.getText());
    } catch (NumberFormatException e) {
      // Do nothing here
    } catch (NotFoundException e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }

    return ret;
  }

  private static BinaryBitmap toBinaryBitmap(Bitmap image) {
    // Copies every ARGB pixel row by row, with the stride equal to the width, into one array that
    // RGBLuminanceSource turns into luminance for the hybrid binarizer.
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
  }

  public static String restoreFieldNames(String input) {
    String output;
    // Each replace swaps every occurrence across the whole string, in this order, so a later
    // pattern is also matched against text produced by an earlier one.
    output = input.replace("7673","levelId");
    output = output.replace("221o","levelData");
    output = output.replace("087y","height");
    output = output.replace("oi78","width");
    output = output.replace("zkjafd","hue");
    output = output.replace("m562","tiles");
    output = output.replace("o987","isLiked");
    return output;
  }
}
