/*
 * Shows the logged-in user's message conversations in a pull-to-refresh list. A header pull calls
 * refreshData and a footer pull calls getMoreData, and both start a GetMessageUserTask that reads
 * the shared refreshInfo. Tapping a row opens ChatActivity with that row's User. Long-pressing
 * offers a one-item menu whose choice runs DeleteMsg, which calls the delete API and then reloads
 * the list whatever the outcome. refreshInfo is created only in initView, so that must run before
 * any load starts.
 */
package cc.hefei.bbs.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.adapter.bbs.MessageUserAdapter;
import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.MessageUser;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;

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

import java.io.IOException;
import java.util.List;

import org.apache.http.ParseException;

public class MessageUserActivity extends BaseCommonActivity {
	private BBSApplication hfbbs;
	private PullToRefreshListView listview;
	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private MessageUserAdapter adapter;
	/**
	 * Single menu entry; the dialog's click handler ignores the chosen index, so any entry added
	 * here would also trigger a delete.
	 */
	private String[] items = new String[] { "删除消息" };

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.message);

		hfbbs = (BBSApplication) getApplication();
		listview = (PullToRefreshListView) findViewById(R.id.message_user_list);
		footerView = new ListFooterView(this);
		adapter = new MessageUserAdapter(this);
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
				// The row's MessageUser supplies the conversation partner, which is passed whole
				// as the "fuser" extra that ChatActivity reads.
				User user = adapter.getItem(position).getUser();
				Intent intent = new Intent(MessageUserActivity.this,
						ChatActivity.class);
				intent.putExtra("fuser", user);
				startActivity(intent);
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The dialog is shown on the top-level parent activity
				Activity activity = MessageUserActivity.this;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				new AlertDialog.Builder(activity).setTitle("操作")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The item is looked up by the long-pressed position when the menu
								// entry is tapped, not when the dialog was opened.
								new DeleteMsg().execute(adapter
										.getItem(position));
							}
						}).create().show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the chat.
				return true;
			}
		});

	}
	
	/**
	 * Deletes the conversation between the logged-in user and the row's partner; the result is the
	 * server's reply string, or null when a ParseException or IOException was caught.
	 */
	private class DeleteMsg extends AsyncTask<MessageUser, Void, String> {
		
		@Override
		protected String doInBackground(MessageUser... params) {
			try {
				HttpApi api = hfbbs.getApi();
				return api.deleteUserMsg(hfbbs.getCurrentUser().getUid(), params[0].getUser().getUid());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Null means the request threw, "1" counts as success and any other reply as failure;
			// the list is reloaded in all three cases so it matches the server.
			if (result == null) {
				showToast(R.string.neterror);
			} else if ("1".equals(result)) {
				showToast("删除成功");
			} else {
				showToast("删除失败");
			}
			refreshData();
		}
	}

	public void refreshData() {
		// refreshInfo is shared by every task, so the flag is set before the task is built: true
		// for a header reload, false for a footer load-more.
		refreshInfo.refresh = true;
		new GetMessageUserTask(thisInstance, listview, footerView, refreshInfo,
				adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetMessageUserTask(thisInstance, listview, footerView, refreshInfo,
				adapter).execute();
	}

	@Override
	protected void initView() {
		footerView = new ListFooterView(this);
		// The only place refreshInfo is created; refreshData and getMoreData dereference it, so
		// calling either first throws a NullPointerException.
		refreshInfo = new RefreshInfo();
	}

	@Override
	protected void initData() {
		refreshData();
	}

	private class GetMessageUserTask extends BaseListAsyncTask<MessageUser> {

		public GetMessageUserTask(Context context,
				PullToRefreshListView listView, ListFooterView footerView,
				RefreshInfo listRefresh, BaseListAdapter listAdapter) {
			super(context, listView, listRefresh, listAdapter);
		}

		@Override
		public List<MessageUser> onDoInBackgroup() throws HtppApiException,
				NetworkUnavailableException, HttpParseException {
			try {
				// The page number comes from the shared refreshInfo; any exception thrown here is
				// rethrown as NetworkUnavailableException, one of the types this method declares.
				return hfbbs.getApi().getUserListByMsg(hfbbs.getCurrentUser().getUid(), listRefresh.page);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
		}
		return false;
	}

}
