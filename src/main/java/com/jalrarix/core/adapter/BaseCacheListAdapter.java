/*
 * Adds image loading for list rows to BaseListAdapter: each setCacheImage variant hands the view
 * and URL to CacheImageUtil together with this adapter's own AsyncImageLoader. It also carries a
 * first-scroll flag, a position-keyed viewReferences map and an onScrollIdle hook that does
 * nothing here, for subclasses and callers to use.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.image.AsyncImageLoader;
import com.jalrarix.core.image.CacheImageUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {
	protected Context context;
	protected BaseApplication application;
	protected AsyncImageLoader mAil;

	/**
	 * Starts false and changes only through setHasFirstScrolled.
	 */
	private boolean hasFirstScrolled = false;

	public Map<Integer, Object> viewReferences = new HashMap<Integer, Object>();

	public BaseCacheListAdapter(Context context) {
		super(context);
		this.context = context;
		// Requires the application object to be a BaseApplication, or the cast throws
		// ClassCastException.
		this.application = (BaseApplication) context.getApplicationContext();
		this.mAil = new AsyncImageLoader(context);
	}

	@Override
	public void clear() {
		super.clear();
	}

	public void setCacheImage(ImageView imgView, String url, int def, int flag) {
		CacheImageUtil.setCacheImage(imgView, url, def, flag, mAil);
	}

	public void setCacheImageWithImageOper(ImageView imgView, String url, int def, int flag,
			CacheImageUtil.ImageOperate imageOper) {
		CacheImageUtil.setCacheImageWithImageOper(imgView, url, imageOper, context.getResources(), def, flag, mAil);
	}

	/**
	 * Passes no placeholder resource, unlike setCacheImage.
	 */
	public void setCacheImageWithoutDef(ImageView imgView, String url, int flag) {
		CacheImageUtil.setCacheImageWithoutDef(imgView, url, flag, mAil);
	}

	public void onScrollIdle(int start, int end) {

	}

	public boolean hasFirstScrolled() {
		return hasFirstScrolled;
	}

	public void setHasFirstScrolled(boolean hasFirstScrolled) {
		this.hasFirstScrolled = hasFirstScrolled;
	}

}
