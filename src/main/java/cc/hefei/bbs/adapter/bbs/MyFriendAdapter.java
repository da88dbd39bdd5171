/*
 * Fills message-row layouts with Friend data for a list. Each row shows the friend's name, the
 * trimmed last broadcast rendered from HTML, and the avatar, and the row's time field is hidden.
 * Each row is inflated once and its child views are cached in a ViewHolder tag, so a recycled row
 * only rebinds its text and image.
 */
package cc.hefei.bbs.adapter.bbs;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Friend;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

/**
 * Friend rows: avatar, name and the friend's last broadcast, in the message-row layout.
 */
public class MyFriendAdapter extends BaseCacheListAdapter<Friend> {

	private BBSApplication hfbbs;
	private LayoutInflater inflater;

	public MyFriendAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		hfbbs = (BBSApplication) context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend friend = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.msg_user_avater);
			holder.name = (TextView) convertView.findViewById(R.id.message_username);
			holder.body = (TextView) convertView.findViewById(R.id.message_body);
			// Hiding it when the row is inflated is enough, since a recycled row is the same view
			// with the field still gone.
			convertView.findViewById(R.id.message_time_text).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(friend.getFuname());
		// A null or empty broadcast sets an empty string, so a recycled row never keeps the
		// previous friend's text.
		holder.body.setText(TextUtils.isEmpty(friend.getLast_broadcast()) ? ""
				: Html.fromHtml(friend.getLast_broadcast().trim()));
		if (!TextUtils.isEmpty(friend.getAvatar())) {
			// avatars show even in no-image mode
			hfbbs.setEnableNoImgModeUnact(true);
			setCacheImage(holder.avatar, friend.getAvatar(), R.drawable.img_default_small_avatar, 1);
			hfbbs.setEnableNoImgModeUnact(false);
		} else {
			// With no avatar URL the default drawable is set directly, which also replaces
			// whatever image a recycled row showed.
			holder.avatar.setImageResource(R.drawable.img_default_small_avatar);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name, body;
	}

}
