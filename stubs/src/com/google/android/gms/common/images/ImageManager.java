/*
 * Stand-in for Google Play services' ImageManager; a plain local replacement, see README. It
 * reads an image the ContentResolver can open (a content, file or android.resource Uri); any
 * other Uri, or none, gives the listener a null drawable.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public final class ImageManager {

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context.getApplicationContext());
    }

    /** Loads the image and gives it to the listener on the main thread. */
    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Drawable drawable = null;
        if (uri != null) {
            // The image is read on the calling thread, unlike Play services' ImageManager, which
            // loads in the background and keeps loaded images in a cache.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    drawable = Drawable.createFromResourceStream(context.getResources(), null, in, uri.toString());
                }
            } catch (IOException | RuntimeException e) {
                drawable = null;
            }
        }
        Drawable loaded = drawable;
        new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, loaded, loaded != null));
    }

    public interface OnImageLoadedListener {
        /** isRequestedDrawable is true when drawable is the image asked for, false when none loaded. */
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}
