package com.jalrarix.core.image;

import android.graphics.Bitmap;

/**
 * Told on the UI thread when a background load ends; the bitmap is null when it failed.
 */
public interface ImageCallback {
    /**
     * imageUrl is the address the load was started for, so a view can check that the result still
     * belongs to it.
     */
    void imageLoaded(Bitmap bitmap, String imageUrl);
}
