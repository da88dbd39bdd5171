/*
 * Keeps one list of image URLs and shows it in two views: a ViewPager through the inner
 * AlubmPagerAdapter and a Gallery through a GalleryAdapter. addAll and clear change both the
 * gallery adapter's data and the local list. notifyDataSetChanged refreshes both adapters, so
 * callers should change data through these methods and then notify. Pager pages are ImageViewTouch
 * views built on demand and filled through CacheImageUtil with this adapter's AsyncImageLoader.
 * Each page is tracked by position so getImageView can reach it while it exists.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.jalrarix.core.R;
import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.image.AsyncImageLoader;
import com.jalrarix.core.image.CacheImageUtil;
import com.jalrarix.core.touch.ImageViewTouch;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseAlbumAdapter {
	private Context context;
	protected final List<String> list;
	protected BaseApplication application;
	protected AsyncImageLoader mAil;
	private int img_def_big = R.drawable.img_default_big;
	private AlubmPagerAdapter pageAdapter;

	private GalleryAdapter galleryAdapter;

	public BaseAlbumAdapter(Context context) {

		super();
		this.context = context;
		this.list = new ArrayList<String>();
		// The cast requires the application object to be a BaseApplication; any other type throws
		// ClassCastException here.
		this.application = (BaseApplication) context.getApplicationContext();
		this.mAil = new AsyncImageLoader(context);
		pageAdapter = new AlubmPagerAdapter();

		this.galleryAdapter = new GalleryAdapter(context);

	}

	public AlubmPagerAdapter getPageAdapter() {
		return pageAdapter;
	}

	public void setPageAdapter(AlubmPagerAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}

	public GalleryAdapter getGalleryAdapter() {
		return galleryAdapter;
	}

	public void setGalleryAdapter(GalleryAdapter galleryAdapter) {
		this.galleryAdapter = galleryAdapter;
	}

	public void setGallery(Gallery gallery) {
		galleryAdapter.setGallery(gallery);

	}

	public boolean addAll(List<String> datas) {

		// The gallery adapter gets the same items so both views stay aligned; the returned value
		// reports only the change to the local list.
		galleryAdapter.addAll(datas);
		return this.list.addAll(datas);
	}

	public void clear() {
		galleryAdapter.clear();
		this.list.clear();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public String getItem(int position) {
		// Throws IndexOutOfBoundsException for any position outside 0 to getCount() minus 1.
		return list.get(position);
	}

	public void notifyDataSetChanged() {
		galleryAdapter.notifyDataSetChanged();
		pageAdapter.notifyDataSetChanged();
	}

	public void setTouchImage(ImageViewTouch imgTouch, String url, int def, int flag) {
		CacheImageUtil.setTouchImage(imgTouch, url, context.getResources(), def, flag, mAil);
	}

	public class AlubmPagerAdapter extends PagerAdapter {

		/**
		 * Keyed by page position and filled in instantiateItem, with the entry dropped in
		 * destroyItem, so it holds only pages currently alive in the pager; soft references let
		 * memory pressure clear them anyway.
		 */
		public HashMap<Integer, SoftReference<ImageViewTouch>> views = new HashMap<Integer, SoftReference<ImageViewTouch>>();

		AlubmPagerAdapter() {
		}

		@Override
		public int getCount() {
			return BaseAlbumAdapter.this.getCount();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageViewTouch imgTouch = new ImageViewTouch(context);
			imgTouch.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			imgTouch.setBackgroundColor(Color.BLACK);
			String url = getItem(position);
			// The placeholder is read at this moment, so a later setImg_def_big affects only pages
			// created afterwards.
			BaseAlbumAdapter.this.setTouchImage(imgTouch, url, img_def_big, 1);

			((ViewPager) container).addView(imgTouch);
			views.put(position, new SoftReference<ImageViewTouch>(imgTouch));
			return imgTouch;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			views.remove(position);
			ImageViewTouch imgTouch = (ImageViewTouch) object;
			// Frees the bitmap as soon as the page leaves the pager instead of waiting for garbage
			// collection.
			imgTouch.mBitmapDisplayed.recycle();
			imgTouch.clear();

			((ViewPager) container).removeView(imgTouch);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState does nothing.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	/**
	 * Returns null if the soft reference was cleared; throws NullPointerException if no page
	 * exists at that position.
	 */
	public ImageViewTouch getImageView(int position) {
		return pageAdapter.views.get(position).get();
	}

	public void setImg_def_big(int img_def_big) {
		this.img_def_big = img_def_big;
	}

}
