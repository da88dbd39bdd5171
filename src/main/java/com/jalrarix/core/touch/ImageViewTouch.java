package com.jalrarix.core.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Zoomable image view. The shown matrix is a base matrix (the bitmap fitted and centred in the
 * view) followed by a supplementary matrix holding the user's zoom and pan; getScale() is the
 * zoom of the supplementary matrix, 1 meaning "fitted".
 */
public class ImageViewTouch extends ImageView {
    private static final long SPRING_BACK_MS = 200;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Reused by getScale() to avoid an allocation on each call.
     */
    private final float[] mMatrixValues = new float[9];

    public RotateBitmap mBitmapDisplayed = new RotateBitmap(null);
    /** Scale of the base matrix: below 1 when the bitmap was shrunk to fit the view. */
    public float mBaseZoom = 1f;
    public float mMinZoom = 1f;
    public float mMaxZoom = 3f;

    public ImageViewTouch(Context context) {
        super(context);
        // Without MATRIX scaling, setImageMatrix has no effect on drawing.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The base matrix depends on view size, so it is rebuilt on a size change. The user's zoom
        // and pan are kept.
        if (changed) {
            updateBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmapDisplayed = new RotateBitmap(bitmap);
        super.setImageBitmap(bitmap);
        // false keeps zoom and pan across a bitmap change.
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        updateBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    /**
     * Fits the bitmap into the view (enlarging at most twice) and centres it; needs a laid-out
     * view, so onLayout runs it again.
     */
    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        mBaseZoom = 1f;
        mMaxZoom = 3f;
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // A 400x300 bitmap in a 1080x1920 view gives min(2.7, 6.4) = 2.7, capped to 2. Offsets are
        // (1080-800)/2 = 140 and (1920-600)/2 = 660.
        float scale = Math.min(2f, Math.min(viewWidth / width, viewHeight / height));
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        mBaseZoom = scale;
        // Zooming in goes up to twice the bitmap's own pixel size, and at least to three times.
        mMaxZoom = Math.max(3f, 2f / scale);
    }

    public Matrix getImageViewMatrix() {
        // The base is applied first, so supplementary pans and zoom centres are in view pixels.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Holds the zoom only because the supplementary matrix gets nothing but uniform scales and
        // translations.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture so it is centred where it is smaller than the view, and leaves no empty
     * edge where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap's bounds as drawn, in view coordinates.
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                // A 600 px tall picture with top 500 in a 1920 view gets deltaY = 660 - 500 = 160.
                deltaY = (viewHeight - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms about the view's centre, at most to mMaxZoom, and re-centres.
     */
    public void zoomTo(float scale) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms about the given point (a double tap), at most to mMaxZoom, and re-centres.
     */
    public void zoomToPoint(float scale, float x, float y) {
        // Only the upper limit is applied here; mMinZoom is not.
        if (scale > mMaxZoom) {
            scale = mMaxZoom;
        }
        zoomToNoCenter(scale, x, y);
        center(true, true);
    }

    /**
     * Sets the zoom about a focus point without limits or re-centring (during a pinch).
     */
    public void zoomToNoCenter(float scale, float centerX, float centerY) {
        // postScale multiplies, so going from zoom 2 to 3 applies 1.5.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Sets the zoom the view rests at after a spring-back, without animating.
     */
    public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
        // Same as zoomToNoCenter; the matrix change is immediate.
        zoomToNoCenter(scale, centerX, centerY);
    }

    /**
     * Springs back after a pinch went past a limit: the view is drawn scaled from fromScale to
     * toScale (factors on top of the resting zoom) about the focus point.
     */
    public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
        // The animation only changes how the view is drawn for 200 ms. The matrix is untouched, so
        // the resting zoom must be set separately.
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, centerX, centerY);
        animation.setDuration(SPRING_BACK_MS);
        startAnimation(animation);
    }
}
