package cc.hefei.bbs.ui.life.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.model.Category;
import cc.hefei.bbs.model.District;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.view.UnableScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Category or district tree of AllCategoryActivity. Each group has one child row, a grid of the
 * group's sub-items (names in menu_toolbar_name_array); tapping a cell picks that sub-item the
 * way AllCategoryActivity picks a whole group.
 */
public class ListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Cells per row of the sub-item grid.
	 */
	private static final int GRID_COLUMNS = 3;

	/** Group last expanded or tapped; -1 for none. */
	public static int currSelectedGroupPosition = -1;
	/** Group last collapsed; -1 for none. */
	public static int currCollapseGroupPosition = -1;
	/** Sub-item names per group. */
	public static String[][] menu_toolbar_name_array;

	/**
	 * The static fields above belong to the class, not an instance. Every adapter shares them, and
	 * they outlive the activity.
	 */
	public static class TreeNode {
		public String parent;
		public List<String> childs = new ArrayList<String>();
	}

	private Activity activity;
	private LayoutInflater inflater;
	private int paddingLeft;
	private String app;
	private int category_district_type;
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	/**
	 * @param paddingLeftDp left indent of the group names, in dp
	 * @param app "nearshop" returns the pick to the caller; null opens the shop list
	 * @param category_district_type 1 for categories, 2 for districts
	 */
	public ListViewAdapter(Context context, int paddingLeftDp, String app,
			int category_district_type) {
		this.activity = (Activity) context;
		this.inflater = LayoutInflater.from(context);
		// dp to pixels; e.g. 20 dp at density 2.0 is 40 px.
		this.paddingLeft = (int) (paddingLeftDp * context.getResources().getDisplayMetrics().density);
		this.app = app;
		this.category_district_type = category_district_type;
	}

	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	public void UpdateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group needs exactly one entry in childs. getChildView shows the whole grid for any
		// child, so extra entries repeat it.
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Padding is applied only when the row is first inflated; reused rows already have it.
			convertView = inflater.inflate(R.layout.item_allforum, null);
			convertView.setPadding(paddingLeft, convertView.getPaddingTop(),
					convertView.getPaddingRight(), convertView.getPaddingBottom());
		}
		((TextView) convertView.findViewById(R.id.forum_name)).setText(treeNodes
				.get(groupPosition).parent);
		((ImageView) convertView.findViewById(R.id.indicator_expand))
				.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A new grid on every call, with convertView not used. menu_toolbar_name_array must have
		// an entry for every group position.
		UnableScrollGridView grid = new UnableScrollGridView(activity);
		grid.setNumColumns(GRID_COLUMNS);
		grid.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_text_cell,
				menu_toolbar_name_array[groupPosition]));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the cell's index in the grid; groupPosition is fixed when the grid
				// is built.
				subItemClick(groupPosition, position);
			}
		});
		return grid;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Picks sub-item k of group g: with app "nearshop" it returns the id and name (result 2 for a
	 * category, 3 for a district) and finishes; with no app it opens the shop list filtered by it.
	 */
	private void subItemClick(int g, int k) {
		Intent intent = new Intent(activity, ShopListFilterActivity.class);
		if (category_district_type == 1) {
			// k indexes both the names in menu_toolbar_name_array[g] and these subcats, so the two
			// must be in the same order.
			Category cate = AllCategoryActivity.cateParents.get(g).getC_subcats().get(k);
			if (app == null) {
				intent.putExtra("target_category", cate);
			} else if (app.equals("nearshop")) {
				intent.putExtra("c_id", cate.getC_id());
				intent.putExtra("c_name", cate.getC_name());
			}
		} else {
			District dist = AllCategoryActivity.distParents.get(g).getD_subdists().get(k);
			if (app == null) {
				intent.putExtra("target_district", dist);
			} else if (app.equals("nearshop")) {
				intent.putExtra("d_id", dist.getD_id());
				intent.putExtra("d_name", dist.getD_name());
			}
		}
		// With any app other than null or "nearshop", the click does nothing.
		if (app == null) {
			intent.putExtra("search_type", 1);
			activity.startActivity(intent);
		} else if (app.equals("nearshop")) {
			intent.putExtra("search_type", 2);
			activity.setResult(category_district_type == 1 ? 2 : 3, intent);
			activity.finish();
		}
	}

}
