/*
 * Shows Event items as list rows with a picture, a name and a start-to-end time text. Each row is
 * inflated from item_list_campaign once and its views are cached in a ViewHolder stored as the
 * view tag. Every getView call rebinds all three views from the item at that position.
 */
package cc.hefei.bbs.adapter.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.model.Event;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

public class CampaignListAdapter extends BaseCacheListAdapter<Event> {
    private String app;

    public CampaignListAdapter(Context context, String app) {
        super(context);
        this.app = app;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated row.
     */
    private class ViewHolder {
        ImageView shop_pic;
        TextView txt_title;
        TextView txt_dateline;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_list_campaign, null);
            holder = new ViewHolder();
            holder.shop_pic = (ImageView) convertView
                    .findViewById(R.id.shop_pic);
            holder.txt_title = (TextView) convertView
                    .findViewById(R.id.campaign_title);
            holder.txt_dateline = (TextView) convertView.findViewById(R.id.campaign_dateline);
            convertView.setTag(holder);
        } else {
            // A recycled row brings its own holder, whose views are overwritten below.
            holder = (ViewHolder) convertView.getTag();
        }
        Event event = getItem(position);
        // The picture goes through the base class's cached image setter with img_default_big as
        // the default drawable.
        setCacheImage(holder.shop_pic, event.getE_pic(),
                R.drawable.img_default_big, 1);
        holder.txt_title.setText(event.getE_name());
        holder.txt_dateline.setText(event.getE_start_end_time());
        return convertView;
    }
}
