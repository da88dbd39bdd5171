package com.jalrarix.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter backed by one mutable ArrayList; subclasses only supply getView.
 * addAll and clear do not notify, callers call notifyDataSetChanged themselves.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected final List<T> list = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }

    public boolean addAll(List<? extends T> datas) {
        // Appends; a null list throws NullPointerException.
        return list.addAll(datas);
    }

    public void clear() {
        list.clear();
    }

    /**
     * The live backing list; changes show after notifyDataSetChanged.
     */
    public List<T> getList() {
        return list;
    }
}
