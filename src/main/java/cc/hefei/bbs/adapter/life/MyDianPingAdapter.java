/*
 * Shows CommentListInfo items as rows that put the reviewed shop first: shop name, district,
 * average spend, comment date, comment text and star rating. Rows come from item_list_mydianping
 * and are inflated only when no recycled view is given. Their six child views are cached in a
 * ViewHolder stored as the tag. Each getView call rewrites every field from the item at that
 * position.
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

public class MyDianPingAdapter extends BaseCacheListAdapter<CommentListInfo> {

	private String app;

	public MyDianPingAdapter(Context context, String app) {
		super(context);
		this.app = app;
	}

	/**
	 * Child views of one row, looked up once and reused through the view tag.
	 */
	private class ViewHolder {

		TextView txt_shopName;
		TextView txt_distric;

		TextView aver_price;
		TextView dateline;
		RatingBar rateing;
		TextView text_comment_content;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_mydianping, null);
			holder = new ViewHolder();

			holder.txt_shopName = (TextView) convertView
					.findViewById(R.id.shop_name);

			holder.txt_distric = (TextView) convertView
					.findViewById(R.id.shop_distric);

			holder.aver_price = (TextView) convertView
					.findViewById(R.id.shop_averp_price);
			holder.rateing = (RatingBar) convertView.findViewById(R.id.rating);

			holder.dateline = (TextView) convertView
					.findViewById(R.id.text_dataline);
			holder.text_comment_content = (TextView) convertView
					.findViewById(R.id.text_comment_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentListInfo commentListInfo = getItem(position);
		// Needs a non-null shop on every comment; both the name and the district are read from it.
		holder.txt_shopName.setText(commentListInfo.getShop().getS_name());
		holder.txt_distric.setText(commentListInfo.getShop().getS_district());
		// The average price is substituted into the format string text_my_comment_xiaofei, so the
		// surrounding wording comes from resources.
		holder.aver_price.setText(context.getResources().getString(R.string.text_my_comment_xiaofei,commentListInfo.getS_averprice()));
		holder.dateline.setText(commentListInfo.getCmt_dateline());
		holder.text_comment_content.setText(commentListInfo.getContent());

		// The grade is used directly as the RatingBar value and so must fit the bar's star range.
		holder.rateing.setRating(commentListInfo.getS_grade());
		return convertView;
	}
}
