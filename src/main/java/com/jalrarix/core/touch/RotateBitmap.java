package com.jalrarix.core.touch;

import android.graphics.Bitmap;

/**
 * Holds the bitmap an ImageViewTouch shows; the bitmap may be null.
 */
public class RotateBitmap {
    private Bitmap mBitmap;

    public RotateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Frees the bitmap's pixels; the holder is empty afterwards.
     */
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
