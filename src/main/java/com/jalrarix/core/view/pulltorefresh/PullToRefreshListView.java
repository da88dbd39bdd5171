/*
 * Wraps a ListView in pull-down refresh and adds a load-more footer row. The row is a FrameLayout
 * holding a ListFooterView and is added as an unselectable list footer. A click on it, or a scroll
 * that shows the last item, calls startFooterRefresh. updateFooter runs on adapter data changes
 * and wherever the base class calls it, and shows the footer, spinner and text from those flags.
 * InnerListView sends callers' setOnScrollListener into mScrollListener, so its own scroll
 * listener stays installed and forwards to the caller's. Item callbacks receive positions
 * converted by toAdapterPosition, and none fire for header or footer rows.
 */
package com.jalrarix.core.view.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarix.core.R;
import com.jalrarix.core.view.ListFooterView;

/**
 * A ListView with pull-down refresh and a "load more" footer. The footer shows while load more
 * is enabled and the list has rows; a click on it, or scrolling to the end of the list, asks
 * for the next page. Item listeners receive adapter positions (header rows added to the inner
 * list are not counted).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private ListFooterView mFooterView;
    /**
     * Kept for the row counts behind the footer's visibility, isReadyForPull and the position
     * checks.
     */
    private ListAdapter mAdapter;
    /**
     * The caller's scroll listener, stored by InnerListView and called after the end-of-list
     * check.
     */
    private AbsListView.OnScrollListener mScrollListener;

    public PullToRefreshListView(Context context) {
        super(context);
        // Runs after the base constructor, so mRefreshableView already exists here while this
        // class's fields are only now being set.
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Runs during the base constructor; the object is an inner class, so its overrides write
        // to this view's mScrollListener.
        return new InnerListView(context);
    }

    private void init(Context context) {
        mFooterView = new ListFooterView(context);
        // The wrapper is the list's footer row. updateFooter hides only the ListFooterView inside
        // it, so the row stays in the list and its content disappears.
        FrameLayout footerContainer = new FrameLayout(context);
        footerContainer.addView(mFooterView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Added during construction, before any adapter is set; false makes the row unselectable,
        // so it is not treated as an item.
        mRefreshableView.addFooterView(footerContainer, null, false);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startFooterRefresh ignores the click while load more is off or a load is
                // running.
                startFooterRefresh();
            }
        });
        ((InnerListView) mRefreshableView).setInnerScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (mScrollListener != null) {
                            mScrollListener.onScrollStateChanged(view, scrollState);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        // Fires when the last entry, which counts the footer row, is visible. For
                        // example, with firstVisibleItem 10, 6 visible and 16 in total (15 rows
                        // and the footer), 16 >= 16 requests the next page. Repeats while loading
                        // are refused by startFooterRefresh.
                        if (hasRows() && firstVisibleItem + visibleItemCount >= totalItemCount) {
                            startFooterRefresh();
                        }
                        if (mScrollListener != null) {
                            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                                    totalItemCount);
                        }
                    }
                });
        // Sets the footer's first state; load more starts off, so the footer is hidden.
        updateFooter();
    }

    /** The inner ListView. */
    public ListView getActureListView() {
        return mRefreshableView;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            // The footer's visibility follows the adapter's row count as its data changes or is
            // invalidated.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateFooter();
                }

                @Override
                public void onInvalidated() {
                    updateFooter();
                }
            });
        }
        mRefreshableView.setAdapter(adapter);
        // Updates the footer now for the new adapter's count, since the observer fires only on
        // later changes.
        updateFooter();
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        if (listener == null) {
            mRefreshableView.setOnItemClickListener(null);
            return;
        }
        mRefreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows come back as -1 and produce no callback; the id passed on
                // is the list's own.
                int adapterPosition = toAdapterPosition(position);
                if (adapterPosition >= 0) {
                    listener.onItemClick(parent, view, adapterPosition, id);
                }
            }
        });
    }

    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        if (listener == null) {
            mRefreshableView.setOnItemLongClickListener(null);
            return;
        }
        mRefreshableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                int adapterPosition = toAdapterPosition(position);
                if (adapterPosition < 0) {
                    // Returning false for header and footer rows leaves the long press unconsumed.
                    return false;
                }
                return listener.onItemLongClick(parent, view, adapterPosition, id);
            }
        });
    }

    /** The adapter position of a list position, or -1 for header and footer rows. */
    private int toAdapterPosition(int position) {
        // For example, with one header on the inner list and five adapter rows, list position 3
        // gives 2, and list position 6 (the footer) gives 5, which is not below the count and so
        // returns -1.
        int adapterPosition = position - mRefreshableView.getHeaderViewsCount();
        // With no adapter, every position is rejected.
        if (mAdapter == null || adapterPosition < 0 || adapterPosition >= mAdapter.getCount()) {
            return -1;
        }
        return adapterPosition;
    }

    private boolean hasRows() {
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    @Override
    protected boolean isReadyForPull() {
        // An empty list has nothing to scroll, so a pull may start anywhere.
        if (!hasRows()) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        // At the top means the first item is shown and its top is not above the list's top
        // padding. For example, with padding 0, a first child at top -5 is scrolled 5px and is not
        // ready. No child yet counts as ready.
        return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected void updateFooter() {
        boolean loading = isFooterLoading();
        // The footer shows only when load more is on and there are rows; the spinner and the
        // loading or load-more text follow the loading flag.
        mFooterView.setVisibility(isLoadMoreEnabled() && hasRows() ? View.VISIBLE : View.GONE);
        ((ProgressBar) mFooterView.findViewById(R.id.core_footer_progress))
                .setVisibility(loading ? View.VISIBLE : View.GONE);
        ((TextView) mFooterView.findViewById(R.id.core_footer_text))
                .setText(loading ? R.string.core_ui_loading : R.string.core_ui_load_more);
    }

    /**
     * Keeps the pull view's own scroll listener when a caller sets one (the caller's listener
     * is called after it).
     */
    private class InnerListView extends ListView {

        InnerListView(Context context) {
            super(context);
        }

        void setInnerScrollListener(AbsListView.OnScrollListener listener) {
            // Goes to ListView's own setter, bypassing the override below, so only this path
            // installs the internal listener.
            super.setOnScrollListener(listener);
        }

        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener listener) {
            // Callers' listeners are stored and not installed, so they never replace the internal
            // listener, which forwards each event to them.
            mScrollListener = listener;
        }
    }
}
