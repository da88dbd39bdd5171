/*
 * Lists the shops the user has saved as favourites and lets a shop be opened or removed. initData
 * wires header and footer pulls to refreshData and getMoreData, which start a GetFavouriteListTask
 * on the shared RefreshInfo and adapter. A tap opens ShopDetailActivity with the tapped shop's
 * fields. A long press offers a one-item delete dialog that runs GetFavShopTask, and a successful
 * removal reloads the list from the top.
 */
package cc.hefei.bbs.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.adapter.life.Nearly_shopListAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Shop;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.ShopDetailActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 我收藏的商家
 */

public class MyFavShopActivity extends BaseSwipeBackCommonActivity {

	private HeadNavigateView head_view;
	private PullToRefreshListView listview;
	private Nearly_shopListAdapter adapter;
	private ListFooterView footerView;
	private RefreshInfo refreshInfo;
	private int listSize;
	/**
	 * Passed to the adapter as is, together with -1.
	 */
	private String app = "favouritelist";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_common_list_layout);

	}

	@Override
	protected void clean() {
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
		head_view.getTv_center().setText(R.string.my_favourite);
		
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	protected void initData() {
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		adapter = new Nearly_shopListAdapter(this, app, -1);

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
				// Every extra is read from the same adapter item at the tapped position.
				Intent intent = new Intent(MyFavShopActivity.this, ShopDetailActivity.class);
				intent.putExtra("is_vip", adapter.getItem(position).getS_isunion());
				intent.putExtra("s_id", adapter.getItem(position).getS_id());
				intent.putExtra("s_category", adapter.getItem(position).getS_category());
				intent.putExtra("s_aveprice", adapter.getItem(position).getS_aveprice());
				intent.putExtra("s_name",adapter.getItem(position).getS_name());
				startActivity(intent);
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// choice holds a single entry, so the only index that can arrive as which is 0,
				// and it is not checked.
				new AlertDialog.Builder(MyFavShopActivity.this)
						.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// operate "0" removes the shop from the favourites
								new GetFavShopTask(MyFavShopActivity.this, R.string.delete, "0",adapter.getItem(position)
										.getS_id()).execute();
								// Closes the dialog at once; the task reports the outcome by
								// toast.
								dialog.dismiss();
							}
						}).setTitle("确定删除？").create().show();
				
				// The long press is consumed, so the item click does not follow it.
				return true;
			}
		});
		
		refreshData();
	}

	public void refreshData() {
		// refresh true marks a reload from the top, which the task reads from refreshInfo.
		refreshInfo.refresh = true;
		new GetFavouriteListTask(this, listview,footerView,refreshInfo, adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetFavouriteListTask(this, listview,footerView,refreshInfo, adapter).execute();
	}

	public class GetFavouriteListTask extends BaseListAsyncTask<Shop> {

		public GetFavouriteListTask(Context context, PullToRefreshListView listView, ListFooterView footerView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		
		}

		@Override
		public List<Shop> onDoInBackgroup() {
			List<Shop> myFavouriteList = null;
			try {
				// Null first argument; the page number comes from the shared RefreshInfo.
				myFavouriteList = ((BBSApplication) mApplication).getApi().getMyFavouriteList(null,listRefresh.page);
			} catch (Exception e) {
				// A failure only prints a stack trace and yields null.
				e.printStackTrace();
			}
			return myFavouriteList;
		}
		
		
	}
	
	/**
	 * Sends one favourite change for one shop; operate and s_id go unchanged to getFavShop.
	 */
	public class GetFavShopTask extends CommonAsyncTask<CommonResultInfo> {
		private String operate;
		private String s_id;
		public GetFavShopTask(Context context,int resid,String operate,String s_id) {
			// resid goes to CommonAsyncTask; the long-press handler passes R.string.delete.
			super(context, resid);
			this.operate=operate;
			this.s_id=s_id;
		}
		@Override
		protected void onDialogCancel() {

		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo resultInfo) {
			// Result 1 is success: a toast, then a reload from the first page. A null result shows
			// the load error, and any other result shows the delete failure.
			if (resultInfo != null && resultInfo.getResult() == 1) {
				showToast("删除成功");
				refreshData();
			} else {
				if (resultInfo == null) {
					showToast(R.string.msg_load_error);
				} else {
					showToast("删除失败");
				}
			}

		}

		@Override
		public CommonResultInfo onDoInBackgroup() {
			CommonResultInfo ret = null;
			try {
				ret = ((BBSApplication) mApplication).getApi().getFavShop(s_id,operate);
			} catch (Exception e) {
				// Exceptions are logged and become a null result, which takes the load-error
				// branch above.
				CorePreferences.ERROR(e);
			}
			return ret;
		}

	}
	/**
	 * Items for the long-press dialog; the field is set when the activity is built, before any
	 * listener can run.
	 */
	private String[] choice = {
			" 删除"
			};
	
}
