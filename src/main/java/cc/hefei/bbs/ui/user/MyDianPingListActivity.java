/*
 * Lists the user's reviews in a pull-to-refresh list that loads page by page. initView finds the
 * list and header, and initData then builds the adapter, hooks header pulls to refreshData and
 * footer pulls to getMoreData, and loads the first page. Both methods set the refresh flag on the
 * one shared RefreshInfo and start a GetDianPingListTask, which fetches the page named there and
 * hands the result to its BaseListAsyncTask parent.
 */
package cc.hefei.bbs.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.adapter.life.MyDianPingAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.CommentListInfo;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 我的点评列表
 */

public class MyDianPingListActivity extends BaseSwipeBackCommonActivity {

	private HeadNavigateView head_view;
	private PullToRefreshListView listview;
	private MyDianPingAdapter adapter;
	private RefreshInfo refreshInfo;
	private ListFooterView footerView;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_dianping_list_layout);
	}

	@Override
	protected void clean() {
		// Empties the adapter that initData built.
		adapter.clear();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setFocusable(true);

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		head_view.getTv_center().setText(R.string.my_dianping);
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		
	}

	@Override
	protected void initData() {
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		adapter = new MyDianPingAdapter(this, null);
		// listview must already have been found by initView for this to work.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		// Loads the first page as soon as the screen is set up.
		refreshData();

	}

	public void refreshData() {
		// refresh true marks a header reload; the task reads this flag and the page from the same
		// RefreshInfo.
		refreshInfo.refresh = true;
		new GetDianPingListTask(this, listview, footerView, refreshInfo, adapter).execute();
	}

	public void getMoreData() {
		// Same task, with refresh false for a footer pull.
		refreshInfo.refresh = false;
		new GetDianPingListTask(this, listview, footerView, refreshInfo, adapter).execute();
	}
	
	public class GetDianPingListTask extends BaseListAsyncTask<CommentListInfo> {

		public GetDianPingListTask(Context context, PullToRefreshListView listView, ListFooterView footerView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		
		}
		@Override
		public List<CommentListInfo> onDoInBackgroup() {
			List<CommentListInfo> my_dianpingList = null;
		try {
			// The first argument is null and the page number comes from the shared RefreshInfo.
			my_dianpingList = ((BBSApplication) mApplication).getApi().getMy_dianpingList(null,listRefresh.page);
			
		} catch (Exception e) {
			// Any failure is logged, and null is handed to the parent task instead of a list.
			CorePreferences.ERROR(e);
		}
		return my_dianpingList;
	}

		@Override
		protected void onAfterRefresh(List<CommentListInfo> list) {
			
		}
	}

	
}
