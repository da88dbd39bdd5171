/*
 * Shows thread search results for the keywords in the launching intent, in a pull-to-refresh list
 * filled by GetThreadTask. A header pull sets the shared RefreshInfo's refresh flag to true and a
 * footer pull sets it to false, and each starts a new task that reads that RefreshInfo's page when
 * calling the API. initData starts the first load. Tapping the read-only keyword bar closes the
 * screen and returns to the screen that launched it.
 */
package cc.hefei.bbs.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.adapter.bbs.ThreadAdapter;
import cc.hefei.bbs.application.BBSApplication;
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
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class SearchResultThreadActivity extends BaseCommonActivity {
	/**
	 * The layout holds two lists. This one is hidden in initView, and results appear only in
	 * listview2.
	 */
	private PullToRefreshListView listview;
	private PullToRefreshListView listview2;
	private HeadNavigateView head_view;
	private View search_bar;
	private EditText et_keywords;
	private View search_layout;
	
	private BBSApplication bbsApp;
	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private ThreadAdapter adapter;
	
	private String keywords;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list_thread_with_title);
		bbsApp = (BBSApplication) mApplication;
		keywords =getIntent().getStringExtra("keywords");
	}
	
	
	public void refreshData() {
		refreshInfo.refresh= true;
		// Each load creates a new task that shares refreshInfo and adapter with every earlier one.
		new GetThreadTask(thisInstance, listview2, footerView, refreshInfo, adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetThreadTask(thisInstance,listview2,footerView,refreshInfo,adapter).execute();
	}

	@Override
	protected void initView() {
		
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		// The value given to RefreshInfo.setAvgpage comes from Preferences.AVAPAGE_SEARCH.
		refreshInfo.setAvgpage(Preferences.AVAPAGE_SEARCH);
		
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setVisibility(View.GONE);
		listview2 = (PullToRefreshListView) findViewById(R.id.listview2);
		adapter = new ThreadAdapter(this);
		listview2.setAdapter(adapter);
		
		search_layout = findViewById(R.id.search_layout);
		search_layout.setVisibility(View.VISIBLE);
		search_bar= findViewById(R.id.search_bar);
		et_keywords= (EditText) findViewById(R.id.keywords);
		
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		
		// Like the entry screen's field, this bar never takes focus or raises a keyboard. It works
		// only as a tap target.
		et_keywords.setFocusable(false);
		et_keywords.setInputType(InputType.TYPE_NULL);
		et_keywords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et_keywords.clearFocus();
				// Finishing returns to the previous screen. When that is SearchKeyInputActivity,
				// its onResume resets the search guard so the user can search again.
				finish();
			}
		});
		et_keywords.setHint(R.string.index_search_bar_hint);
		et_keywords.setText(keywords);
		
		listview2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});

		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Threads whose required power is above the user's power ignore the tap. getCurrentUser
				// must not return null here.
				if(bbsApp.getCurrentUser().getPower()>=adapter.getItem(position).getPower()){
					Intent intent = new Intent(thisInstance, PostActivity.class);
					intent.putExtra("thread", adapter.getItem(position));
					startActivity(intent);
				}
			}});
		
	}

	@Override
	protected void initData() {
		refreshData();
	}

	private class GetThreadTask extends BaseListAsyncTask<Thread> {

		public GetThreadTask(Context context, PullToRefreshListView listView,
				ListFooterView footerView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<Thread> onDoInBackgroup() throws HtppApiException,
				NetworkUnavailableException, HttpParseException {
			List<Thread> list;
			try {
				// The API is called with the intent's keywords and the current page of the shared
				// RefreshInfo.
				list = bbsApp.getApi().getThreadByK(keywords,listRefresh.page);
			} catch (Exception e) {
				// Any exception, parse and API errors included, is rethrown as
				// NetworkUnavailableException, so every failure is reported as the
				// network-unavailable case.
				throw new NetworkUnavailableException();
			}

			return list;
		}
		
		@Override
		protected void onNetworkUnavailable() {
			// A failed load shows only the load_error toast.
			showToast(R.string.load_error);
		}
	}

}
