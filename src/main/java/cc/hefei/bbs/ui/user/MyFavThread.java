/*
 * Lists favourite threads, either the viewer's own or those of the user passed in the intent, in a
 * pull-to-refresh list. preparedCreate reads the extras, sets a title whose pronoun follows that
 * user's gender, and wires the list and its listeners. initView creates the shared RefreshInfo,
 * and initData and each onResume load the first page through GetThreadTask, which fetches
 * favourites by uid. A tap opens a thread only when the current user's power reaches the thread's.
 */
package cc.hefei.bbs.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.adapter.bbs.ThreadSimpleListAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.core.activity.BaseCommonActivity;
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

public class MyFavThread extends BaseCommonActivity {
	private BBSApplication hfbbs;
	private HeadNavigateView head_view;
	private PullToRefreshListView listview;
	private ThreadSimpleListAdapter adapter;
	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private User user;
	private boolean isfuser;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list_thread_with_title);
		hfbbs = (BBSApplication) getApplication();
		// The pronoun changes only when isfuser is true and a user is given; otherwise the title
		// begins with 我.
		isfuser = getIntent().getBooleanExtra("isfuser", false);
		user = (User) getIntent().getSerializableExtra("user");
		String subject = "我";
		if (user != null && isfuser) {
			// Gender 1 gives 他, 2 gives 她, and any other value gives Ta.
			if (user.getGender() == 1) {
				subject = "他";
			} else if (user.getGender() == 2) {
				subject = "她";
			} else {
				subject = "Ta";
			}
		}
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getTv_center().setText(subject + "收藏的帖子");
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		footerView = new ListFooterView(this);
		adapter = new ThreadSimpleListAdapter(this);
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
				// Example: a user with power 10 can open a thread requiring 10 or less, while a
				// thread requiring 20 shows the forbidden toast.
				if (hfbbs.getCurrentUser().getPower() >= adapter.getItem(position).getPower()) {
					Intent intent = new Intent(MyFavThread.this, PostActivity.class);
					intent.putExtra("thread", adapter.getItem(position));
					startActivity(intent);
				} else {
					showToast(R.string.forbiden_read);
				}
			}
		});
	}

	public void refreshData() {
		refreshInfo.refresh = true;
		// Needs refreshInfo, so initView must have run before the first call.
		new GetThreadTask(thisInstance, listview, footerView, refreshInfo, adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetThreadTask(thisInstance, listview, footerView, refreshInfo, adapter).execute();
	}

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
	protected void onResume() {
		super.onResume();
		// Reloads the first page every time the screen comes back to the foreground.
		refreshData();
	}

	private class GetThreadTask extends BaseListAsyncTask<cc.hefei.bbs.model.Thread> {

		public GetThreadTask(Context context, PullToRefreshListView listView, ListFooterView footerView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);

		}

		@Override
		public List<cc.hefei.bbs.model.Thread> onDoInBackgroup() throws HtppApiException, NetworkUnavailableException,
				HttpParseException {

			try {
				// Without a user extra these are the logged-in user's own favourites. Every failure
				// is turned into NetworkUnavailableException, which shows the load-error toast.
				return hfbbs.getApi().getFavThreadByUid((user == null ? hfbbs.getCurrentUser() : user).getUid(), listRefresh.page);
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
