/*
 * Shows a pull-to-refresh list of events that the user can filter by category, picked from a
 * floating panel of radio buttons. initView wires the header buttons and, through initPath, the
 * toggle and the category panel. initData builds the adapter and listeners, then calls
 * refreshOverData. refreshOverData clears the list, starts GetMyCampaignListTask, and starts
 * GetCates while no categories are loaded. A category click stores cate_id, which the list task
 * reads in the background, and reloads the list. Swipes on the panel page through the categories
 * five at a time, using currentDataPage and setChildCateButtonViews.
 */
package cc.hefei.bbs.ui.life.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import cc.hefei.bbs.adapter.life.CampaignListAdapter;
import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Cate;
import cc.hefei.bbs.model.Event;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.ShopListFilterActivity;
import cc.hefei.bbs.util.MyAnimations;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CampaignActivity extends  BaseSwipeBackCommonActivity {
	private PullToRefreshListView over_listview;
	private ListFooterView    footerView_over;
	private RefreshInfo       refreshInfo_over;
	private CampaignListAdapter adapter_over;
	private HeadNavigateView head_view;
	private RelativeLayout composer_toggle_button, composerButtonsWrapper;  
	private ToggleButton composer_toggle_button_icon;
	/**
	 * Touch coordinates taken on ACTION_DOWN and ACTION_UP by the panel's touch listener; only
	 * their differences are used, to choose the paging direction.
	 */
	private int downX, downY, upX, upY;
	/**
	 * Starts empty and is replaced by the GetCates result with "全部" put at index 0; while it is
	 * empty the scroll listener does nothing and refreshOverData fetches categories again.
	 */
	private List<Cate> cates=new ArrayList<Cate>();
	/**
	 * Zero-based page of categories shown on the panel; button i shows cates[currentDataPage*5+i].
	 */
	private int currentDataPage;
	/**
	 * Index into cates of the chosen category; it starts at 0, so "全部" shows as checked on the
	 * first layout.
	 */
	private int checkedPosition;
	private Cate checkedCate;
	private String app,cate_id;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// Only the layout is set here; initView looks up the list, header and composer views from
		// it.
		setContentView(R.layout.campaign_layout);
		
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
		// The right header button switches to ShopListFilterActivity with search_type 1 and
		// finishes this screen.
		head_view.getBtn_right().setText("商家");
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(thisInstance,ShopListFilterActivity.class);
				intent.putExtra("search_type", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				startActivity(intent);
				finish();
			}
		});
		
		// Looks up the composer views that the scroll listener, GetCates and
		// setChildCateButtonViews later touch.
		initPath();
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
			
				// Opening a detail needs a connection; the tapped row's e_id is the only extra
				// passed.
				if (DeviceUtil.isNetConnect(CampaignActivity.this)) {
					Intent intent = new Intent(CampaignActivity.this, CampaignDetailActivity.class);
					intent.putExtra("e_id", adapter_over.getItem(position).getE_id());
					startActivity(intent);
				} else {
					showToast(R.string.neterror_data_loading_error);
				}
			}
		});
		over_listview.getActureListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The toggle and panel stay hidden until categories exist, so scrolling never
				// reveals an empty panel.
				if(cates == null || cates.size() == 0 )return;
				// When scrolling stops, both views fade in and the panel reopens only if the
				// toggle is still checked; any other scroll state hides the toggle, its container
				// and the panel.
				if (scrollState == SCROLL_STATE_IDLE) {  
					CorePreferences.DEBUG(view.getLastVisiblePosition()+"==="+view.getCount());
					Animation animation=new AlphaAnimation(0, 1);

					animation.setDuration(300);
					composer_toggle_button_icon.setAnimation(animation);
					composerButtonsWrapper.setAnimation(animation);
					if(composer_toggle_button_icon.isChecked()){
						composerButtonsWrapper.setVisibility(View.VISIBLE);
					}
					composer_toggle_button_icon.setVisibility(View.VISIBLE);
					composer_toggle_button.setVisibility(View.VISIBLE);

	    		} 
				else{
					Animation animation=new AlphaAnimation(1, 0);

					animation.setDuration(300);
					composer_toggle_button_icon.setAnimation(animation);
					composerButtonsWrapper.setVisibility(View.GONE);
					composer_toggle_button_icon.setVisibility(View.GONE);
					composer_toggle_button.setVisibility(View.GONE);
				
				}
			}
			
			//滚动监听
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			

			}
		});
	head_view.getTv_center().setText("优惠-全部");
		refreshOverData();
	}
	public void refreshOverData(){
		
		// Emptying the adapter first keeps events from a previous category from mixing with the
		// reloaded ones.
		adapter_over.clear();
		adapter_over.notifyDataSetChanged();
		// refreshInfo_over is shared by every list task; true marks a reload here and false marks
		// a next-page load in getMoreOverData, and the task reads listRefresh.page from it.
		refreshInfo_over.refresh=true;
	new GetMyCampaignListTask(CampaignActivity.this, over_listview, footerView_over, refreshInfo_over, adapter_over, 0).execute();
	over_listview.getActureListView().setSelection(0);
	// Categories are fetched only while none are held, so a failed fetch is retried on the next
	// refresh.
	if (cates == null || cates.size() == 0) new GetCates(this).execute();
		
	}
	public void getMoreOverData(){
		refreshInfo_over.refresh=false;
		new GetMyCampaignListTask(CampaignActivity.this, over_listview, footerView_over, refreshInfo_over, adapter_over, 0).execute();
	}
	
	 /**
	  * Reads the activity's cate_id when it runs, so a task uses the filter that was set before it
	  * started.
	  */
	 public class GetMyCampaignListTask extends BaseListAsyncTask<Event> {
			private int type;

			public GetMyCampaignListTask(Context context,
					PullToRefreshListView listView,ListFooterView footerView , RefreshInfo listRefresh, BaseListAdapter adapter,int type) {
				super(context,listView, listRefresh, adapter);
				this.type = type;
			}

			@Override
			public List<Event> onDoInBackgroup() throws HtppApiException,
					NetworkUnavailableException, HttpParseException {
				HttpApi api=((BBSApplication)mApplication).getApi();
				// cate_id stays null until a category is clicked, and "全部" sets it back to null;
				// getEventList then sends no cate_id, which asks for all events.
				return api.getEventList(cate_id, type, listRefresh.page);
			}
		}
	
	 public void initPath() {
	    		
	    		
	    	       // Offsets are initialised before any MyAnimations start call on the panel.
	    	       MyAnimations.initOffset(this);
	    		   composerButtonsWrapper
	    	                = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
	    		   composer_toggle_button=(RelativeLayout) findViewById(R.id.composer_toggle_button);
	    		   composer_toggle_button_icon=(ToggleButton) findViewById(R.id.composer_toggle_button_icon);
	    		   composer_toggle_button_icon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The checked state has already flipped when onClick runs: checked
							// opens the panel with the in-animation, unchecked hides it with the
							// out-animation.
							if(composer_toggle_button_icon.isChecked()){
						
								composerButtonsWrapper.setVisibility(View.VISIBLE);
								MyAnimations.startAnimationsIn(composerButtonsWrapper, 300);
							}
							else{
								
								composerButtonsWrapper.setVisibility(View.GONE);
								MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
							}
						}
					});
	    			
	
	    		composerButtonsWrapper.setOnTouchListener(new View.OnTouchListener() {
	    			
	    			@Override
	    			public boolean onTouch(View v, MotionEvent event) {
	    				CorePreferences.DEBUG("#################### composerButtonsWrapper.setOnTouchListener");
	    				switch (event.getAction()) {
	    				case MotionEvent.ACTION_DOWN: {
	    					downX = (int) event.getX();
	    					downY = (int) event.getY();
	    					break;
	    				}
	    				case MotionEvent.ACTION_UP: {
	    					upX = (int) event.getX();
	    					upY = (int) event.getY();

	    					// Right or upward movement goes to the next page and left or downward
	    					// goes back; the first test wins, so right plus down counts as next.
	    					// With 7 entries, ceil(7/5.0)-1 = 1, so the page can only move between
	    					// 0 and 1; a tap with no movement changes nothing.
	    					if (upX - downX > 0 || downY - upY > 0) {
	    						if(currentDataPage < Math.ceil(cates.size() / 5d) - 1) {
	    							currentDataPage++;
	    							setChildCateButtonViews();
	    						}
	    					}else if(downX - upX > 0 || upY - downY > 0){
	    						if(currentDataPage > 0) {
	    							currentDataPage--;
	    							setChildCateButtonViews();
	    						}
	    					}
	    					break;
	    				}
	    				case MotionEvent.ACTION_MOVE: {
	    					break;
	    				}
	    				}
	    				// Returning true also for ACTION_DOWN is what makes Android deliver the
	    				// matching ACTION_UP to this listener.
	    				return true;
	    			}
	    		});
	  }  
	  /**
	   * onDoInBackgroup catches any exception and returns null, so a network or parse failure ends
	   * up in the toast branch of onAfterDoInBackgroup.
	   */
	  public  class GetCates extends CommonAsyncTask<List<Cate>>{
			

			public GetCates(Context context) {
				super(context);
			}

			@Override
			public void onAfterDoInBackgroup(List<Cate> rescates) {
					
					if(rescates!=null&&rescates.size()!=0){
						cates=rescates;
						// The "全部" entry has a null id, so choosing it sets cate_id back to null.
						cates.add(0, new Cate(null, "全部"));
					
						setChildCateButtonViews();
						// The toggle is made visible only after categories load.
						composer_toggle_button.setVisibility(View.VISIBLE);
					}else{
						showToast("呃,活动分类获取失败");
					
					}
				
			}

			@Override
			public List<Cate> onDoInBackgroup() {
				List<Cate> list=null;
				try {
					list=((BBSApplication) mApplication)
							.getApi().getEventCateList();
				} catch (Exception e) {
					CorePreferences.ERROR(e);
				}
				
				return list;

			}

		}
	  
	  /**
	   * Maps each panel child, all cast to RadioButton, to cates[currentDataPage*5+i]. With 7
	   * entries on page 1, button 0 shows index 5, button 1 shows index 6, and the remaining
	   * buttons are hidden and disabled. Listeners are reassigned on every call, so a click always
	   * uses the page that is currently shown.
	   */
	  private void setChildCateButtonViews()
	    {
			for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
				final int position = i;
				final RadioButton rb = (RadioButton) composerButtonsWrapper
						.getChildAt(i);
				rb.setTag("used");
				rb.setVisibility(View.VISIBLE);
				if(currentDataPage*5+i<cates.size()){
					rb.setEnabled(true);
					final int currI = i + currentDataPage * 5;
					CorePreferences.DEBUG("################### layout curr postion : page-" + currentDataPage + ", datai-" + currI + ", i-" + i);
					CorePreferences.DEBUG("################### clicked positon: " + checkedPosition);
					rb.setText(cates.get(currI).getCate_name());
					// The checked state is rebuilt from checkedPosition, so the selection appears
					// only on the page that holds it.
					if (currI == checkedPosition){
						rb.setChecked(true);
					}else{
						rb.setChecked(false);
					}
					
					rb.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CorePreferences.DEBUG("################### clicked positon: page-" + currentDataPage + ", i-" + position);
							// position is the button slot captured for this listener; adding the
							// current page gives the index into cates.
							checkedPosition = position + currentDataPage * 5;
							checkedCate = cates.get(position + currentDataPage * 5);
							cate_id=checkedCate.getCate_id();
							head_view.getTv_center().setText("优惠-"+checkedCate.getCate_name());
							// cate_id is set before the reload, so the new task sends the new
							// filter.
							refreshOverData();
							composer_toggle_button_icon.setChecked(false);
							composerButtonsWrapper.setVisibility(View.GONE);
							MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
							// The buttons sit in a RelativeLayout rather than a RadioGroup, so the
							// other buttons are not unchecked automatically and are cleared here.
							for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
								if(position != i){
									CorePreferences.DEBUG("################### unchecked positon: i-" + i);
									((RadioButton)composerButtonsWrapper.getChildAt(i)).setChecked(false);
								}
							}
						}
					});
				}else{
					CorePreferences.DEBUG("################### unused positon: " + i);
					rb.setTag("unused");
					rb.setVisibility(View.GONE);
					rb.setEnabled(false);
				}
			}
	    }
}
