/*
 * Lists one forum's threads from the API in a pull-to-refresh list, page by page. Through
 * BaseCommonActivity's hook order, preparedCreate reads the forum from the launch intent and
 * registers the refresh receiver, initView builds the list, adapter and RefreshInfo, and initData
 * starts the first load. Header and footer pulls both run GetThreadTask over the same list,
 * RefreshInfo and adapter, and differ only in the refresh flag. The forum field is shared state:
 * the receiver replaces it and reloads, and every task reads its fid when it runs.
 */
package cc.hefei.bbs.ui.thread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.adapter.bbs.ThreadAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * First tab of a forum ("主题列表"): the forum's threads, newest pages first, with pull to refresh
 * and paging. A FORUM_THREAD_LIST_REFRESH broadcast (a sub-board was picked, or a thread was
 * posted) swaps in its forum and reloads.
 */
public class ThreadlistActivity extends BaseCommonActivity {

	private PullToRefreshListView listview;
	private ThreadAdapter adapter;
	private RefreshInfo refreshInfo;
	private Forum forum;
	private BBSApplication hfbbs;
	/**
	 * Registered in preparedCreate and unregistered in onDestroy, so it only acts while this
	 * screen exists.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The field is assigned before the null check; the reload started here, and any later
			// footer loads, fetch from the new forum's fid.
			forum = (Forum) intent.getSerializableExtra("forum");
			if (forum != null) {
				refreshData();
			}
		}
	};

	public void refreshData() {
		// Only this flag differs between a reload and a next-page load; the task reads the shared
		// RefreshInfo, including its page, when it fetches.
		refreshInfo.refresh = true;
		new GetThreadTask(thisInstance, listview, refreshInfo, adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetThreadTask(thisInstance, listview, refreshInfo, adapter).execute();
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_pulltorefreshlistview);
		registerReceiver(mRefreshReceiver, new IntentFilter(
				"cc.hefei.bbs.intent.action.FORUM_THREAD_LIST_REFRESH"));
		hfbbs = (BBSApplication) getApplication();
		forum = (Forum) getIntent().getSerializableExtra("forum");
	}

	@Override
	protected void initView() {
		// Created here rather than in preparedCreate, but still before initData's refreshData,
		// which needs it.
		refreshInfo = new RefreshInfo();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ThreadAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// a thread opens only for users whose power reaches the thread's
				Thread thread = adapter.getItem(position);
				if (hfbbs.getCurrentUser().getPower() >= thread.getPower()) {
					Intent intent = new Intent(ThreadlistActivity.this, PostActivity.class);
					intent.putExtra("thread", thread);
					startActivity(intent);
				} else {
					showToast(R.string.forbiden_read);
				}
			}
		});
	}

	@Override
	protected void initData() {
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
	}

	/**
	 * Thread here is the imported cc.hefei.bbs.model.Thread, so the task's items are forum
	 * threads, not java.lang.Thread.
	 */
	private class GetThreadTask extends BaseListAsyncTask<Thread> {

		public GetThreadTask(Context context, PullToRefreshListView pullToRefreshListView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, pullToRefreshListView, listRefresh, adapter);
		}

		@Override
		public List<Thread> onDoInBackgroup() throws HtppApiException,
				NetworkUnavailableException, HttpParseException {
			try {
				// Any exception from the call, whatever its type, is rethrown as
				// NetworkUnavailableException, so a load error is reported as an unavailable
				// network.
				return hfbbs.getApi().getThread(forum.getFid(), listRefresh.page);
			} catch (Exception e) {
				throw new NetworkUnavailableException();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			showToast(R.string.load_error);
		}

	}

}
