/*
 * Lists the threads of one type, named by the type extra, with pull-to-refresh paging and a header
 * button for writing a new thread. The header title is chosen from the type. Each load asks the
 * API for that type and the page held in the shared RefreshInfo, so refreshData and getMoreData
 * differ only in the refresh flag they set. Writing requires a ready session; otherwise the login
 * screen opens for a result, and a successful login leads to the editor after the same
 * inactive-account check. Unlike the topic list, the editor opens without any extra.
 */
package cc.hefei.bbs.ui.thread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.adapter.bbs.ThreadAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.PostActivity;
import cc.hefei.bbs.ui.post.WriteActivity;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class TypeThreadListActivity extends BaseSwipeBackCommonActivity {
	/**
	 * Request code for the login screen. onActivityResult matches it to resume writing after
	 * login.
	 */
	private static final int REQUEST_CODE_TO_WRITE_THREAD = 100;

	private PullToRefreshListView listview;
	private ThreadAdapter adapter;

	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private String type;
	private HeadNavigateView head_view;
	private BBSApplication hfbbs;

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
		setContentView(R.layout.list_thread_with_title);
		hfbbs = (BBSApplication) mApplication;
		type = getIntent().getStringExtra("type");
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ThreadAdapter(this);
		listview.setAdapter(adapter);
		// Only new, hot and event get titles. Any other or missing type leaves the title text as
		// the layout sets it.
		if ("new".equals(type)) {
			head_view.getTv_center().setText("新帖");
		} else if ("hot".equals(type)) {
			head_view.getTv_center().setText("热帖");
		} else if ("event".equals(type)) {
			head_view.getTv_center().setText("活动");
		}
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getBtn_right().setText("发帖");
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When ready, the editor may open at once, subject to the group check. Otherwise
				// login starts for a result rather than as a plain launch, so writing can resume
				// afterwards.
				if (hfbbs.isReady()) {
					// group 8 is an account that is not activated yet
					if (hfbbs.getCurrentUser() != null
							&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
						showToast(R.string.user_inactive_text);
					} else {
						Intent intent = new Intent(
								TypeThreadListActivity.this, WriteActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(TypeThreadListActivity.this,
							LoginActivity.class);
					TypeThreadListActivity.this.startActivityForResult(
							intent, REQUEST_CODE_TO_WRITE_THREAD);
				}
			}
		});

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
				// Opens the post view when the user's power is at least the thread's. Lower power
				// does nothing and shows no toast.
				if (hfbbs.getCurrentUser().getPower() >= adapter.getItem(position)
						.getPower()) {
					Intent intent = new Intent(thisInstance, PostActivity.class);
					intent.putExtra("thread", adapter.getItem(position));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initView() {
		// refreshData writes refreshInfo.refresh, so this must run before any load starts.
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();

	}

	@Override
	protected void initData() {
		refreshData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK login for REQUEST_CODE_TO_WRITE_THREAD leads on to the editor. Every
		// other result is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TO_WRITE_THREAD:
				if (hfbbs.getCurrentUser() != null
						&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
					showToast(R.string.user_inactive_text);
				} else {
					Intent intent = new Intent(this, WriteActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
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

			// There is no try/catch here, so HtppApiException and HttpParseException leave this
			// method as their own types. The other lists turn them into network failures instead.
			return hfbbs.getApi().getThreadByType(type, listRefresh.page);
		}

		@Override
		protected void onNetworkUnavailable() {
			// Uses the pull-to-refresh variant of the load error message.
			showToast(R.string.load_error_pulltorefresh);
		}

	}
}
