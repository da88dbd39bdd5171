/*
 * Shows one campaign event, fetched by the e_id extra, with its shops and buttons to share it or
 * apply for it. initData starts GetEventInfoTask. When that task returns, the views are set up
 * again, initInfo fills them from event_detail, and GetEvent_shopListTask loads the inline shops,
 * unless the screen was opened from ShopDetailActivity. event_detail is shared state: sharing,
 * applying and the login result all read it, and sharing or a logged-in apply does nothing until
 * it is set. Applying needs a login, so a logged-out user goes through LoginActivity first and
 * then on to JoinEventActivity.
 */
package cc.hefei.bbs.ui.life.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.adapter.life.Nearly_shopListAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.CommonEventListResultInfo;
import cc.hefei.bbs.model.Shop;
import cc.hefei.bbs.ui.Menu2Activity;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.SplashActivity;
import cc.hefei.bbs.ui.life.shop.ShopDetailActivity;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.bean.common.CommonTaskInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.util.TextUtil;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.NoScrollListView;

import java.util.List;

public class CampaignDetailActivity extends BaseSwipeBackCommonActivity{

	private HeadNavigateView head_view;
	private TextView txt_title,txt_campaign_dateline,txt_event_content;
	private Button btn__campaign_share,btn_apply;
	private String e_id;
	private ImageView shop_pic;
	private NoScrollListView listview;
	/**
	 * Event details from GetEventInfoTask. It is null until that task succeeds, and the task
	 * closes the screen if it gets none.
	 */
	private CommonEventListResultInfo event_detail;
	private Nearly_shopListAdapter adapter;
	private ListFooterView footerView;
	private View available_shops_layout,more_shop_layout;
	private View scrollView;
	private RefreshInfo refreshInfo;
	/**
	 * Passed as the app argument to both API calls and to the adapter.
	 */
	private String app="campaign_shop";
	/**
	 * Class name of the screen that opened this one, if given. When it is ShopDetailActivity, the
	 * shop section is hidden and never loaded.
	 */
	private String fromActivity;
	/**
	 * Number of shops the shop list returned, counted before the sixth is dropped. It stays 0
	 * until that list arrives.
	 */
	private int listSize;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.campaign_detail_layout);
		e_id = getIntent().getStringExtra("e_id");
		fromActivity=getIntent().getStringExtra("fromActivity");
	}

	@Override
	protected void initView() {
		scrollView=findViewById(R.id.scrollView);
		available_shops_layout=findViewById(R.id.available_shops_layout);
		more_shop_layout=findViewById(R.id.more_shop_layout);
		btn__campaign_share=(Button)findViewById(R.id.btn__campaign_share);
		btn_apply=(Button)findViewById(R.id.btn_apply);
		btn__campaign_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a plain-text share holding the campaign title and its URL, and lets the
				// user pick an app from a chooser headed by the title.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				// Nothing is shared until the event's details have loaded.
				if(null==event_detail || null==event_detail.getDa_ta()){
					return;
				}
				String campaign_title=event_detail.getDa_ta().getE_name();
				String e_url=event_detail.getDa_ta().getE_url();
				String shareString=TextUtil.getString(CampaignDetailActivity.this,R.string.campaign_detail_text_share,campaign_title,e_url+" 官网下载地址 http://app.forum.example/ ");
				intent.putExtra(Intent.EXTRA_TEXT, shareString);
				startActivity(Intent.createChooser(intent, campaign_title));
				
			}
		});
		
		txt_title=(TextView)findViewById(R.id.title);
		txt_campaign_dateline=(TextView)findViewById(R.id.campaign_dateline);
		txt_event_content=(TextView)findViewById(R.id.event_content);
		shop_pic=(ImageView)findViewById(R.id.shop_pic_event);
		listview = (NoScrollListView) findViewById(R.id.listView_shop);
		listview.setFocusable(false);
		head_view = (HeadNavigateView)findViewById(R.id.head_view);
		this.head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.head_view.getTv_center().setText("活动详情");
		
		footerView = new ListFooterView(this);
		refreshInfo = new RefreshInfo();
		// listSize is still 0 on each call here, because it is only set when the shop list
		// arrives, and that load starts after initView has run again.
		adapter = new Nearly_shopListAdapter(this,app,listSize);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The shop page needs the network, so with no connection only a toast is shown.
				if (DeviceUtil.isNetConnect(CampaignDetailActivity.this)) {
					Intent intent = new Intent(CampaignDetailActivity.this, ShopDetailActivity.class);
					intent.putExtra("is_vip", adapter.getItem(position).getS_isunion());
					intent.putExtra("s_id", adapter.getItem(position).getS_id());
					intent.putExtra("s_category", adapter.getItem(position).getS_category());
					intent.putExtra("s_aveprice", adapter.getItem(position).getS_aveprice());
					intent.putExtra("s_name", adapter.getItem(position).getS_name());
					startActivity(intent);
				} else {
					showToast(R.string.neterror_data_loading_error);
				}
			}
		});
		
		btn_apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A logged-in user opens the apply form, once the details are loaded, with request
				// code 1, which onActivityResult does not handle. A logged-out user logs in first
				// with request code 2, and onActivityResult then continues to the form.
				if (((BBSApplication) mApplication).isReady()) {//已经登录
					if(null!=event_detail && null!=event_detail.getDa_ta()){
						Intent intent=new Intent(CampaignDetailActivity.this, JoinEventActivity.class);
						intent.putExtra("e_id", event_detail.getDa_ta().getE_id());
						intent.putExtra("e_name", event_detail.getDa_ta().getE_name());
						intent.putExtra("e_tip", event_detail.getDa_ta().getE_tip());
						startActivityForResult(intent,1);
					}
				} else {//未登录
					Intent intent = new Intent(CampaignDetailActivity.this, LoginActivity.class);
					intent.putExtra("fromActivity", "EventDetailApply");
					startActivityForResult(intent, 2);
				}
			}
		});
		// Coming from a shop page, the shop section is hidden. GetEventInfoTask also skips loading
		// it in this case.
		if(ShopDetailActivity.class.getName().equals(fromActivity)){
			available_shops_layout.setVisibility(View.GONE);
			more_shop_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		// Loads the event while a loading message is shown. Everything else on the screen waits
		// for this result.
		new GetEventInfoTask(CampaignDetailActivity.this, R.string.shop_campaign_loading).execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the login started by the apply button. After a successful login it
		// goes straight to the apply form with the loaded event, just as the logged-in branch
		// does.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			Intent intent=new Intent(CampaignDetailActivity.this, JoinEventActivity.class);
			intent.putExtra("e_id", event_detail.getDa_ta().getE_id());
			intent.putExtra("e_name", event_detail.getDa_ta().getE_name());
			intent.putExtra("e_tip", event_detail.getDa_ta().getE_tip());
			startActivityForResult(intent,1);
		}
	}
	

	public void getShops() {
		new GetEvent_shopListTask(CampaignDetailActivity.this,app).execute();
	}
	
	/**
	 * Fills the header views from the event_detail field. The apply button is hidden when the
	 * event has ended or needs no application. For example, e_isended 0 with is_need_apply 1 shows
	 * it, while e_isended 1 hides it whatever is_need_apply is. The more-shops link opens the full
	 * list for the e_id extra.
	 */
	public void initInfo(CommonEventListResultInfo detail) {
		if (null != event_detail) {
			if(null!=event_detail.getDa_ta()){
				txt_campaign_dateline.setText(event_detail.getDa_ta().getE_start_end_time());
				txt_event_content.setText(event_detail.getDa_ta().getE_description());
				setImage(shop_pic, event_detail.getDa_ta().getE_pic(), R.drawable.img_default_big, 1);
				txt_title.setText(event_detail.getDa_ta().getE_name());
				btn_apply.setVisibility(event_detail.getDa_ta().getE_isended()==1 || event_detail.getDa_ta().getIs_need_apply()==0 ?View.GONE:View.VISIBLE);
			}
			more_shop_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CampaignDetailActivity.this,More_event_shop_ListActivity.class);
					intent.putExtra("e_id", e_id);
					startActivity(intent);
				}
			});
			
		}

	}
		
	
	/**
	 * Loads the event details once, behind a progress dialog, and builds the screen from them.
	 */
	private class GetEventInfoTask extends CommonAsyncTask<CommonEventListResultInfo> {

		public GetEventInfoTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(CommonEventListResultInfo result) {
			// Any failure in the background, including a thrown exception, arrives here as null.
			// The screen cannot work without details, so it closes.
			if (result == null) {
				ActivityUtil.showToast(context, R.string.shopdetail_loading_error);
				finish();
			} else {
				event_detail = result;
				// initView runs again here, so the views, listeners and a new adapter are set
				// before the details are filled in and the shops are loaded into that adapter.
				initView();
				initInfo(event_detail);
				if(!ShopDetailActivity.class.getName().equals(fromActivity)){
					getShops();
				}
			}
		}

		@Override
		public CommonEventListResultInfo onDoInBackgroup() {
			CommonEventListResultInfo result = null;
			try {
				// An exception is logged and leaves result null, which the handler above turns
				// into the error toast and finish.
				result = ((BBSApplication) mApplication).getApi().getEventDetail(null,e_id,app);
			} catch (Exception e) {
				CorePreferences.ERROR(e);
			}
			return result;			
		}

		@Override
		protected void onDialogCancel() {
			finish();
		}

	}
	/**
	 * Loads the inline shop list in a single request with page -1. Its result goes straight into
	 * this screen's adapter and section visibility.
	 */
	public class GetEvent_shopListTask extends BaseListAsyncTask<Shop> {
		private String app;
		public GetEvent_shopListTask(Context context,String app) {
			super(context);
			this.app=app;
		}

		@Override
		public List<Shop> onDoInBackgroup() throws HtppApiException,
				NetworkUnavailableException, HttpParseException {
			// A failure is thrown on, so that BaseListAsyncTask sets its result code.
			return ((BBSApplication) mApplication).getApi().getMyEventShopList(null,e_id,-1,app);
		}
		@Override
		protected void onPostExecute(Object result) {
			// Each failure code goes to its own base-class handler and leaves the shop section as
			// it is.
			CommonTaskInfo<List<Shop>> commonTaskInfo = (CommonTaskInfo<List<Shop>>) result;
			if (commonTaskInfo.getResult() == CommonTaskInfo.RESULT_NETWORK_UNAVAILABLE) {
				onNetworkUnavailable();
			} else if (commonTaskInfo.getResult() == CommonTaskInfo.RESULT_HTTP_ERROR) {
				onHttpRequestError();
			} else if (commonTaskInfo.getResult() == CommonTaskInfo.RESULT_PARSE_ERROR) {
				onParseError();
			} else {
				// getMyEventShopList returns a list or throws, so getData() is not null here.
				List<Shop> list = commonTaskInfo.getData();
				// listSize counts the shops as returned, so it is 6 here even when only five are
				// shown.
				listSize=list.size();
				// The section is shown only when there is at least one shop. With none, its
				// visibility is left unchanged.
				if(listSize>0){
					available_shops_layout.setVisibility(View.VISIBLE);
				}
				// At most five shops are shown inline. The request asks for six (perpage 6), so a
				// sixth shop means there are more: it is dropped and "more shops" is offered.
				if(list.size()<=5){
					more_shop_layout.setVisibility(View.GONE);
				}else{
					list.remove(list.size()-1);
					more_shop_layout.setVisibility(View.VISIBLE);
				}
				// The shops are appended to the adapter and the list redraws. For example, with 6
				// returned, listSize is 6, one shop is removed, 5 are added and more shops is
				// shown. With 3 returned, all 3 are added and more shops is hidden.
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		if(getIntent() != null && !ActivityUtil.isAppOnForeground(this, Menu2Activity.class.getName())){
			if(getIntent().getBooleanExtra("is_apn", false)){				
				Intent intent = new Intent(this,SplashActivity.class);
				startActivity(intent);
			}else if(getIntent().getBooleanExtra("is_splash_ad", false)){
				Intent intent = new Intent(this,Menu2Activity.class);
				startActivity(intent);
			}
		}
	}
	
}
