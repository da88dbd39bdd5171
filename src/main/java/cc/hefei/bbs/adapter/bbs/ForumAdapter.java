/*
 * Flat list adapter of Forum boards with a subscribe button on each row. The same scheme as the
 * expandable forum list applies. The fav flag is recomputed from `subs` on every bind. A tap edits
 * the current user's locally stored subscriptions through BBSApplication, or starts LoginActivity
 * with SubForumActivity's request code when no user is ready. After the edit, `subs` is replaced
 * and the list refreshed.
 */
package cc.hefei.bbs.adapter.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribeBean;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.forum.SubForumActivity;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ForumAdapter extends BaseCacheListAdapter<Forum> {
	private BBSApplication hfbbs;
	private List<SubscribeBean> subs;
	private LayoutInflater inflater;

	public ForumAdapter(Context context, List<SubscribeBean> subs) {
		super(context);
		hfbbs = (BBSApplication) context.getApplicationContext();
		this.subs = subs;
		inflater = LayoutInflater.from(context);
	}
	
	public void setSubs(List<SubscribeBean> subs) {
		this.subs = subs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Rows are recycled: the holder is stored as the view's tag and read back for reused
		// views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_forum, null);
			holder = new ViewHolder();
			holder.forum_name = (TextView) convertView
					.findViewById(R.id.forum_name);
			holder.btn_fav = (ImageView) convertView.findViewById(R.id.btn_fav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Forum f = getItem(position);
		// `contains` matches on a bean built from fid and type only. Resetting the flag on each
		// bind keeps recycled rows accurate.
		if (null != subs
				&& subs.contains(new SubscribeBean(f.getFid(), f.getType()))) {
			f.setIsfav(1);
		} else {
			f.setIsfav(0);
		}
		
		// fromHtml plus toString turns a name with markup or entities into plain text.
		Spanned s = Html.fromHtml(f.getName());
		
		holder.forum_name.setText(s.toString());
		
		if (f.getIsfav() == 1) {
			holder.btn_fav.setImageResource(R.drawable.btn_subscribed);
		} else {
			holder.btn_fav.setImageResource(R.drawable.btn_subscribe);
		}

		holder.btn_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hfbbs.isReady()) {
					Intent intent = new Intent(context, LoginActivity.class);
					((Activity) context).startActivityForResult(intent,
							SubForumActivity.REQUEST_CODE_TO_SUBSCRIBE_LOGIN);
				} else {
					List<SubscribeBean> subsLocal = hfbbs
							.getUserSubscribeLocal(hfbbs.getCurrentUser().getUid());
					if (null != subsLocal && subsLocal.size() > 0) {
						// In this non-empty branch, removal matches by equals. An add happens only
						// when no equal bean is present, so there are no duplicates. Both outcomes
						// are saved by the single call below.
						if (f.getIsfav() == 1) {
							subsLocal.remove(new SubscribeBean(f.getFid(),
									f.getType()));
							showToast(R.string.subscribe_cancel_success);
							f.setIsfav(0);
						} else {
							SubscribeBean sub = new SubscribeBean(f.getFid(),
									f.getType(), f.getName());
							if (!subsLocal.contains(sub)) {
								subsLocal.add(sub);
							}
							f.setIsfav(1);
						}
						hfbbs.setUserSubscribeLocalInfo(hfbbs.getCurrentUser()
								.getUid(), subsLocal);
					} else {
						// With no stored list, subscribing creates a one-entry list and saves it.
						// Unsubscribing only clears the flag and saves nothing.
						if (f.getIsfav() == 0) {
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
							showToast(R.string.subscribe_cancel_success);
							f.setIsfav(0);
						}
					}
					// subsLocal can be null after the unsubscribe path above, which leaves `subs`
					// null and every row unsubscribed on the next bind.
					subs = subsLocal;
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Takes a string resource id; context is the base adapter's field.
	 */
	private void showToast(int s) {
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	private static class ViewHolder {
		TextView forum_name;
		ImageView btn_fav;
	}
}
