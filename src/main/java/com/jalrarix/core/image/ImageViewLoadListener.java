package com.jalrarix.core.image;

import android.graphics.Bitmap;

/**
 * Follows one load: imageLoading first, then imageLoaded or imageLoadedFailure on the UI thread.
 */
public interface ImageViewLoadListener {
    void imageLoading();

    /**
     * Called instead of imageLoaded, once, for a load that produced no bitmap.
     */
    void imageLoadedFailure();

    void imageLoaded(Bitmap bitmap, String imageUrl);
}
