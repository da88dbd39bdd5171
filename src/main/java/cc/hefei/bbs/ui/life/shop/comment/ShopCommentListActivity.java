/*
 * Shows one shop's comments in a pull-to-refresh list and opens ShopCommentActivity to write a new
 * one. Every load builds a new GetCommentListTask with the same list view, footer, RefreshInfo,
 * adapter and shop id. Each caller first sets RefreshInfo.refresh: true for initData, a header
 * pull and every resume, false for a footer pull. onResume uses the RefreshInfo and adapter
 * created in initData, so they must exist before the first resume.
 */
package cc.hefei.bbs.ui.life.shop.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.adapter.life.CommentListAdapter;
import cc.hefei.bbs.task.life.GetCommentListTask;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

public class ShopCommentListActivity extends BaseSwipeBackCommonActivity {
	private PullToRefreshListView listview_comment;
	private ListFooterView footerView_commentlist;
	/**
	 * Shared by all tasks started here; each caller sets its refresh flag just before creating the
	 * task.
	 */
	private RefreshInfo refreshInfo_commentlist;
	private CommentListAdapter adapter_commentlist;
	private HeadNavigateView head_view;
	private String s_id;
	private String s_name;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_comment_list_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page on every resume, so a comment posted in ShopCommentActivity
		// shows up on return; on first start this runs in addition to the refreshData call from
		// initData.
		refreshInfo_commentlist.refresh = true;
		new GetCommentListTask(this, listview_comment, footerView_commentlist,
				refreshInfo_commentlist, adapter_commentlist, s_id).execute();
	}

	@Override
	protected void initView() {
		listview_comment = (PullToRefreshListView) findViewById(R.id.listView_shop_comment);
		listview_comment.setFocusable(true);
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText(R.string.btn_comment);
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the same s_id and s_name this screen received, which
				// ShopCommentActivity reads back in its initData.
				Intent intent = new Intent(
						ShopCommentListActivity.this,
						ShopCommentActivity.class);
				intent.putExtra("s_id", s_id);
				intent.putExtra("s_name", s_name);
				startActivity(intent);
			}
		});
		head_view.getBtn_right().setText(R.string.btn_comment);
	}

	@Override
	protected void initData() {
		s_id = getIntent().getStringExtra("s_id");
		s_name = getIntent().getStringExtra("s_name");

		footerView_commentlist = new ListFooterView(this);
		refreshInfo_commentlist = new RefreshInfo();
		// Created without data; the comment tasks fill it.
		adapter_commentlist = new CommentListAdapter(this, null);
		listview_comment.setAdapter(adapter_commentlist);
		listview_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}

		});
		// The listener is empty, so tapping a comment does nothing.
		listview_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		refreshData();
	}

	/**
	 * Used by initData and by a header pull; sets refresh to true before starting the task.
	 */
	public void refreshData() {
		refreshInfo_commentlist.refresh = true;
		new GetCommentListTask(this, listview_comment, footerView_commentlist,
				refreshInfo_commentlist, adapter_commentlist, s_id).execute();
	}

	/**
	 * Used by a footer pull; sets refresh to false so the task is told this is not a full refresh.
	 */
	public void getMoreData() {
		refreshInfo_commentlist.refresh = false;
		new GetCommentListTask(this, listview_comment, footerView_commentlist,
				refreshInfo_commentlist, adapter_commentlist, s_id).execute();
	}

}
