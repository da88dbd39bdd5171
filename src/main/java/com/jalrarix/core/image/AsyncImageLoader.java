package com.jalrarix.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Loads images by URL through Universal-Image-Loader (memory and disk cache, HttpURLConnection
 * download). Results of background loads are delivered on the UI thread.
 */
public class AsyncImageLoader {
    private final DisplayImageOptions options;

    public AsyncImageLoader(Context context) {
        // The main-looper handler is what puts the callbacks on the UI thread, so listeners may
        // touch views.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .handler(new Handler(Looper.getMainLooper()))
                .build();
    }

    /**
     * Returns the bitmap at once when it is in the memory cache. Otherwise it returns null, loads
     * the image in the background and then calls the callback (with null when the load failed).
     */
    public Bitmap loadDrawable(final String url, final ImageCallback callback, int flag) {
        // A null URL returns null and never calls the callback.
        if (url == null) {
            return null;
        }
        Bitmap cached = getCachedBitmap(url);
        if (cached != null) {
            return cached;
        }
        ImageLoader.getInstance().loadImage(url, null, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.imageLoaded(loadedImage, url);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure and cancel both report null, so callers cannot tell them apart.
                callback.imageLoaded(null, url);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callback.imageLoaded(null, url);
            }
        });
        return null;
    }

    /**
     * Calls imageLoading, then imageLoaded (also on a memory-cache hit) or imageLoadedFailure.
     * A width and height above 0 cap the decoded size; 0,0 uses the loader's default size.
     */
    public Bitmap loadDrawable(final String url, final ImageViewLoadListener listener, int width, int height, int flag) {
        // imageLoading always fires first, even for a null URL.
        listener.imageLoading();
        if (url == null) {
            listener.imageLoadedFailure();
            return null;
        }
        Bitmap cached = getCachedBitmap(url);
        if (cached != null) {
            listener.imageLoaded(cached, url);
            return cached;
        }
        // Both sides must be above 0. For example, 200x0 falls back to the default size.
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        ImageLoader.getInstance().loadImage(url, size, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap on completion counts as a failure.
                if (loadedImage != null) {
                    listener.imageLoaded(loadedImage, url);
                } else {
                    listener.imageLoadedFailure();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.imageLoadedFailure();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.imageLoadedFailure();
            }
        });
        return null;
    }

    /**
     * A bitmap of exactly this URL held in the memory cache (keys are "url_WxH"); a recycled one
     * counts as absent.
     */
    private Bitmap getCachedBitmap(String url) {
        MemoryCacheAware<String, Bitmap> cache = ImageLoader.getInstance().getMemoryCache();
        String prefix = url + "_";
        // The keys are copied first so that the scan does not walk the cache's live key set while
        // it changes.
        for (String key : new ArrayList<String>(cache.keys())) {
            // The size check keeps url "a" from matching keys of url "a_b". For example,
            // "a_b_10x10" leaves "b_10x10", which does not match.
            if (key.startsWith(prefix) && key.substring(prefix.length()).matches("\\d+x\\d+")) {
                Bitmap bitmap = cache.get(key);
                // A recycled bitmap cannot be drawn, so the scan keeps looking.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The first match is returned, whatever its size.
                    return bitmap;
                }
            }
        }
        return null;
    }
}
