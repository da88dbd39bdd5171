/*
 * Lists all shops of event e_id page by page in a pull-to-refresh list. Pulling down calls
 * refreshData and pulling up calls getMoreData. Both set the refresh flag on the shared
 * RefreshInfo and start GetEvent_shopListTask, which asks the API for listRefresh.page. The task
 * hands the list view, that RefreshInfo and the adapter to BaseListAsyncTask, and this class adds
 * no handling of its own after a load. Tapping a shop opens its detail page when the network is
 * up.
 */
package cc.hefei.bbs.ui.life.event;

import android.content.Context;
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
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class More_event_shop_ListActivity extends BaseSwipeBackCommonActivity{

	private HeadNavigateView head_view;
	private PullToRefreshListView listview;
	/**
	 * app is passed to both the API call and the adapter.
	 */
	private String e_id,app="more_event_shop";
	private Nearly_shopListAdapter adapter;
	private ListFooterView footerView;
	/**
	 * Shared by all loads. refresh is true for a pull-down and false for a pull-up, and the task
	 * reads page from it.
	 */
	private RefreshInfo refreshInfo;

	

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_common_list_layout);
		e_id = getIntent().getStringExtra("e_id");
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
		head_view=(HeadNavigateView)findViewById(R.id.head_view);
		head_view.getTv_center().setText(R.string.my_event_shop);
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
		// -1 is passed here where the campaign screen passes its listSize.
		adapter = new Nearly_shopListAdapter(this,app,-1);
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
				if (DeviceUtil.isNetConnect(More_event_shop_ListActivity.this)) {
					// Unlike the campaign screen, this also passes is_vip_member and puts the ￥
					// sign before the average price, so 35 is sent as ￥35.
					Intent intent = new Intent(More_event_shop_ListActivity.this, ShopDetailActivity.class);
					intent.putExtra("is_vip", adapter.getItem(position).getS_isunion());
					intent.putExtra("is_vip_member", adapter.getItem(position).getU_ismember());
					intent.putExtra("s_id", adapter.getItem(position).getS_id());
					intent.putExtra("s_category", adapter.getItem(position).getS_category());
					intent.putExtra("s_aveprice", "￥" + adapter.getItem(position).getS_aveprice());
					intent.putExtra("s_name", adapter.getItem(position).getS_name());
					startActivity(intent);
				} else {
					showToast(R.string.neterror_data_loading_error);
				}
			}
		});
		// The first load runs as a pull-down refresh, after the adapter and listeners are in
		// place.
		refreshData();
		
	}
	
	public void refreshData() {
		refreshInfo.refresh = true;
		new GetEvent_shopListTask(More_event_shop_ListActivity.this, listview, footerView, refreshInfo, adapter).execute();
	}

	public void getMoreData() {
		refreshInfo.refresh = false;
		new GetEvent_shopListTask(More_event_shop_ListActivity.this, listview, footerView, refreshInfo, adapter).execute();
	}

	public class GetEvent_shopListTask extends BaseListAsyncTask<Shop> {
		
		public GetEvent_shopListTask(Context context, PullToRefreshListView listView, ListFooterView footerView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}
		@Override
		public List<Shop> onDoInBackgroup() {
			try {
				return ((BBSApplication) mApplication).getApi().getMyEventShopList(null,e_id,listRefresh.page,app);
			} catch (HtppApiException e) {
				e.printStackTrace();
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
			} catch (HttpParseException e) {
				e.printStackTrace();
			}
			return null;
			
		}

		/**
		 * Left empty, so only BaseListAsyncTask's own handling applies to a loaded page.
		 */
		@Override
		protected void onAfterRefresh(List<Shop> list) {
			
		}

		
	}
}
