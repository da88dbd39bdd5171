/*
 * Shows a picker for either shop categories (type 1) or districts (type 2) as an expandable list
 * where only one group stays open at a time. loadBaseInfo fetches the data in the background and
 * fills the static parent lists, the groups/child arrays and ListViewAdapter's static sub-item
 * name table, then hands tree nodes to the adapter. Group clicks and expand/collapse events write
 * the selected and collapsed positions into ListViewAdapter's static fields, and
 * allCateDistItemClick reads the selected position back to return or open a filtered shop list.
 */
package cc.hefei.bbs.ui.life.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import cc.hefei.bbs.model.Category;
import cc.hefei.bbs.model.District;
import cc.hefei.bbs.model.LifeBaseInfo;
import cc.hefei.bbs.task.life.GetLifeBaseinfoTask;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.view.HeadNavigateView;

import java.util.List;

/**
 * 
 * Title:全部分类展示的Activity
 */
public class AllCategoryActivity extends Activity{
	ListViewAdapter treeViewAdapter;
	ExpandableListView expandableListView;
	/**
	 * Filled only in onSuccess, with one group name per parent entry and one empty child per
	 * group.
	 */
	public String[] groups;
	public String[][] child; 
	/*分类或区域对象数据*/
	public static List<Category> cateParents;
	public static List<District> distParents;
	private HeadNavigateView head_view;
	private int category_district_type;//进入此页面是分类还是区域（1代表分类，2代表区域）
	private String app;//来源，附近商家时为"nearshop"

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_category_layout);
		app = getIntent().getStringExtra("app");
		// When the extra is absent, the default of 1 opens the screen in category mode.
		category_district_type = getIntent().getIntExtra("category_district_type",1);
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AllCategoryActivity.this.finish();
			}});
		if(category_district_type==1){
			head_view.getTv_center().setText("分类选择");
		}else{
			head_view.getTv_center().setText("区域选择");
		}
		// The group names are indented 18 dp; the static selection state
		// below must be reset after construction for each new screen.
		treeViewAdapter = new ListViewAdapter(AllCategoryActivity.this,18,app,category_district_type);
		ListViewAdapter.currSelectedGroupPosition	= -1;//默认初始化
		ListViewAdapter.currCollapseGroupPosition = -1;
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.ico_category));
		// Giving the indicator zero bounds means the drawable set above takes up no width beside
		// the group rows.
		expandableListView.setIndicatorBounds(0, 0);
		expandableListView.setAdapter(treeViewAdapter);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The position is stored first because the lookups below and allCateDistItemClick
				// both read it from this static field.
				ListViewAdapter.currSelectedGroupPosition	= groupPosition;//因为使用了手风琴效果，所以要改变position值
				// For example, if the category at position 3 has no sub-categories, the click
				// selects it directly and returns true, which consumes the event so the group
				// never expands. Otherwise false lets the list expand it. The type test comes
				// before the && so only the list for the current mode is read.
				boolean isParentCate = (category_district_type==1&&cateParents.get(ListViewAdapter.currSelectedGroupPosition).getC_subcats().size()==0);
				boolean isParentDis = (category_district_type==2&&distParents.get(ListViewAdapter.currSelectedGroupPosition).getD_subdists().size()==0);
				boolean isRightNow = isParentDis|isParentCate;//没有子项时直接选中该组
				if(isRightNow){
					allCateDistItemClick();
					return true;
				}else{
					return false;
				}
			}
		});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPosition) {
				ListViewAdapter.currSelectedGroupPosition	= groupPosition;
				treeViewAdapter.notifyDataSetChanged();
				// Each collapseGroup call fires onGroupCollapse, which updates
				// currCollapseGroupPosition and refreshes the adapter.
				for (int i = 0; i < groups.length; i++) {
	                // 展开被选的group  
	                if (groupPosition != i) {  
	                    // 如果被打开的不是被选的group  
	                    expandableListView.collapseGroup(i);//收缩其它的  
	                }  
	            }
			}});
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
			@Override
			public void onGroupCollapse(int groupPosition) {
				ListViewAdapter.currCollapseGroupPosition = groupPosition;
				treeViewAdapter.notifyDataSetChanged();
			}});
		loadBaseInfo();
	}
	private void loadBaseInfo(){
		GetLifeBaseinfoTask task = new GetLifeBaseinfoTask(this, 0);
		task.setOnFinishListener(new GetLifeBaseinfoTask.LifeBaseinfoLoadOnFinish() {
			
			@Override
			public void onSuccess(LifeBaseInfo data) {
				if(category_district_type==1){
					cateParents = data.getCategories();
					groups = new String[cateParents.size()];//获得父分类的个数
					// Each group gets exactly one empty child. The real sub-item names go into
					// menu_toolbar_name_array[group][index]. For example, if parent 2 has 3
					// sub-categories, row 2 of that table has length 3.
					child = new String[cateParents.size()][1];//每组先只放一个空的子项
					ListViewAdapter.menu_toolbar_name_array = new String[cateParents.size()][];
					for(int j=0;j<cateParents.size();j++){
						groups[j] = cateParents.get(j).getC_name();
						child[j][0] = "";//子分类清空
						List<Category> cateChilds = cateParents.get(j).getC_subcats();
						ListViewAdapter.menu_toolbar_name_array[j] = new String[cateChilds.size()];
						for(int k=0;k<cateChilds.size();k++){
							ListViewAdapter.menu_toolbar_name_array[j][k] =cateChilds.get(k).getC_name();//将子分类名称赋值给menu_toolbar_name_array
						}
					}
				}else{
					distParents = data.getDistricts();
					groups = new String[distParents.size()];//获得父区域的个数
					child = new String[distParents.size()][1];//每组先只放一个空的子项
					ListViewAdapter.menu_toolbar_name_array = new String[distParents.size()][];
					for(int j=0;j<distParents.size();j++){
						groups[j] = distParents.get(j).getD_name();
						child[j][0] = "";//子分类清空
						List<District> distChilds = distParents.get(j).getD_subdists();
						ListViewAdapter.menu_toolbar_name_array[j] = new String[distChilds.size()];
						for(int k=0;k<distChilds.size();k++){
							ListViewAdapter.menu_toolbar_name_array[j][k] =distChilds.get(k).getD_name();//将子区域名称赋值给menu_toolbar_name_array
						}
					}
				}
				// Builds one TreeNode per group from groups/child, appends them to the list
				// returned by the adapter, and passes that list back before refreshing.
				List<ListViewAdapter.TreeNode> treeNode = treeViewAdapter.GetTreeNode();  
		        for (int j = 0; j < groups.length; j++)   
		        {  
		            ListViewAdapter.TreeNode node = new ListViewAdapter.TreeNode();  
		            node.parent = groups[j];  
		              
		            for (int i = 0; i < child[j].length; i++)   
		            {  
		                node.childs.add(child[j][i]);  
		            }  
		            treeNode.add(node);  
		        }  
		        treeViewAdapter.UpdateTreeNode(treeNode);  
		        treeViewAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail() {
			}
		});
		task.execute();
	}
	/**
	 * Measures with an AT_MOST spec of the largest size a MeasureSpec can hold, so the grid
	 * reports the height of all its rows instead of scrolling internally. The shift by 2 keeps the
	 * size out of the two high bits that MeasureSpec uses for the mode.
	 */
	class MyGridView extends GridView{
		public MyGridView(Context context, AttributeSet attrs){  
	        super(context, attrs);  
	     }  
		  
		  @Override
		  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){  
		      
		      int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,   
		            MeasureSpec.AT_MOST);  
		      super.onMeasure(widthMeasureSpec, expandSpec);  
		  }  
	}
	/**
	 * Picks the parent at the stored group position. With app "nearshop" it returns the id and
	 * name with search_type 2, using result code 2 for a category or 3 for a district, and
	 * finishes. With no app it starts ShopListFilterActivity with the whole object and search_type
	 * 1, and this screen stays open. Any other app value does nothing.
	 */
	public void allCateDistItemClick(){
		if(category_district_type==1){
			Category cate = cateParents.get(ListViewAdapter.currSelectedGroupPosition);
			if(app!=null){
				if(app.equals("nearshop")){
					Intent intent = new Intent(this,ShopListFilterActivity.class);
					intent.putExtra("c_id", cate.getC_id());
					intent.putExtra("c_name", cate.getC_name());
					intent.putExtra("search_type", 2);
					setResult(2, intent);
					AllCategoryActivity.this.finish();
				}
			}else{
				Intent intent = new Intent(this,ShopListFilterActivity.class);
				intent.putExtra("target_category",cate);
				intent.putExtra("search_type", 1);
				startActivity(intent);
			}
		}else{
			District dist = distParents.get(ListViewAdapter.currSelectedGroupPosition);
			if(app!=null){
				if(app.equals("nearshop")){
					Intent intent = new Intent(this,ShopListFilterActivity.class);
					intent.putExtra("d_id", dist.getD_id());
					intent.putExtra("d_name", dist.getD_name());
					intent.putExtra("search_type", 2);
					setResult(3, intent);
					AllCategoryActivity.this.finish();
				}
			}else{
				Intent intent = new Intent(this,ShopListFilterActivity.class);
				intent.putExtra("target_district",dist);
				intent.putExtra("search_type", 1);
				startActivity(intent);
			}
		}
	}
}
