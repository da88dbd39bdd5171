/*
 * Shows CommentListInfo items as list rows holding the commenter's name, the comment text, its
 * date and a star rating. getView inflates item_list_comment only when there is no recycled row.
 * It caches the four child views in a ViewHolder kept in the view tag. It then fills every field
 * from the item at that position, so no data from an earlier item is left in a reused row.
 */
package cc.hefei.bbs.adapter.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.hefei.bbs.model.CommentListInfo;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

public class CommentListAdapter extends BaseCacheListAdapter<CommentListInfo> {
    private String app;

    public CommentListAdapter(Context context, String app) {
        super(context);
        this.app = app;
    }

    /**
     * Child views of one row, found once when the row is inflated.
     */
    private class ViewHolder {
        TextView txt_usename;
        TextView comment_content;
        TextView text_dataline;
        RatingBar rateing;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_list_comment, null);
            holder = new ViewHolder();
            holder.txt_usename = (TextView) convertView
                    .findViewById(R.id.txt_usename);
            holder.comment_content = (TextView) convertView
                    .findViewById(R.id.comment_content);
            holder.text_dataline = (TextView) convertView
                    .findViewById(R.id.text_dataline);
            holder.rateing = (RatingBar) convertView.findViewById(R.id.rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentListInfo commentListInfo = getItem(position);
        holder.txt_usename.setText(commentListInfo.getU_name());
        holder.comment_content.setText(commentListInfo.getContent());
        // The date is passed on as the item holds it; unlike the thread list it does not go
        // through TimeUtil.
        holder.text_dataline.setText(commentListInfo.getCmt_dateline());
        // The grade is used directly as the star count, so its scale has to fit the RatingBar's
        // maximum set in the layout.
        holder.rateing.setRating(commentListInfo.getS_grade());
        return convertView;
    }
}
