/*
 * Lists events for a store or for the user, chosen by the "type" and "s_id" intent extras, with a
 * title that depends on the "fromActivity" extra. Pull-down calls refreshOverData and pull-up
 * calls getMoreOverData. Both set the refresh flag on the shared RefreshInfo and start
 * GetMyCampaignListTask, which calls getStoreUserEvents(type, s_id, page). Tapping a row opens
 * CampaignDetailActivity and forwards fromActivity. Unlike CampaignActivity, there is no category
 * panel, and the adapter is not cleared before a reload.
 */
package cc.hefei.bbs.ui.life.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.hefei.bbs.adapter.life.CampaignListAdapter;
import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Event;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.ShopDetailActivity;
import cc.hefei.bbs.ui.life.shop.ShopListFilterActivity;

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

public class CampaignAssociatedActivity extends BaseSwipeBackCommonActivity {
	
	private  PullToRefreshListView over_listview;
	private  ListFooterView    footerView_over;
	private  RefreshInfo       refreshInfo_over;
	private  CampaignListAdapter adapter_over;
	private  HeadNavigateView head_view;
	/**
	 * All three come from intent extras in preparedCreate and are null when an extra is absent;
	 * s_id is read directly by the inner task.
	 */
	private String  type,s_id,fromActivity;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.campaign_layout);
		
		type=getIntent().getStringExtra("type");
		s_id=getIntent().getStringExtra("s_id");
		//from activity tag
		fromActivity=getIntent().getStringExtra("fromActivity");
		
	}

	@Override
	protected void initView() {
		over_listview=(PullToRefreshListView) findViewById(R.id.listView_over);
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(thisInstance,ShopListFilterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				startActivity(intent);
				finish();
			}
		});
		// The class name is compared as a string; any other value, including null, gives the
		// "我报名的活动" title.
		if(ShopDetailActivity.class.getName().equals(fromActivity))
			head_view.getTv_center().setText("商家活动");
		else
			head_view.getTv_center().setText("我报名的活动");

		// The right button gets a listener above but is hidden here, so it receives no taps on
		// this screen.
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		
	}
	
	
	@Override
	protected void initData() {
		
		footerView_over=new ListFooterView(this);
		refreshInfo_over=new RefreshInfo();
		adapter_over=new CampaignListAdapter(this, "1");
		over_listview.setAdapter(adapter_over);
		over_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
	
			@Override
			public void onHeaderRefresh(){
				refreshOverData();
			}


			@Override
			public void onFooterRefresh() {
				getMoreOverData();
			}
		});
		
		over_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				if (DeviceUtil.isNetConnect(CampaignAssociatedActivity.this)) {
					Intent intent = new Intent(CampaignAssociatedActivity.this, CampaignDetailActivity.class);
					intent.putExtra("e_id", adapter_over.getItem(position).getE_id());
					// The origin tag is forwarded so the detail screen gets the same fromActivity
					// value this screen received.
					intent.putExtra("fromActivity", fromActivity);
					startActivity(intent);
				} else {
					showToast(R.string.neterror_data_loading_error);
				}
			}
		});

	
		refreshOverData();
		
	}
	public void refreshOverData(){
		
		// true marks a reload on the shared RefreshInfo; getMoreOverData sets false for the next
		// page, and the task takes listRefresh.page from the same object.
		refreshInfo_over.refresh=true;
	new GetMyCampaignListTask(CampaignAssociatedActivity.this, over_listview, footerView_over, refreshInfo_over, adapter_over, type).execute();
			
		
	}
	public void getMoreOverData(){
		
		refreshInfo_over.refresh=false;
		new GetMyCampaignListTask(CampaignAssociatedActivity.this, over_listview, footerView_over, refreshInfo_over, adapter_over, type).execute();
		
	}
	
	 /**
	  * type is passed in through the constructor, while s_id is read from the enclosing activity
	  * when the task runs.
	  */
	 public class GetMyCampaignListTask extends BaseListAsyncTask<Event> {
			private String type;

			public GetMyCampaignListTask(Context context,
					PullToRefreshListView listView,ListFooterView footerView , RefreshInfo listRefresh, BaseListAdapter adapter,String type) {
				super(context,listView, listRefresh, adapter);
				this.type = type;
			}

			@Override
			public List<Event> onDoInBackgroup() throws HtppApiException,
					NetworkUnavailableException, HttpParseException {
				HttpApi api=((BBSApplication)mApplication).getApi();
				// type and s_id go to the API unchanged, including null when an extra was missing.
				return api.getStoreUserEvents(type,s_id,listRefresh.page);
			}
		}

}
