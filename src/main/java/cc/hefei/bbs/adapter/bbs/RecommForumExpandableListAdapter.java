/*
 * Adapts two parallel lists for an ExpandableListView. groups.get(i) is a forum name and
 * children.get(i) holds that forum's tag names, so children needs an entry for every group index,
 * or getChildrenCount and getChild throw. Both lists are kept by reference rather than copied, so
 * the caller's later changes show after the adapter is notified. Group and child rows both use the
 * platform's one-line expandable item layout, and their text goes through Html.fromHtml.
 */
package cc.hefei.bbs.adapter.bbs;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Forum picker of the composer: forum names as groups, each forum's tag names as its children.
 * Both may carry HTML.
 */
public class RecommForumExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<String> groups;
	private List<List<String>> children;

	public RecommForumExpandableListAdapter(Context context, List<String> groups,
			List<List<String>> children) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds is false, so rows cannot be tracked by id across
	 * data changes.
	 */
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
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// params without adding it yet.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1,
					parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(Html
				.fromHtml(groups.get(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Padding is doubled only when a row is first inflated, so a recycled child row keeps
			// its indent without being doubled again. For example, a left padding of 8 px becomes
			// 16 px.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1,
					parent, false);
			// tags sit one indent deeper than their forum
			convertView.setPadding(convertView.getPaddingLeft() * 2,
					convertView.getPaddingTop(), convertView.getPaddingRight(),
					convertView.getPaddingBottom());
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(Html
				.fromHtml(children.get(groupPosition).get(childPosition)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every tag row is selectable, so taps on children reach the list's child-click handling.
		return true;
	}

}
