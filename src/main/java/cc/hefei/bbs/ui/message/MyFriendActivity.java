/*
 * Lists the logged-in user's friends in a pull-to-refresh list under a header bar whose left
 * button closes the screen. Header and footer pulls run GetFriendTask against the shared
 * refreshInfo to reload or to load more. Tapping a row opens ChatActivity with a User built from
 * the friend. Long-pressing offers a menu that runs DeleteFriend, which calls the API and then
 * reloads. onResume compares the current uid with the last one seen, so the list reloads when the
 * screen comes back under a different account.
 */
package cc.hefei.bbs.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cc.hefei.bbs.adapter.bbs.MyFriendAdapter;
import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Friend;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;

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

import java.io.IOException;
import java.util.List;

import org.apache.http.ParseException;

public class MyFriendActivity extends BaseCommonActivity {
	private BBSApplication hfbbs;
	private PullToRefreshListView listview;
	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private MyFriendAdapter adapter;
	private String[] items = new String[] { "删除好友" };
	/**
	 * uid the list was last shown for; null until the first onResume, which forces the first load.
	 */
	private String uid;
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.friend);

		hfbbs = (BBSApplication) getApplication();
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText("好友列表");
		listview = (PullToRefreshListView) findViewById(R.id.friend_list);
		footerView = new ListFooterView(this);
		adapter = new MyFriendAdapter(this);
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
				Friend fnd = adapter.getItem(position);
				Intent intent = new Intent(MyFriendActivity.this, ChatActivity.class);
				// ChatActivity reads a User under "fuser", so one is assembled from the friend's
				// id, name and avatar instead of passing the Friend itself.
				intent.putExtra("fuser", new User(fnd.getFuid(),fnd.getFuname(),fnd.getAvatar()));
				startActivity(intent);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// The dialog is shown on the top-level parent activity
				Activity activity = MyFriendActivity.this;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				new AlertDialog.Builder(activity).setTitle("操作")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The friend is looked up by the long-pressed position at the
								// moment the menu entry is tapped.
								new DeleteFriend().execute(adapter.getItem(position));
							}
						}).create().show();
				// Returning true consumes the long press, so the tap handler does not also open a
				// chat.
				return true;
			}
		});

	}

	/**
	 * Removes the friendship identified by the current user's uid and the friend's uid; returns
	 * the server reply, or null when a ParseException or IOException was caught.
	 */
	private class DeleteFriend extends AsyncTask<Friend, Void, String> {
		@Override
		protected String doInBackground(Friend... params) {
			try {
				HttpApi api = hfbbs.getApi();
				return api.deleteFriend(hfbbs.getCurrentUser().getUid(), params[0].getFuid());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Null reports a network error through a plain Toast, "1" is success and anything else
			// is failure; refreshData runs afterwards in all three cases, so a removed friend
			// drops out of the list.
			if (result == null) {
				Toast.makeText(MyFriendActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
			} else if ("1".equals(result)) {
				showToast("删除成功");
			} else {
				showToast("删除失败");
			}
			refreshData();
		}
	}

	public void refreshData() {
		// refreshInfo is shared by every task, so the flag must be set before the task starts:
		// true for a header reload, false for a footer load-more.
		refreshInfo.refresh = true;
		new GetFriendTask(thisInstance, listview, footerView, refreshInfo,
				adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetFriendTask(thisInstance, listview, footerView, refreshInfo,
				adapter).execute();
	}

	@Override
	protected void initView() {
		footerView = new ListFooterView(this);
		// refreshInfo is created only here; refreshData and getMoreData dereference it, so this
		// must run before either.
		refreshInfo = new RefreshInfo();
	}

	@Override
	protected void initData() {
		refreshData();
	}

	private class GetFriendTask extends BaseListAsyncTask<Friend> {

		public GetFriendTask(Context context, PullToRefreshListView listView,
				ListFooterView footerView, RefreshInfo listRefresh,
				BaseListAdapter listAdapter) {
			super(context, listView, listRefresh, listAdapter);
		}

		@Override
		public List<Friend> onDoInBackgroup() throws HtppApiException,
				NetworkUnavailableException, HttpParseException {
			try {
				// The page comes from the shared refreshInfo; any exception, whatever its cause,
				// is rethrown as NetworkUnavailableException.
				return hfbbs.getApi().getFriendList(hfbbs.getCurrentUser().getUid(), listRefresh.page);
			} catch (Exception e) {
				throw new NetworkUnavailableException();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			showToast(R.string.load_error);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reload when first shown or when the logged-in user has changed
		if (uid == null || !hfbbs.getCurrentUser().getUid().equals(uid)) {
			refreshData();
		}
		// Recorded after the check, so the next resume compares against the account whose list was
		// just shown.
		uid = hfbbs.getCurrentUser().getUid();
	}
}
