/*
 * Shows a pull-to-refresh list of a forum's threads: the top threads, or threads of one kind when
 * a type extra is present. Pulling the header calls refreshData and pulling the footer calls
 * getMoreData. Both set the refresh flag on one shared RefreshInfo and start a GetThreadTask,
 * whose background step reads the forum, the type and the page from the activity. A broadcast
 * carrying a new forum swaps the forum in place and reloads, so the list can follow another forum
 * without restarting the activity.
 */
package cc.hefei.bbs.ui.thread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class TopThreadActivity extends BaseCommonActivity {

	private PullToRefreshListView listview;
	private ThreadAdapter adapter;

	private ListFooterView footerView;
	private RefreshInfo refreshInfo;

	private Forum forum;
	private String type;
	private BBSApplication hfbbs;
	/**
	 * Registered in preparedCreate and unregistered in onDestroy. A broadcast without a forum
	 * extra is ignored, which leaves the current forum and list untouched.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			forum = (Forum) intent.getSerializableExtra("forum");
			if (forum != null) {
				refreshData();
			}
		}
	};

	/**
	 * Marks the request as a reload rather than an append. It needs refreshInfo, listview and
	 * adapter, which initView creates.
	 */
	public void refreshData() {
		refreshInfo.refresh = true;
		new GetThreadTask(thisInstance, listview, footerView, refreshInfo,
				adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetThreadTask(thisInstance, listview, footerView, refreshInfo,
				adapter).execute();
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_pulltorefreshlistview);
		registerReceiver(mRefreshReceiver, new IntentFilter(
				"cc.hefei.bbs.intent.action.TOP_CATAGORY_THREAD_REFRESH"));
		hfbbs = (BBSApplication) getApplication();
		forum = (Forum) getIntent().getSerializableExtra("forum");
		type = getIntent().getStringExtra("type");

	}

	@Override
	protected void initView() {
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		footerView = new ListFooterView(this);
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
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Opens a thread only when the current user's power is at least the thread's. For
				// example, a user with power 10 on a thread needing 20 gets the forbidden-read
				// toast instead.
				if (hfbbs.getCurrentUser().getPower() >= adapter.getItem(position)
						.getPower()) {
					Intent intent = new Intent(TopThreadActivity.this,
							PostActivity.class);
					intent.putExtra("thread", adapter.getItem(position));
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

	private class GetThreadTask extends BaseListAsyncTask<Thread> {

		public GetThreadTask(Context context,
				PullToRefreshListView pullToRefreshListView,
				ListFooterView footerView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, pullToRefreshListView, listRefresh, adapter);
		}

		@Override
		public List<Thread> onDoInBackgroup() throws HtppApiException,
				NetworkUnavailableException, HttpParseException {

			try {
				if (TextUtils.isEmpty(type)) {
					return hfbbs.getApi().getTopThread(
							forum.getFid(), listRefresh.page);
				} else {
					return hfbbs.getApi().getThread(forum.getFid(),
							listRefresh.page, type);
				}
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
