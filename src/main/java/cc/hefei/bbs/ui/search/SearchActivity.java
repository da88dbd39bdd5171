/*
 * Presents a search entry screen where a spinner chooses whether keyword searches target threads
 * or shops, and tapping the read-only input opens SearchKeyInputActivity carrying that target. Two
 * grids list hot categories and hot districts, and a tap on either opens ShopListFilterActivity
 * filtered by the tapped item. Grid data comes from the static lists on LifeBaseInfo when the
 * category list is non-empty, otherwise from GetLifeBaseinfoTask, whose failure dialog lets the
 * user retry. preparedCreate sets the layout that every findViewById call in initView reads.
 */
package cc.hefei.bbs.ui.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.hefei.bbs.adapter.life.HotCategoryAdapter;
import cc.hefei.bbs.adapter.life.HotDistrictAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Category;
import cc.hefei.bbs.model.District;
import cc.hefei.bbs.model.LifeBaseInfo;
import cc.hefei.bbs.task.life.GetLifeBaseinfoTask;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.ShopListFilterActivity;
import cc.hefei.bbs.view.MyGridView;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.inter.DialogOnPositiveListener;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.HeadNavigateView;

public class SearchActivity extends BaseSwipeBackCommonActivity{

	private HeadNavigateView head_view;
	private EditText search_input;
	private Spinner search_type_Spinner;
	private String[] searchTypeVal;
	/**
	 * Defaults to "thread" until the spinner reports a selection, and is passed to
	 * SearchKeyInputActivity, where it picks both the result screen and the history list.
	 */
	String searchTargetType = "thread";
	/**
	 * Holds the searchtypeval entry at the selected spinner position.
	 */
	String searchType;
	private ArrayAdapter<String> searchTypeAdapter;
	
	private MyGridView hot_cats;
	private MyGridView hot_dists;
	
	private HotCategoryAdapter catsAdapter;
	private HotDistrictAdapter distsAdapter;
	
	private BBSApplication bbsApp;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		bbsApp = (BBSApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		search_input = (EditText) findViewById(R.id.search_input);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_type_Spinner = (Spinner)findViewById(R.id.search_type);
		searchTypeVal = getResources().getStringArray(R.array.searchtypeval);
		searchTypeAdapter = new SearchSpinnerAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.searchtype));
		searchTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);      
		search_type_Spinner.setAdapter(searchTypeAdapter);
		search_type_Spinner.setPrompt("选择搜索类型");
		search_type_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// searchTypeVal is indexed by the position in the searchtype array, so
				// searchtypeval needs at least as many entries. Only position 1 selects shops:
				// position 0 gives "thread", 1 gives "shop", 2 gives "thread".
				searchType = searchTypeVal[position];
				if (position == 1) {
					searchTargetType = "shop";
				} else {
					searchTargetType = "thread";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		
		// With no focus and no input type the field never raises a keyboard here, so a tap only
		// opens the dedicated input screen with the current target.
		search_input.setFocusable(false);
		search_input.setInputType(InputType.TYPE_NULL);
		search_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, SearchKeyInputActivity.class);
				intent.putExtra("searchTargetType", searchTargetType);
				startActivity(intent);
				search_input.clearFocus();
			}
		});

		
		//热门分类
		hot_cats = (MyGridView) findViewById(R.id.hot_cats);
		catsAdapter = new HotCategoryAdapter(this);
		hot_cats.setAdapter(catsAdapter);
		hot_cats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category cate = catsAdapter.getItem(position);
				
				Intent intent = new Intent(SearchActivity.this, ShopListFilterActivity.class);
				intent.putExtra("target_category", cate);
				// These are the same extras that SearchKeyInputActivity.doSearch sends for a shop
				// keyword search, with a category in place of keywords.
				intent.putExtra("search_type", 1);
				intent.putExtra("toHidePreferential", true);
				
				startActivity(intent);
			}
		});
		
		//热门区域
		hot_dists = (MyGridView) findViewById(R.id.hot_dists);
		distsAdapter = new HotDistrictAdapter(this);
		hot_dists.setAdapter(distsAdapter);
		hot_dists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				District dist = distsAdapter.getItem(position);
				
				Intent intent = new Intent(SearchActivity.this, ShopListFilterActivity.class);
				intent.putExtra("target_district", dist);
				intent.putExtra("search_type", 1);
				intent.putExtra("toHidePreferential", true);
				
				startActivity(intent);
			}
		});
		
		// Only the category list is tested. The district list is passed to addAll without a check
		// of its own.
		if(LifeBaseInfo.hot_categories_staitc != null && LifeBaseInfo.hot_categories_staitc.size() > 0){
			//有缓存
			catsAdapter.addAll(LifeBaseInfo.hot_categories_staitc);
			catsAdapter.notifyDataSetChanged();
			distsAdapter.addAll(LifeBaseInfo.hot_districts_static);
			distsAdapter.notifyDataSetChanged();
		}else{
			loadBaseInfo();
		}
	}
	
	@Override
	protected void initData() {
		
	}
	
	private void loadBaseInfo(){
		GetLifeBaseinfoTask getLifeBaseinfoTask = new GetLifeBaseinfoTask(this,0);
		getLifeBaseinfoTask.setOnFinishListener(new GetLifeBaseinfoTask.LifeBaseinfoLoadOnFinish() {
			
			@Override
			public void onSuccess(LifeBaseInfo info) {
				// Results are appended to the adapters, which initView created empty.
				catsAdapter.addAll(info.getHot_categories());
				catsAdapter.notifyDataSetChanged();
				distsAdapter.addAll(info.getHot_districts());
				distsAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail() {
				ActivityUtil.showConfrimDialog(SearchActivity.this, R.string.category_district_load_error, new DialogOnPositiveListener() {
					
					@Override
					public void onPositive(DialogInterface dialog) {
						// Each retry builds and runs a new task, and a failed retry shows the
						// dialog again, so the user can retry any number of times.
						loadBaseInfo();
					}
				});
			}
		});
		getLifeBaseinfoTask.execute();
	}
	
	
	/**
	 * Only the closed spinner view is overridden, drawing the entry from the given array in black
	 * 14sp text. Drop-down rows use the layout set by setDropDownViewResource.
	 */
	private class SearchSpinnerAdapter<T> extends ArrayAdapter<String> 
	{  
		String[] items = new String[] {};  
		Context context;
		public SearchSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {  
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
		} 
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			// A recycled convertView is reused, and only its text and style are reset.
			if (convertView == null) 
			{  
				LayoutInflater inflater = LayoutInflater.from(context);  
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);  
			}  
		      
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);  
			tv.setText(items[position]);  
			tv.setTextColor(Color.BLACK);  
			tv.setTextSize(14f);
			return convertView;  
		}  
	} 
}
