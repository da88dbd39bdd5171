package com.jalrarix.core.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.touch.ImageViewTouch;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts images by URL into views: the default first, then the loaded picture. In no-image mode
 * (BaseApplication.isEnableImg() false at call time) or with a null URL only the default shows.
 * Only the URL last asked for a view is put into it, so reused rows never show a stale picture.
 */
public class CacheImageUtil {

    /**
     * Turns a loaded bitmap into the one shown, for example with rounded corners.
     */
    public interface ImageOperate {
        Bitmap operate(Bitmap bitmap);
    }

    /** The URL each view waits for; used on the UI thread only. */
    private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    public static void setCacheImage(ImageView imgView, String url, int def, int flag, AsyncImageLoader loader) {
        // The default goes in first, so a reused row drops its old picture at once.
        imgView.setImageResource(def);
        load(imgView, url, null, false, flag, loader);
    }

    public static void setCacheImageWithImageOper(ImageView imgView, String url, ImageOperate imageOper, Resources res,
            int def, int flag, AsyncImageLoader loader) {
        Bitmap bitmap = decodeDefault(res, def);
        // The default gets the same operation as the loaded picture, so the two look alike.
        imgView.setImageBitmap(imageOper != null ? imageOper.operate(bitmap) : bitmap);
        load(imgView, url, imageOper, false, flag, loader);
    }

    public static void setCacheImageWithoutDef(ImageView imgView, String url, int flag, AsyncImageLoader loader) {
        load(imgView, url, null, false, flag, loader);
    }

    /**
     * The zoomable view gets its own copy of the loaded bitmap, because pages recycle theirs when
     * they are destroyed while the cached one may be shown elsewhere.
     */
    public static void setTouchImage(ImageViewTouch imgView, String url, Resources res, int def, int flag,
            AsyncImageLoader loader) {
        imgView.setImageBitmapResetBase(decodeDefault(res, def), true);
        load(imgView, url, null, true, flag, loader);
    }

    private static void load(final ImageView imgView, final String url, final ImageOperate imageOper,
            final boolean touch, int flag, AsyncImageLoader loader) {
        // Cleared first, so a late reply for this view's previous URL is dropped even when this
        // call loads nothing.
        pending.remove(imgView);
        if (url == null || !isEnableImg(imgView)) {
            return;
        }
        // Set before the load starts, so the callback finds it.
        pending.put(imgView, url);
        Bitmap cached = loader.loadDrawable(url, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                // Replies for a URL this view no longer wants are ignored. For example, a row
                // reused from URL A to URL B drops A's image.
                if (!url.equals(pending.get(imgView))) {
                    return;
                }
                pending.remove(imgView);
                // On failure the default already shown stays.
                if (bitmap != null) {
                    show(imgView, bitmap, imageOper, touch);
                }
            }
        }, flag);
        // A memory-cache hit is shown here, because loadDrawable then registers no callback.
        if (cached != null) {
            pending.remove(imgView);
            show(imgView, cached, imageOper, touch);
        }
    }

    private static void show(ImageView imgView, Bitmap bitmap, ImageOperate imageOper, boolean touch) {
        if (imageOper != null) {
            bitmap = imageOper.operate(bitmap);
        }
        if (touch) {
            // getConfig can return null, and copy needs a config, so ARGB_8888 is used then.
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            ((ImageViewTouch) imgView).setImageBitmapResetBase(bitmap.copy(config, false), true);
        } else {
            imgView.setImageBitmap(bitmap);
        }
    }

    private static boolean isEnableImg(ImageView imgView) {
        // The application must be a BaseApplication, or this cast throws ClassCastException.
        return ((BaseApplication) imgView.getContext().getApplicationContext()).isEnableImg();
    }

    /**
     * The default picture as a bitmap of its own; a drawable that is not a bitmap file (a shape)
     * is drawn at its intrinsic size.
     */
    private static Bitmap decodeDefault(Resources res, int def) {
        // decodeResource returns null for drawables that are not bitmap files, such as shapes.
        Bitmap bitmap = BitmapFactory.decodeResource(res, def);
        if (bitmap == null) {
            Drawable drawable = res.getDrawable(def);
            // A shape without a size reports -1; Math.max keeps the bitmap at least 1x1, so -1
            // becomes 1.
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
