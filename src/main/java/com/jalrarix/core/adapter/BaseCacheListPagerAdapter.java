/*
 * Pager adapter holding its items in one list; subclasses build each page view, and this class
 * adds pages to and removes them from the ViewPager's container.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrarix.core.image.AsyncImageLoader;
import com.jalrarix.core.image.CacheImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of items; each page is the view returned by getAdapterView.
 */
public abstract class BaseCacheListPagerAdapter<T> extends PagerAdapter {
    protected Context mContext;
    protected AsyncImageLoader mAil;
    /**
     * Final but mutable; addAll and clear do not notify, so callers call notifyDataSetChanged.
     */
    protected final List<T> list = new ArrayList<T>();

    public BaseCacheListPagerAdapter(Context context) {
        this.mContext = context;
        // Each adapter has its own image loader, used by setCacheImage.
        this.mAil = new AsyncImageLoader(context);
    }

    public abstract View getAdapterView(PagerAdapter adapter, View convertView, int position);

    @Override
    public int getCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public boolean addAll(List<? extends T> datas) {
        return list.addAll(datas);
    }

    public void clear() {
        list.clear();
    }

    public List<T> getList() {
        return list;
    }

    public void setCacheImage(ImageView imgView, String url, int def, int flag) {
        CacheImageUtil.setCacheImage(imgView, url, def, flag, mAil);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is built for every page, with no view to reuse; the view itself is the page
        // key, which isViewFromObject compares by identity and destroyItem removes.
        View view = getAdapterView(this, null, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt after notifyDataSetChanged, since the list may have been replaced.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
