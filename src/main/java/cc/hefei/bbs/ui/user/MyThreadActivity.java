/*
 * Lists one user's threads in a pull-to-refresh list, loaded page by page through the app API
 * using the uid and the "type" extra from the intent. Pulling the header and pulling the footer
 * both start a new GetThreadTask, and every task shares one RefreshInfo whose refresh flag tells a
 * reload apart from a next-page load. refreshData and getMoreData dereference refreshInfo, which
 * only initView assigns, and initData triggers the first load. Tapping a row opens PostActivity
 * only when the signed-in user's power is high enough.
 */
package cc.hefei.bbs.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.adapter.bbs.ThreadSimpleListAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Thread;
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

public class MyThreadActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	private BBSApplication   hfbbs;
	private PullToRefreshListView listview;
	private ThreadSimpleListAdapter adapter;
	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private User user;
	private String type;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list_thread_with_title); 
		hfbbs = (BBSApplication) getApplication();	
		user = (User) getIntent().getSerializableExtra("user");
		type = getIntent().getStringExtra("type");
		head_view = (HeadNavigateView) findViewById(R.id.head_view); 
		// The header is hidden here; when this screen is hosted as a tab in
		// MyParticipantThreadActivity, the host's header shows the title.
		head_view.setVisibility(View.GONE);
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ThreadSimpleListAdapter(thisInstance);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
			
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares the current user's power with the tapped thread's power. For example, a
				// user with power 10 can open a thread with power 10, but a thread with power 20
				// shows the forbiden_read toast instead.
				if(hfbbs.getCurrentUser().getPower()>=adapter.getItem(position).getPower()){
					Intent toActivity  = new Intent(MyThreadActivity.this,PostActivity.class);
					toActivity.putExtra("thread", adapter.getItem(position));
					startActivity(toActivity);}else{
						showToast(R.string.forbiden_read);
					}
			}
			
		});
		
	}
	

	/**
	 * Background loader for one page. The page number comes from listRefresh.page, and the list,
	 * adapter and RefreshInfo are handed to BaseListAsyncTask.
	 */
	private class GetThreadTask extends BaseListAsyncTask<Thread> {
		
		public GetThreadTask(Context context, PullToRefreshListView listView,
				ListFooterView footerView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView,listRefresh, adapter);
		}

		@Override
		public List<Thread> onDoInBackgroup() throws HtppApiException,
				NetworkUnavailableException, HttpParseException {
			// Any exception from the API call is rethrown as NetworkUnavailableException,
			// including one caused by a null user or type. This task answers that case with a
			// load_error toast.
			try {
				return  hfbbs.getApi()
						.getThreadByUid(user.getUid(), type, listRefresh.page);
			} catch (Exception e) {
				throw new NetworkUnavailableException();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			showToast(R.string.load_error);
		}
	}
	
	/**
	 * Sets the shared flag to refresh before starting a task. Each call builds a new task, so
	 * overlapping pulls run separate tasks on the same RefreshInfo.
	 */
	public void refreshData(){
		refreshInfo.refresh = true;
		new GetThreadTask(thisInstance, listview,footerView, refreshInfo,adapter).execute();
	}
	
	public void getMoreData(){
		// false marks a footer pull as a next-page load rather than a reload.
		refreshInfo.refresh = false;
		new GetThreadTask(thisInstance, listview,footerView, refreshInfo,adapter).execute();
	}

	@Override
	protected void initView() {
		// Both fields must exist before initData calls refreshData. footerView is only passed on
		// to the task constructor.
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
	}

	@Override
	protected void initData() {
		refreshData();
	}

}
