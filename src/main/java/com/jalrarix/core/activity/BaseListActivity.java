package com.jalrarix.core.activity;

import android.widget.ListView;

import com.jalrarix.core.R;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

/**
 * A screen whose content holds a PullToRefreshListView with the id post_list.
 */
public abstract class BaseListActivity extends BaseCommonActivity {

    /**
     * The list inside the post_list PullToRefreshListView, the same list as its
     * getActureListView().
     */
    public ListView getListView() {
        // Looks the view up on each call; works only once a content view holding post_list is set.
        return ((PullToRefreshListView) findViewById(R.id.post_list)).getActureListView();
    }
}
