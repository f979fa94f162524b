/*
 * Loads fonts from the app's assets by path and keeps the two most recently used in an LRU cache
 * keyed by that path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;

public final class FontLoader {

	public static String fontPath =  "fonts/Questrial.otf";
	private static LruCache<String, Typeface> fontCache = new LruCache<>(2);

	public static Typeface loadTypeface(Context context, String fontName) {
		Typeface typeface = fontCache.get(fontName);

		if (typeface == null) {
			// On a cache miss the asset is read, and a null result is rejected with an exception
			// naming the path.
			typeface = Typeface.createFromAsset(context.getAssets(), fontName);
			if (typeface == null)
				throw new IllegalArgumentException(String.format("Font %s does not exist in assets", fontName));
			fontCache.put(fontName, typeface);
		}

		return typeface;
	}
}
