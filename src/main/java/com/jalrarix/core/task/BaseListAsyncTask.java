package com.jalrarix.core.task;

import android.content.Context;
import android.widget.Toast;

import com.jalrarix.core.R;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.bean.common.CommonTaskInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Loads one page of a list and fills the adapter. Before the load, listRefresh.page becomes 1
 * when listRefresh.refresh is set, else the next page. A loaded page replaces the adapter's items
 * (refresh) or is appended; a page shorter than listRefresh.avgpage turns off loading more. A
 * failed load (an exception, or a null list) puts the page back. The pull view's refresh ends in
 * every case, and onAfterRefresh() gets the list (null on failure).
 * <p>
 * The task's result is a CommonTaskInfo&lt;List&lt;T&gt;&gt;: RESULT_OK with the list, or
 * RESULT_NETWORK_UNAVAILABLE, RESULT_HTTP_ERROR or RESULT_PARSE_ERROR.
 */
public abstract class BaseListAsyncTask<T> extends CommonAsyncTask<List<T>> {

    protected RefreshInfo listRefresh;

    private PullToRefreshListView listView;
    private BaseListAdapter adapter;
    /**
     * The page before this load, put back by onLoadFailed().
     */
    private int previousPage;
    /**
     * Taken in onPreExecute so a later change to listRefresh.refresh cannot change how this page
     * is merged.
     */
    private boolean refreshing = true;

    public BaseListAsyncTask(Context context, PullToRefreshListView listView,
            RefreshInfo refreshInfo, BaseListAdapter adapter) {
        // super(context) passes no message, so these tasks never show a progress dialog.
        super(context);
        this.listView = listView;
        this.listRefresh = refreshInfo;
        this.adapter = adapter;
    }

    /**
     * A task with no list view, paging state or adapter; the subclass handles the result in
     * onPostExecute.
     */
    public BaseListAsyncTask(Context context) {
        super(context);
    }

    /** Worker thread; listRefresh.page is the page to load. May return null on failure. */
    @Override
    public abstract List<T> onDoInBackgroup() throws HtppApiException,
            NetworkUnavailableException, HttpParseException;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listRefresh != null) {
            previousPage = listRefresh.page;
            refreshing = listRefresh.refresh;
            // Page 3 with refresh off becomes 4; with refresh on it becomes 1. A failed load puts
            // back 3.
            listRefresh.page = listRefresh.refresh ? 1 : listRefresh.page + 1;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        CommonTaskInfo<List<T>> info = new CommonTaskInfo<List<T>>();
        try {
            info.setData(onDoInBackgroup());
            // Reached only when no exception was thrown; the data may still be null.
            info.setResult(CommonTaskInfo.RESULT_OK);
        } catch (NetworkUnavailableException e) {
            CorePreferences.ERROR(e);
            info.setResult(CommonTaskInfo.RESULT_NETWORK_UNAVAILABLE);
        } catch (HtppApiException e) {
            CorePreferences.ERROR(e);
            info.setResult(CommonTaskInfo.RESULT_HTTP_ERROR);
        } catch (HttpParseException e) {
            CorePreferences.ERROR(e);
            info.setResult(CommonTaskInfo.RESULT_PARSE_ERROR);
        }
        return info;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        CommonTaskInfo<List<T>> info = (CommonTaskInfo<List<T>>) result;
        // super is not called, which is fine since no dialog was shown to dismiss.
        switch (info.getResult()) {
        case CommonTaskInfo.RESULT_NETWORK_UNAVAILABLE:
            // The page is restored and the pull view stopped before the subclass hooks run, so
            // they see settled state.
            onLoadFailed();
            onNetworkUnavailable();
            onAfterRefresh(null);
            break;
        case CommonTaskInfo.RESULT_HTTP_ERROR:
            onLoadFailed();
            onHttpRequestError();
            onAfterRefresh(null);
            break;
        case CommonTaskInfo.RESULT_PARSE_ERROR:
            onLoadFailed();
            onParseError();
            onAfterRefresh(null);
            break;
        // RESULT_OK lands here, including a null list.
        default:
            onAfterDoInBackgroup(info.getData());
            break;
        }
    }

    /**
     * Puts the loaded page into the adapter (a null list counts as a failed load), then calls
     * onAfterRefresh(list).
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAfterDoInBackgroup(List<T> list) {
        if (list == null) {
            onLoadFailed();
        } else {
            if (adapter != null) {
                if (refreshing) {
                    // Only a refresh drops the old items; later pages append.
                    adapter.clear();
                }
                adapter.addAll(list);
                adapter.notifyDataSetChanged();
            }
            if (listView != null) {
                listView.onRefreshComplete();
                if (listRefresh != null) {
                    // With avgpage 20, a page of 15 turns loading more off. Exactly 20 keeps it
                    // on, so the next page may come back empty.
                    listView.setLoadMoreEnabled(list.size() >= listRefresh.avgpage);
                }
            }
        }
        // Runs for a null list too, after onLoadFailed().
        onAfterRefresh(list);
    }

    private void onLoadFailed() {
        if (listRefresh != null) {
            listRefresh.page = previousPage;
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    /**
     * UI thread, after every load; list is null when the load failed. By default a successful
     * load that leaves the list empty shows a "no data" toast.
     */
    protected void onAfterRefresh(List<T> list) {
        // Silent when earlier pages are still shown, or when there is no adapter.
        if (list != null && list.isEmpty() && adapter != null && adapter.getCount() == 0) {
            Toast.makeText(context, R.string.core_no_data, Toast.LENGTH_SHORT).show();
        }
    }

    /** UI thread; the load found no network. Shows a toast by default. */
    protected void onNetworkUnavailable() {
        Toast.makeText(context, R.string.core_network_unavailable, Toast.LENGTH_SHORT).show();
    }

    /** UI thread; the server answered with an error. Shows a toast by default. */
    protected void onHttpRequestError() {
        Toast.makeText(context, R.string.core_http_error, Toast.LENGTH_SHORT).show();
    }

    /** UI thread; the reply could not be parsed. Shows a toast by default. */
    protected void onParseError() {
        Toast.makeText(context, R.string.core_parse_error, Toast.LENGTH_SHORT).show();
    }
}
