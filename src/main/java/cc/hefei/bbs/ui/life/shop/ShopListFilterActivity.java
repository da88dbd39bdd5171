/*
 * Shows a paged, pull-to-refresh list of shops filtered by a district or nearby range, a category,
 * a sort order and optional keywords. Filter values start from the launching Intent's extras. They
 * change through the range and sort popups and through results from AllCategoryActivity, and are
 * kept in fields that refreshData and getMoreData copy into a new GetShopList task on each load.
 * search_type decides which tab is shown and which shop API is called. initData loads base info
 * that fills the range and sort popups and starts the first load, while LocationTask refreshes the
 * cached device location and reloads the list when the second sort option or the relocation icon
 * asks for a position.
 */
package cc.hefei.bbs.ui.life.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cc.hefei.bbs.adapter.life.LocationAdapter;
import cc.hefei.bbs.adapter.life.Nearly_shopListAdapter;
import cc.hefei.bbs.adapter.life.SortAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Category;
import cc.hefei.bbs.model.District;
import cc.hefei.bbs.model.LifeBaseInfo;
import cc.hefei.bbs.model.OrderBy;
import cc.hefei.bbs.model.Shop;
import cc.hefei.bbs.task.life.GetLifeBaseinfoTask;
import cc.hefei.bbs.task.life.GetLifeBaseinfoTask.LifeBaseinfoLoadOnFinish;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.event.CampaignActivity;
import cc.hefei.bbs.util.DialogUtil;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.AbstractCallBack;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.util.lbs.MyLocation;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * preparedCreate must run before initView, which looks up views inside the popup layouts inflated
 * there; initView must run before initData, which sets the adapter on the list view found in
 * initView.
 */
public class ShopListFilterActivity extends BaseSwipeBackCommonActivity {

    /**
     * Current filter state. geo_id is the location value sent to the API: a range pick sets it to
     * that range id, a district pick to the district id, so the most recent pick of either kind
     * wins. orderbyId stays null until a sort item is picked.
     */
    private String d_id, c_name, d_name, cateId, orderbyId, rangId, geo_id,
            keywords;
    /**
     * touming_img is shown while the range or sort popup is open and hidden when they close; each
     * indicator_* view gets bg_tab_selected while its tab is active and bg_transparent otherwise.
     */
    private ImageView touming_img, indicator_district,
            indicator_classify, indicator_location, ic_location,
            indicator_sort_shoplist, ic_sort, relocation;
    private View sortLayout, locationLayout, classifyLayout, ic_classify_layout,
            ic_location_layout, ic_sort_layout, search_bar;
    private View ic_district_layout;
    private GridView locationView;
    private ListView sortView;
    /**
     * Holds the most recent page returned by GetShopList; it is assigned on the task's background
     * thread.
     */
    private ArrayList<Shop> shopList;
    private Nearly_shopListAdapter adapter_shop;
    /**
     * Sent as the "app" extra to AllCategoryActivity and passed to the shop adapter.
     */
    private String app = "nearshop";
    private Category target_category;
    private PopupWindow locationpup, classifypup, sortpup;
    private SortAdapter sortAdapter;
    private LocationAdapter locationAdapter;
    private PullToRefreshListView listview; // 下拉刷新
    private ListFooterView footerView_shop;
    /**
     * One RefreshInfo is shared by every GetShopList task; refreshData and getMoreData set its
     * refresh flag, and the task reads its page.
     */
    private RefreshInfo refreshInfo_shop;
    private HeadNavigateView head_view;
    private BBSApplication hfbbs;
    /**
     * 1 shows the district tab, any other value the range tab; 2 (the default extra) loads through
     * getNearlyShopList, any other value through getShopList with keywords.
     */
    private int search_type;
    private TextView curr_location, txt_district, txt_classify, txt_location,
            txt_sort;
    private District target_district;
    private EditText et_keywords;
    private MyLocation myLocation;
    /**
     * Index in sortAdapter of the last picked sort option; the GPS dialog callback checks it
     * against 1.
     */
    private int orderbyPosition;
    /**
     * Null until loadBaseInfo succeeds.
     */
    private LifeBaseInfo lifeBaseInfo;
    private boolean toHidePreferential;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shop_list_filter_layout);
        hfbbs = (BBSApplication) mApplication;
        myLocation = new MyLocation(this);
        ic_location = (ImageView) findViewById(R.id.ic_location);
        ic_sort = (ImageView) findViewById(R.id.ic_sort_shoplist);
        indicator_location = (ImageView) findViewById(R.id.indicator_location);
        indicator_district = (ImageView) findViewById(R.id.indicator_district);
        indicator_classify = (ImageView) findViewById(R.id.indicator_classify);
        indicator_sort_shoplist = (ImageView) findViewById(R.id.indicator_sort_shoplist);
        // Defaults to 2, the nearby-range mode, when the extra is absent.
        search_type = getIntent().getIntExtra("search_type", 2);
        toHidePreferential = getIntent().getBooleanExtra("toHidePreferential", false);
        d_id = getIntent().getStringExtra("d_id");
        cateId = getIntent().getStringExtra("c_id");
        // A category or district object passed here replaces the c_id or d_id extras read above
        // once initView runs.
        target_category = (Category) getIntent().getSerializableExtra(
                "target_category");
        target_district = (District) getIntent().getSerializableExtra(
                "target_district");
        keywords = getIntent().getStringExtra("keywords");
        // The popup layouts are inflated here, before initView, so their inner grid and list can
        // be looked up there.
        locationLayout = View.inflate(this,
                R.layout.choose_location_popview_layout, null);
        classifyLayout = View.inflate(this, R.layout.classify_popview_layout,
                null);
        sortLayout = View.inflate(this, R.layout.choose_sort_popview_layout,
                null);
        locationpup = new PopupWindow(locationLayout, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        locationpup.setBackgroundDrawable(new BitmapDrawable()); // 设置空背景，为了点击空白处让popupwindow消失
        locationpup.setAnimationStyle(R.style.AnimationFade);// 设置动画
        locationpup.setOutsideTouchable(true); // 设置点击空白处popupwindow消失
        // Focusable so the popup takes key input, including the back key handled below.
        locationpup.setFocusable(true);

        // Hides the overlay image together with the popup on back; returning false lets the key
        // event continue to other handlers.
        locationLayout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && locationpup != null) {
                    locationpup.dismiss();
                    touming_img.setVisibility(View.GONE);
                }
                return false;
            }
        });

        classifypup = new PopupWindow(classifyLayout, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        classifypup.setBackgroundDrawable(new BitmapDrawable()); // 设置空背景，为了点击空白处让popupwindow消失
        classifypup.setAnimationStyle(R.style.AnimationFade);// 设置动画
        classifypup.setOutsideTouchable(true); // 设置点击空白处popupwindow消失
        classifypup.setFocusable(true);

        classifyLayout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && classifypup != null) {
                    classifypup.dismiss();
                }
                return false;
            }
        });

        // The width is a placeholder; the sort tab click resizes it to the tab's width before each
        // show.
        sortpup = new PopupWindow(sortLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sortpup.setBackgroundDrawable(new BitmapDrawable()); // 设置空背景，为了点击空白处让popupwindow消失
        sortpup.setAnimationStyle(R.style.AnimationFade);// 设置动画
        sortpup.setOutsideTouchable(true); // 设置点击空白处popupwindow消失
        sortpup.setFocusable(true);
        sortLayout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && sortpup != null) {
                    sortpup.dismiss();
                    touming_img.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Runs on every way the sort popup closes (outside tap, back key, item pick) and puts the
        // sort tab back to its idle look; the range popup gets a matching listener in initData.
        sortpup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                txt_sort.setTextColor(Color.BLACK);
                ic_sort.setBackgroundResource(R.drawable.arrow_choose_down);
                indicator_sort_shoplist
                        .setBackgroundResource(R.drawable.bg_transparent);
                touming_img.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initView() {
        touming_img = (ImageView) findViewById(R.id.touming_img);
        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        // Sets the title and the right button label of the shared header view.
        head_view.getTv_center().setText("商家");
        head_view.getBtn_right().setText("优惠");
        head_view.getBtn_left().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens CampaignActivity with FLAG_ACTIVITY_CLEAR_TOP and then finishes this screen, so
        // back does not return here.
        head_view.getBtn_right().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(thisInstance, CampaignActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the header.
        if (toHidePreferential) {
            head_view.getBtn_right().setVisibility(View.INVISIBLE);
        } else {
            head_view.getBtn_right().setVisibility(View.VISIBLE);
        }

        // The search bar appears only for non-blank keywords, for example "  " hides it. The field
        // is display-only (not focusable, TYPE_NULL), and tapping it finishes this screen instead
        // of editing.
        if (keywords != null && !"".equals(keywords.trim())) {
            search_bar = findViewById(R.id.search_bar);
            search_bar.setVisibility(View.VISIBLE);
            et_keywords = (EditText) findViewById(R.id.keywords);
            et_keywords.setFocusable(false);
            et_keywords.setInputType(InputType.TYPE_NULL);
            et_keywords.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    et_keywords.clearFocus();
                    finish();
                }
            });
            et_keywords.setHint(R.string.index_search_bar_hint);
            et_keywords.setText(keywords);
        }

        txt_district = (TextView) findViewById(R.id.txt_district);
        txt_location = (TextView) findViewById(R.id.txt_location);
        txt_classify = (TextView) findViewById(R.id.txt_classify);
        // Values from passed objects win over the plain id extras and also fill the tab labels.
        if (target_category != null) {
            cateId = target_category.getC_id();
            c_name = target_category.getC_name();
            txt_classify.setText(c_name);
        }
        if (target_district != null) {
            d_id = target_district.getD_id();
            d_name = target_district.getD_name();
            txt_district.setText(d_name);
        }
        txt_sort = (TextView) findViewById(R.id.txt_sort_shoplist);
        footerView_shop = new ListFooterView(this);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // These views live in the popup layouts, so they are found through those layouts rather
        // than through the activity.
        locationView = (GridView) locationLayout.findViewById(R.id.location_view);
        locationAdapter = new LocationAdapter(this);
        locationView.setAdapter(locationAdapter);
        sortView = (ListView) sortLayout.findViewById(R.id.sort_view);
        sortAdapter = new SortAdapter(this);
        sortView.setAdapter(sortAdapter);

        ic_district_layout = findViewById(R.id.ic_district_layout);
        ic_location_layout = findViewById(R.id.ic_location_layout);
        if (search_type == 1) {
            ic_district_layout.setVisibility(View.VISIBLE);
            ic_location_layout.setVisibility(View.GONE);
        } else {
            ic_district_layout.setVisibility(View.GONE);
            ic_location_layout.setVisibility(View.VISIBLE);
        }

        ic_classify_layout = findViewById(R.id.ic_classify_layout);

        ic_sort_layout = findViewById(R.id.ic_sort_layout_shop_list);
        // Opens the picker with category_district_type 2 under request code 3; onActivityResult
        // applies the pick. The tab is highlighted here and reset by initToolbar in onResume when
        // this screen returns.
        ic_district_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopListFilterActivity.this,
                        AllCategoryActivity.class);
                intent.putExtra("category_district_type", 2);
                intent.putExtra("app", app);
                startActivityForResult(intent, 3);
                classifypup.dismiss();
                locationpup.dismiss();
                sortpup.dismiss();
                txt_district.setTextColor(getResources().getColor(R.color.blue));
                indicator_district.setBackgroundResource(R.drawable.bg_tab_selected);
            }
        });

        // Opens the range grid under the tab and dims the list with the overlay; the dismiss
        // listener set in initData undoes the highlight and the overlay.
        ic_location_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                locationpup.showAsDropDown(view);
                txt_location.setTextColor(getResources().getColor(R.color.blue));
                ic_location.setBackgroundResource(R.drawable.arrow_choose_up);
                indicator_location
                        .setBackgroundResource(R.drawable.bg_tab_selected);
                touming_img.setVisibility(View.VISIBLE);
            }
        });
        
        ic_sort_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tab has been laid out by the time it is clicked, so getWidth gives its real
                // width and the dropdown lines up with it.
                sortpup.setWidth(ic_sort_layout.getWidth());
                sortpup.showAsDropDown(view);
                txt_sort.setTextColor(getResources().getColor(R.color.blue));
                ic_sort.setBackgroundResource(R.drawable.arrow_choose_up);
                indicator_sort_shoplist
                        .setBackgroundResource(R.drawable.bg_tab_selected);
                touming_img.setVisibility(View.VISIBLE);
            }
        });
        
        // Category picks come from AllCategoryActivity under request code 2; the other popups are
        // closed first so only one filter is active.
        ic_classify_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopListFilterActivity.this,
                        AllCategoryActivity.class);
                intent.putExtra("app", app);
                startActivityForResult(intent, 2);
                txt_classify.setTextColor(getResources().getColor(R.color.blue));
                indicator_classify
                        .setBackgroundResource(R.drawable.bg_tab_selected);
                locationpup.dismiss();
                sortpup.dismiss();
            }
        });
        
        // A range pick writes the same id to rangId and geo_id, replacing any district id in
        // geo_id, and reloads from the first page.
        locationView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long itemId) {
                txt_location.setText(locationAdapter.getItem(position).getR_name());
                rangId = locationAdapter.getItem(position).getR_id();
                CorePreferences.DEBUG("********************rangId***************"+rangId);
                geo_id = rangId;
                refreshData();
                locationpup.dismiss();
            }
        });
        
        // Picking index 0 or 2 reloads at once. Picking index 1 calls doLocation instead, and the
        // reload then comes from refreshHandler after a location fix, or from the GPS dialog
        // callback when location services are off.
        sortView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long itemId) {
                txt_sort.setText(sortAdapter.getItem(position).getO_name());
                orderbyId = sortAdapter.getItem(position).getO_id();
                orderbyPosition = position;
                CorePreferences.DEBUG("********************orderbyId***************"+orderbyId);
                // the second sort option needs a current location
                if(position !=1){
                	refreshData();                	
                }else{
                	doLocation();
                }
                sortpup.dismiss();
            }
        });

        // Shows the address cached on the application object, or the no_address text when none is
        // cached.
        curr_location = (TextView) findViewById(R.id.curr_location);
        if(hfbbs.getAddress()!=null){
            curr_location.setText(getResources().getString(
                    R.string.curr_location, hfbbs.getAddress()));
        }else{
            curr_location.setText(getResources().getString(
                    R.string.curr_location, getResources().getString(R.string.no_address)));
        } 
        relocation = (ImageView) findViewById(R.id.relocation);
        // Starts a fresh location request; LocationTask disables this icon until it finishes.
        relocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	doLocation();
            }
        });
    }

    @Override
    protected void initData() {
        // With search_type 2, geo_id starts as "1" before any range is picked. Otherwise it takes
        // the passed district's id, and stays null when no district object was passed, even if a
        // d_id extra was.
        if (search_type == 2) {
            rangId = "1";
            geo_id = "1";
        } else {
            if (target_district != null) {
                geo_id = target_district.getD_id();
            }
        }

        refreshInfo_shop = new RefreshInfo();
        adapter_shop = new Nearly_shopListAdapter(this, app, -1);
        listview.setAdapter(adapter_shop);
        // A header pull reloads the first page with the current filters; a footer pull appends the
        // next page with the same filters.
        listview.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
                getMoreData();
            }
        });
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Without a network the detail screen is not opened and only a toast is shown. The
                // tapped shop's fields are passed as extras, with the average price prefixed by ￥.
                if (DeviceUtil.isNetConnect(ShopListFilterActivity.this)) {
                    Intent intent = new Intent(ShopListFilterActivity.this,
                            ShopDetailActivity.class);
                    intent.putExtra("is_vip",
                            adapter_shop.getItem(position).getS_isunion());
                    intent.putExtra("is_vip_member",
                            adapter_shop.getItem(position).getU_ismember());
                    intent.putExtra("s_id",
                            adapter_shop.getItem(position).getS_id());
                    intent.putExtra("s_category", adapter_shop.getItem(position)
                            .getS_category());
                    intent.putExtra("s_aveprice", "￥" + adapter_shop.getItem(position)
                            .getS_aveprice());
                    intent.putExtra("s_name", adapter_shop.getItem(position)
                            .getS_name());
                    startActivity(intent);
                } else {
                    showToast(R.string.neterror_data_loading_error);
                }
            }
        });
        
        // Resets the range tab and hides the overlay however the range popup closes.
        locationpup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				txt_location.setTextColor(Color.BLACK);
				ic_location.setBackgroundResource(R.drawable.arrow_choose_down);
				indicator_location.setBackgroundResource(R.drawable.bg_transparent);
				touming_img.setVisibility(View.GONE);
			}
		});

		// Both calls start asynchronous tasks, so the first list load does not wait for the range
		// and sort options to arrive.
		loadBaseInfo();
		refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only when the result code equals the request code, so a cancelled
        // picker, whose data may be null, leaves the filters unchanged.
        if (requestCode == 1 && resultCode == 1) {
            refreshData();
        }
        // The category pick replaces cateId and the tab label, then reloads the list.
        if (requestCode == 2 && resultCode == 2) {
            cateId = data.getStringExtra("c_id");
            c_name = data.getStringExtra("c_name");
            txt_classify.setText(c_name);
            refreshData();
            adapter_shop.notifyDataSetChanged();
        }
        // The district pick also becomes geo_id, replacing any earlier range id, before the
        // reload.
        if (requestCode == 3 && resultCode == 3) {
            d_id = data.getStringExtra("d_id");
            d_name = data.getStringExtra("d_name");
            txt_district.setText(d_name);
            geo_id = d_id;
            refreshData();
            adapter_shop.notifyDataSetChanged();
        }
    }

    /**
     * Copies the filter values at construction, so later field changes made while a load is
     * running do not alter that request.
     */
    private class GetShopList extends BaseListAsyncTask<Shop> {
        private String keywords, geo_Id, orderbyId, cateId;
        private int search_type;

        public GetShopList(Context context, PullToRefreshListView listView,
                ListFooterView footerView, RefreshInfo listRefresh,
                BaseListAdapter adapter, int search_type, String keywords,
                String geo_Id, String orderbyId, String cateId) {
            super(context, listView, listRefresh, adapter);
            this.search_type = search_type;
            this.keywords = keywords;
            this.geo_Id = geo_Id;
            this.orderbyId = orderbyId;
            this.cateId = cateId;
        }

        /**
         * Runs off the UI thread. hfbbs.getLocation() only decides what is logged: in both
         * branches search_type 2 calls getNearlyShopList without keywords, and any other value
         * calls getShopList with keywords. Both calls use the page held by the shared RefreshInfo.
         */
        @Override
        public List<Shop> onDoInBackgroup() throws HtppApiException,
                NetworkUnavailableException, HttpParseException {
        	
                if (hfbbs.getLocation() != null) {
                	CorePreferences.DEBUG("Location success :"+hfbbs.getLocation().getLatitude()+","+hfbbs.getLocation().getLongitude());
                	if (search_type == 2) {
                        shopList = (ArrayList<Shop>) hfbbs.getApi()
                                .getNearlyShopList(null, geo_Id, orderbyId,
                                        cateId, listRefresh.page);
                    } else {
                        shopList = (ArrayList<Shop>) hfbbs
                                .getApi().getShopList(null, keywords, geo_Id,
                                orderbyId, cateId, listRefresh.page);
                    }
         			return shopList;
                } else {
                	CorePreferences.DEBUG("no location info");
                    if (search_type == 2) {
                        shopList = (ArrayList<Shop>) hfbbs.getApi()
                                .getNearlyShopList(null, geo_Id, orderbyId,
                                        cateId, listRefresh.page);
                    } else {
                        shopList = (ArrayList<Shop>) hfbbs.getApi()
                                .getShopList(null, keywords, geo_Id, orderbyId,
                                        cateId, listRefresh.page);
                    }
                    return shopList;
				}
        }

        /**
         * An empty, non-null result shows the no-result toast; this also happens when a footer
         * load returns an empty page. A null result shows nothing.
         */
        @Override
        protected void onAfterRefresh(List<Shop> shops) {
            super.onAfterRefresh(shops);
            if (shops != null && shops.size() == 0) {
                ShopListFilterActivity.this.showToast(R.string.no_keyword_result);
            }
        }

        /**
         * Shown instead of the list update when the base task reports no network.
         */
        @Override
        protected void onNetworkUnavailable() {
            ShopListFilterActivity.this.showToast(R.string.load_error);
        }
    }

    /**
     * Marks the shared RefreshInfo as a refresh, starts a task with the current filters and
     * scrolls the inner list back to its first row.
     */
    public void refreshData() {
        refreshInfo_shop.refresh = true;
        new GetShopList(this, listview, footerView_shop, refreshInfo_shop,
                adapter_shop, search_type, keywords, geo_id, orderbyId, cateId)
                .execute();
        listview.getActureListView().setSelection(0);
    }

    /**
     * Marks the load as a continuation, so the task uses the shared RefreshInfo's page while
     * keeping the filters in effect now.
     */
    public void getMoreData() {
        refreshInfo_shop.refresh = false;
        new GetShopList(this, listview, footerView_shop, refreshInfo_shop,
                adapter_shop, search_type, keywords, geo_id, orderbyId, cateId)
                .execute();
    }

    /**
     * Resets tab highlights each time the screen comes back. For example, after the category
     * picker returns, the classify tab that was turned blue on click goes back to black.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initToolbar();
    }
    
    /**
     * Puts every filter tab back to its idle look: down arrows, transparent indicators and black
     * labels.
     */
    private void initToolbar() {
        ic_location.setBackgroundResource(R.drawable.arrow_choose_down);
        ic_sort.setBackgroundResource(R.drawable.arrow_choose_down);
        indicator_location
                .setBackgroundResource(R.drawable.bg_transparent);
        indicator_classify
                .setBackgroundResource(R.drawable.bg_transparent);
        indicator_district
                .setBackgroundResource(R.drawable.bg_transparent);
        indicator_sort_shoplist
                .setBackgroundResource(R.drawable.bg_transparent);
        txt_sort.setTextColor(Color.BLACK);
        txt_classify.setTextColor(Color.BLACK);
        txt_district.setTextColor(Color.BLACK);
        txt_location.setTextColor(Color.BLACK);
    }
	
	
	
	/**
	 * Turns the cached coordinates into a city and street through getLocationAddress and shows
	 * them in curr_location.
	 */
	@Deprecated
    public class LocationParseTask extends CommonAsyncTask<Void> {

        private final int LOCAT_SUCC_ADDR_PARSE_FAIL = -1;
        private final int LOCAT_SUCC_ADDR_PARSE_SUCC = 1;
        private String locationCity;
        private String address;
        /**
         * Starts as the failure value and becomes the success value only when the response parses
         * with status "OK".
         */
        private int stauts = LOCAT_SUCC_ADDR_PARSE_FAIL;

        public LocationParseTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void onDoInBackgroup() {

            // Without a cached location no request is made, and the status stays at the failure
            // value.
            if (hfbbs.getLocation() != null) {
                try {
                    String result = hfbbs.getApi()
                            .getLocationAddress(hfbbs.getLocation()
                                    .getLatitude(), hfbbs.getLocation()
                                    .getLongitude());
                    // The response is read as JSON: status must be "OK", and city and street are
                    // taken from result.addressComponent. Any parse or request exception leaves
                    // the failure status.
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String jsonResult = json.getString("result");
                    if ("OK".equals(status)) {
                        JSONObject resultObject = new JSONObject(jsonResult);
                        locationCity = new JSONObject(
                                resultObject.getString("addressComponent"))
                                .getString("city");
                        address = new JSONObject(
                                resultObject.getString("addressComponent"))
                                .getString("street");

                        stauts = LOCAT_SUCC_ADDR_PARSE_SUCC;
                    } else {
                        stauts = LOCAT_SUCC_ADDR_PARSE_FAIL;
                    }

                } catch (Exception e) {
                    CorePreferences.ERROR(e);
                    stauts = LOCAT_SUCC_ADDR_PARSE_FAIL;
                }
            }

            // Runs even on failure, storing whatever city and address were set, which may be null.
            hfbbs.setAddressInfo(locationCity, address);

            return null;
        }

        @Override
        public void onAfterDoInBackgroup(Void result) {
            // When the located city differs from the app's configured city, the city is put in
            // front of the address; otherwise only the address is shown.
            if (stauts == LOCAT_SUCC_ADDR_PARSE_SUCC) {
                if (!hfbbs.getLocationCity().equals(
                        mApplication.getCityName())) {
                    curr_location.setText(context.getResources().getString(
                            R.string.curr_location,
                            hfbbs.getLocationCity() + hfbbs.getAddress()));
                } else {
                    curr_location.setText(context.getResources().getString(
                            R.string.curr_location, hfbbs.getAddress()));
                }
            } else {
                curr_location
                        .setText(context.getResources().getString(
                                R.string.curr_location,
                                context.getResources().getString(
                                        R.string.curr_location_get_error)));
            }

        }
    }

    /**
     * Gets a fresh device position, shows its address, stores it on the application object and
     * reloads the list when a position is found.
     */
    public class LocationTask extends CommonAsyncTask<Location> {
        private String locationCity;
        private String address;

        public LocationTask(Context context, int resid) {
            super(context, resid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the relocation icon keeps a second request from starting until
            // onAfterDoInBackgroup enables it again.
            relocation.setEnabled(false);
        }

        @Override
        public Location onDoInBackgroup() {
            return myLocation.getLocation(2,
                    true);
        }

        @Override
        public void onAfterDoInBackgroup(Location location) {
            // Address and city come from the Location extras under "addr" and "city"; a successful
            // fix triggers a reload through refreshHandler.
            if (location != null) {
                Bundle extras = location.getExtras();
                address = extras.getString("addr");
                locationCity = extras.getString("city");
                refreshHandler.sendEmptyMessage(0);
                curr_location.setText(context.getResources().getString(
                        R.string.curr_location, address));
            } else {
                curr_location.setText(context.getResources().getString(
                        R.string.curr_location,
                        context.getResources().getString(
                                R.string.text_location_error)));
            }
            // Stored even when null, so a failed attempt clears the cached location that
            // updateSortData and LocationParseTask read.
            hfbbs.setLocation(location);
            hfbbs.setAddressInfo(locationCity, address);
            relocation.setEnabled(true);
        }
    }

    /**
     * Created on the UI thread as a field, so any message it gets runs refreshData there.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refreshData();
        }
    };

    /**
     * Asks the user to turn on location services. The callback clears the cached location and,
     * when sort index 1 was picked, falls back to the label and id of index 0 before reloading.
     */
    private Handler openGPSHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DialogUtil.openGpsDialog(ShopListFilterActivity.this,
                    new AbstractCallBack() {
                        @Override
                        public void doCallBack() {
                           hfbbs.setLocation(null);
                             
                           // without a location, fall back to the first sort option
                           if(orderbyPosition == 1){
                               txt_sort.setText(sortAdapter.getItem(0).getO_name());
                               orderbyId = sortAdapter.getItem(0).getO_id();
                           }
                           refreshData(); 
                        }
                    });

        }
    };
    
    /**
     * Rebuilds the sort options from base info. Without a location and with more than two options,
     * index 1 is removed from a copy, so [A, B, C] becomes [A, C]. With a location, the full list
     * is restored. Without a location and two or fewer options, the adapter is left as it is.
     */
    private void updateSortData(){
        List<OrderBy> orderBys = new ArrayList<OrderBy>();
        if(lifeBaseInfo != null){
            orderBys.addAll(lifeBaseInfo.getOrderBys());
        }
        if(hfbbs.getLocation() == null && orderBys != null && orderBys.size()>2){
            sortAdapter.clear();
            orderBys.remove(1);
            sortAdapter.addAll(orderBys);
            sortAdapter.notifyDataSetChanged();  
        }else if(hfbbs.getLocation() != null){
            sortAdapter.clear();
            sortAdapter.addAll(lifeBaseInfo.getOrderBys());
            sortAdapter.notifyDataSetChanged(); 
        }
        
        
    }
    
    /**
     * On success the range grid and sort list are filled from the loaded info. On failure a toast
     * is shown and the screen closes, because the range and sort popups would have no options.
     */
    private void loadBaseInfo() {
        GetLifeBaseinfoTask getLifeBaseinfoTask = new GetLifeBaseinfoTask(this,0);
        getLifeBaseinfoTask
                .setOnFinishListener(new LifeBaseinfoLoadOnFinish() {

                    @Override
                    public void onSuccess(LifeBaseInfo info) {
                        lifeBaseInfo = info;
                        locationAdapter.addAll(info.getNearbyRanges());
                        locationAdapter.notifyDataSetChanged();
                        sortAdapter.addAll(lifeBaseInfo.getOrderBys());
                    }

                    @Override
                    public void onFail() {
                        showToast(R.string.neterror_data_loading_error);
                        finish();
                    }
                });
        getLifeBaseinfoTask.execute();
    }
    
	/**
	 * With location services off, the GPS dialog is shown through openGPSHandler; otherwise
	 * LocationTask runs with the text_locating string resource.
	 */
	private void doLocation(){
        if (!DeviceUtil.isOpenLoaction(this)) {
            openGPSHandler.sendEmptyMessage(0);
        } else {
            new LocationTask(this, R.string.text_locating).execute();
        }
    }

}
