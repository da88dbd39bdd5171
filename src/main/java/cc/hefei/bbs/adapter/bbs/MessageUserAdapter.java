/*
 * Binds private-message conversation rows. Each MessageUser item fills a recycled row with the
 * other user's name, the time text, the last message rendered from HTML, a "new" badge and an
 * avatar. A row view is inflated once, and its child views are cached in a ViewHolder kept as the
 * view tag, so later calls only rebind data. Avatars go through the inherited setCacheImage, with
 * the small default avatar as placeholder or fallback.
 */
package cc.hefei.bbs.adapter.bbs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.MessageUser;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.view.BadgeView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

public class MessageUserAdapter extends BaseCacheListAdapter<MessageUser>{

	private BBSApplication hfbbs;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * The context must be an Activity, because it is cast to one to reach the BBSApplication
	 * instance.
	 */
	public MessageUserAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		hfbbs = (BBSApplication)((Activity)context).getApplication();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final MessageUser msg = getItem(position);
        ViewHolder holder;
        
        if(convertView == null){
        	convertView = inflater.inflate(R.layout.item_message, null);
        	holder = new ViewHolder();
        	holder.msg_user_avater = (ImageView)convertView.findViewById(R.id.msg_user_avater);
        	holder.message_username = (TextView)convertView.findViewById(R.id.message_username);
        	holder.message_time_text = (TextView)convertView.findViewById(R.id.message_time_text);
        	holder.message_body = (TextView)convertView.findViewById(R.id.message_body);
        	// The badge is built once per inflated row and attached to the message body view. Its
        	// colour and text never change afterwards, so rebinding only toggles its visibility.
        	holder.badge = new BadgeView(context, holder.message_body);
        	holder.badge.setBadgeBackgroundColor(Color.parseColor("#FF0000"));
        	holder.badge.setText("new");
        	holder.badge.setTextColor(Color.WHITE);
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
        
        holder.message_username.setText(msg.getUser().getUsername());
        holder.message_time_text.setText(msg.getTimeText());
        // A null or empty last message becomes an empty string instead of going through
        // Html.fromHtml. Otherwise surrounding whitespace is trimmed before parsing.
        holder.message_body.setText(TextUtils.isEmpty(msg.getLastmessage())?"":Html.fromHtml(msg.getLastmessage().trim()));
        
        // Only the exact string "1" counts as unread. Null or any other value hides the badge,
        // which matters because a recycled row may still be showing it.
        if("1".equals(msg.getIsnew())){
        	holder.badge.show();
        }else{
        	holder.badge.hide();
        }
        // A null or empty avatar URL sets the default image directly, so a recycled row never
        // keeps the previous user's picture.
        if(!TextUtils.isEmpty(msg.getUser().getAvatar())){
        	hfbbs.setEnableNoImgModeUnact(true);
        	setCacheImage(holder.msg_user_avater,msg.getUser().getAvatar(),R.drawable.img_default_small_avatar,1);
        	hfbbs.setEnableNoImgModeUnact(false);
        	
        }else{
        	holder.msg_user_avater.setImageResource(R.drawable.img_default_small_avatar);
        }
        
        
        if(!TextUtils.isEmpty(msg.getUser().getAvatar())){
        	setCacheImage(holder.msg_user_avater,msg.getUser().getAvatar(),R.drawable.img_default_small_avatar,1);
        }else{
        	holder.msg_user_avater.setImageResource(R.drawable.img_default_small_avatar);
        }
        
        return convertView;
    }

	
	private static class ViewHolder {
		ImageView msg_user_avater;
		TextView message_username,message_time_text,message_body;
		BadgeView badge;
	}

}
