/*
 * Builds square, centre-cropped thumbnails for a Gallery, one per image URL, loaded through the
 * cached image loader with a default picture.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalrarix.core.R;

/**
 * Thumbnail strip of image URLs for the album's Gallery.
 */
public class GalleryAdapter extends BaseCacheListAdapter<String> {
    private static final int THUMB_SIZE_DP = 60;

    private Gallery gallery;
    private final int thumbSize;

    public GalleryAdapter(Context context) {
        super(context);
        // 60 dp in pixels, rounded: density 1.5 gives 90.5, so 90 px.
        thumbSize = (int) (THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Recycled views are reused only when they are ImageViews; new ones get the fixed size and
        // crop once, and only the image changes per position.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new Gallery.LayoutParams(thumbSize, thumbSize));
        }
        setCacheImage(imageView, getItem(position), R.drawable.img_default_big, 1);
        return imageView;
    }
}
