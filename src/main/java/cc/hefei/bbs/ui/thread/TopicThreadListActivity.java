/*
 * Lists the threads that belong to one topic, passed in as the topic extra, with pull-to-refresh
 * paging and a header whose right button starts writing a thread in that topic. Header pulls
 * reload through refreshData and footer pulls append through getMoreData. Both share one
 * RefreshInfo, whose page the background task sends along with the topic id. Writing needs a ready
 * session: without one, the login screen opens for a result, and onActivityResult repeats the same
 * inactive-account check before opening the editor with the topic.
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
import cc.hefei.bbs.model.Topic;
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

public class TopicThreadListActivity extends BaseSwipeBackCommonActivity {
	/**
	 * Tags the login request so onActivityResult knows that a successful login should continue
	 * into writing a thread.
	 */
	private static final int REQUEST_CODE_TO_WRITE_THREAD = 100;

	private PullToRefreshListView listview;
	private ThreadAdapter adapter;

	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private Topic topic;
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
		// The topic must be present, because its name becomes the header title and its id drives
		// every load.
		topic = (Topic) getIntent().getSerializableExtra("topic");
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ThreadAdapter(this);
		listview.setAdapter(adapter);

		head_view.getTv_center().setText(topic.getName());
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
				// When the app is not ready, the user goes to login first. A logged-in account in
				// the forbidden group gets a toast instead of the editor.
				if (hfbbs.isReady()) {
					// group 8 is an account that is not activated yet
					if (hfbbs.getCurrentUser() != null
							&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
						showToast(R.string.user_inactive_text);
					} else {
						Intent intent = new Intent(
								TopicThreadListActivity.this,
								WriteActivity.class);
						intent.putExtra("topic", topic);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(TopicThreadListActivity.this,
							LoginActivity.class);
					TopicThreadListActivity.this.startActivityForResult(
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
				// Threads whose power exceeds the user's are ignored here, with no toast. A user
				// with power 5 on a thread needing 5 still opens it, since the test is
				// greater-or-equal.
				if (hfbbs.getCurrentUser().getPower() >= adapter.getItem(position)
						.getPower()) {
					Intent intent = new Intent(thisInstance, PostActivity.class);
					intent.putExtra("thread", adapter.getItem(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Creates the RefreshInfo that refreshData and getMoreData change. The list and adapter are
	 * already built in preparedCreate.
	 */
	@Override
	protected void initView() {
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();

	}

	@Override
	protected void initData() {
		refreshData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed logins return another result code and fall through without any
		// action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TO_WRITE_THREAD:
				if (hfbbs.getCurrentUser() != null
						&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
					showToast(R.string.user_inactive_text);
				} else {
					Intent intent = new Intent(this, WriteActivity.class);
					intent.putExtra("topic", topic);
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

			try {
				// Asks for threads of kind topic, using this topic's id and the current page. Any
				// exception becomes NetworkUnavailableException.
				return hfbbs.getApi().getThreadByTypeAndId(
						topic.getId(), "topic", listRefresh.page);
			} catch (Exception e) {
				throw new NetworkUnavailableException();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			// Shows load_error, the same message the top-thread list uses.
			showToast(R.string.load_error);
		}

	}
}
