/*
 * Expandable-list adapter whose groups are Forums and whose children are each forum's boards.
 * Group rows show an expand indicator for one chosen position. Child rows show a subscribe button.
 * The button's state is recomputed from `subs` on every bind. A tap edits the current user's
 * locally stored subscription list through BBSApplication, or opens LoginActivity when no user is
 * ready. After a tap, `subs` is replaced with the edited list and the adapter is refreshed, so the
 * next bind shows the new state.
 */
package cc.hefei.bbs.adapter.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribeBean;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.forum.AllForumActivity;
import cc.hefei.bbs.ui.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class AllForumAdapter extends BaseExpandableListAdapter {
	private BBSApplication hfbbs;
	private LayoutInflater inflater;
	private List<Forum> list;
	private Context context;
	/**
	 * -1 means no group is marked; the values are set from outside through setSelectedPosition and
	 * setCollapsePosition.
	 */
	private int expandPosition = -1;
	private int collapsePosition = -1;
	private List<SubscribeBean> subs;
	private boolean arrowVisible;

	public AllForumAdapter(Context context) {
		this.context = context;
		hfbbs = (BBSApplication) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
	}

	public AllForumAdapter(Context context, List<Forum> list,
			List<SubscribeBean> subs) {
		this.context = context;
		hfbbs = (BBSApplication) context.getApplicationContext();
		this.list = list;
		this.subs = subs;
		inflater = LayoutInflater.from(context);
	}

	public AllForumAdapter(Context context, List<Forum> list,
			List<SubscribeBean> subs, boolean arrowVisible) {
		this(context, list, subs);
		this.arrowVisible = arrowVisible;
	}
	
	public void setSelectedPosition(int selectedPosition){
		expandPosition = selectedPosition;
	}
	
	public void setCollapsePosition(int collapsePosition){
		this.collapsePosition = collapsePosition;
	}

	public void setSubs(List<SubscribeBean> subs) {
		this.subs = subs;
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups, so the list view asks for no group or child data.
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getBoards().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getBoards().get(childPosition);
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
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_allforum, null);
			groupHolder = new GroupHolder();
			groupHolder.forum_name = (TextView) convertView
					.findViewById(R.id.forum_name);
			groupHolder.indicator_expand = (ImageView) convertView
					.findViewById(R.id.indicator_expand);
			groupHolder.arrow = (ImageView) convertView
					.findViewById(R.id.arrow);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		Forum f = list.get(groupPosition);
		groupHolder.forum_name.setText(f.getName());
		// The indicator shows only for the selected group, and only while it is not also the
		// collapsed one. For example, with expandPosition=2 and collapsePosition=-1, group 2 shows
		// it; after setCollapsePosition(2) it is hidden.
		if (groupPosition == expandPosition && collapsePosition != expandPosition) {
			groupHolder.indicator_expand.setVisibility(View.VISIBLE);
		} else {
			groupHolder.indicator_expand.setVisibility(View.GONE);
		}
		if(groupPosition == collapsePosition) {
			groupHolder.indicator_expand.setVisibility(View.GONE);
		}
		// arrowVisible is fixed for the adapter's lifetime, so only VISIBLE is set here; otherwise
		// the layout's default visibility stays.
		if (arrowVisible) {
			groupHolder.arrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_forum, null);
			childHolder = new ChildHolder();
			childHolder.forum_name = (TextView) convertView
					.findViewById(R.id.forum_name);
			childHolder.btn_fav = (ImageView) convertView
					.findViewById(R.id.btn_fav);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		final Forum f = list.get(groupPosition).getBoards().get(childPosition);
		// `contains` matches by SubscribeBean.equals on a bean built from fid and type. The fav
		// flag is rewritten on every bind, so a recycled row never keeps a stale state.
		if (subs != null
				&& subs.contains(new SubscribeBean(f.getFid(), f.getType()))) {
			f.setIsfav(1);
		} else {
			f.setIsfav(0);
		}

		// The name may hold HTML markup or entities; fromHtml plus toString leaves plain text for
		// display.
		Spanned s = Html.fromHtml(f.getName());

		childHolder.forum_name.setText(s.toString());

		if (f.getIsfav() == 1) {
			childHolder.btn_fav.setImageResource(R.drawable.btn_subscribed);
		} else {
			childHolder.btn_fav.setImageResource(R.drawable.btn_subscribe);
		}

		childHolder.btn_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a ready user, login is started for a result with AllForumActivity's
				// request code, so the hosting activity must handle that result. A Context that is
				// not an Activity would fail the cast.
				if (!hfbbs.isReady()) {
					Intent intent = new Intent(context, LoginActivity.class);
					((Activity) context).startActivityForResult(intent,
							AllForumActivity.REQUEST_CODE_TO_SUBSCRIBE_LOGIN);
				} else {
					// The locally stored subscription list is read fresh for the current uid on
					// each tap rather than taken from `subs`.
					List<SubscribeBean> subsLocal = hfbbs
							.getUserSubscribeLocal(hfbbs.getCurrentUser().getUid());
					if (null != subsLocal && subsLocal.size() > 0) {
						if (f.getIsfav() == 1) {
							// Removal relies on equals matching the stored three-argument bean
							// against this two-argument one.
							subsLocal.remove(new SubscribeBean(f.getFid(), f
									.getType()));
							showToast(R.string.subscribe_cancel_success);
							f.setIsfav(0);
							hfbbs.setUserSubscribeLocalInfo(hfbbs.getCurrentUser()
									.getUid(), subsLocal);
						} else {
							SubscribeBean sub = new SubscribeBean(f.getFid(),
									f.getType(), f.getName());
							
							// An equal entry already stored is removed and re-added, so the saved
							// entry carries the current name and moves to the end of the list.
							if (subsLocal.contains(sub)) {
								subsLocal.remove(sub);
								if (subsLocal.add(sub)) {
									showToast(R.string.subscribe_success);
									f.setIsfav(1);
									hfbbs.setUserSubscribeLocalInfo(
											hfbbs.getCurrentUser().getUid(),
											subsLocal);
								}
							} else if (!subsLocal.contains(sub)
									&& !TextUtils.isEmpty(sub.getId())) {
								if (subsLocal.add(sub)) {
									showToast(R.string.subscribe_success);
									f.setIsfav(1);
									hfbbs.setUserSubscribeLocalInfo(
											hfbbs.getCurrentUser().getUid(),
											subsLocal);
								}
							} else if (TextUtils.isEmpty(sub.getId())) {
								showToast(R.string.subscribe_fail_for_no);
							}
						}
					} else {
						if (f.getIsfav() == 0) {
							// With no stored list, a new one holding just this board is saved.
							subsLocal = new ArrayList<SubscribeBean>();
							SubscribeBean sub = new SubscribeBean(f.getFid(),
									f.getType(), f.getName());
							if (!subsLocal.contains(sub)) {
								subsLocal.add(sub);
							}
							showToast(R.string.subscribe_success);
							hfbbs.setUserSubscribeLocalInfo(hfbbs.getCurrentUser()
									.getUid(), subsLocal);
							f.setIsfav(1);
						} else {
							// Here the board is marked favourite but nothing is stored, so only
							// the flag and the toast change and nothing is saved.
							showToast(R.string.subscribe_cancel_success);
							f.setIsfav(0);
						}
					}
					// In the branch above, subsLocal may still be null, which makes `subs` null
					// and shows every board as unsubscribed on the next bind.
					subs = subsLocal;
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Takes a string resource id, not literal text.
	 */
	private void showToast(int s) {
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	private static class GroupHolder {
		TextView forum_name;
		ImageView indicator_expand;
		ImageView arrow;
	}

	private static class ChildHolder {
		TextView forum_name;
		ImageView btn_fav;
	}
}
