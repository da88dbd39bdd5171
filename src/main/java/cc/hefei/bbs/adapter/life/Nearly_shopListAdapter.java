/*
 * Shows Shop items as list rows with a picture, name, price, category, distance, district, star
 * grade and a union badge. Rows are inflated from item_list_shop once and their views are cached
 * in a ViewHolder kept in the view tag. getView first sets all the text and the image. It then
 * shows or hides each optional section's wrapping layout according to the item's data. Because
 * rows are recycled, each visibility branch sets both states explicitly. Without that, a reused
 * row would keep a section hidden or shown from the shop it showed before.
 */
package cc.hefei.bbs.adapter.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.hefei.bbs.model.Shop;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

public class Nearly_shopListAdapter extends BaseCacheListAdapter<Shop> {

	private String app;

	private int size;

	public Nearly_shopListAdapter(Context context, String app, int listsize) {
		super(context);
		this.app = app;
		
		this.size=listsize;

	}

	/**
	 * The *_layout views wrap each optional field so the label and the value disappear together
	 * when the field is hidden.
	 */
	private class ViewHolder {
		View shop_average_layout, distric_layout, shop_distance_layout,
				shop_classify_layout;
		ImageView house_pic;
		TextView txt_name;
		TextView txt_shop_average;
		TextView txt_shop_classify;
		TextView text_shop_distance;
		TextView text_distric;

		RatingBar rateing;
		ImageView bg_item_divider_line;
		ImageView is_vip_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_shop, null);
			holder = new ViewHolder();
			holder.shop_average_layout = convertView
					.findViewById(R.id.shop_average_layout);
			holder.house_pic = (ImageView) convertView
					.findViewById(R.id.house_pic);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txt_shop_average = (TextView) convertView
					.findViewById(R.id.shop_average);
			holder.txt_shop_classify = (TextView) convertView
					.findViewById(R.id.shop_classify);
			holder.text_shop_distance = (TextView) convertView
					.findViewById(R.id.shop_distance);
			holder.text_distric = (TextView) convertView
					.findViewById(R.id.distric);
			holder.rateing = (RatingBar) convertView.findViewById(R.id.rating);
			holder.is_vip_icon = (ImageView) convertView
					.findViewById(R.id.img_isvip);
			holder.distric_layout = convertView
					.findViewById(R.id.distric_layout);
			holder.shop_distance_layout = convertView
					.findViewById(R.id.shop_distance_layout);
			holder.shop_classify_layout = convertView
					.findViewById(R.id.shop_classify_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set even for sections that end up hidden; the visibility checks below only
		// decide whether they appear.
		Shop shop = getItem(position);
		// house_pic图片
		setCacheImage(holder.house_pic, shop.getS_pic(),
				R.drawable.img_default_big, 1);

		// 名称
		holder.txt_name.setText(shop.getS_name());
		// 均价
		holder.txt_shop_average.setText("￥" + shop.getS_aveprice());
		// 类别
		holder.txt_shop_classify.setText(shop.getS_category());
		// 距离
		holder.text_shop_distance.setText(shop.getDistance());
		// 区域
		holder.text_distric.setText(shop.getS_district());
		// 星级
		holder.rateing.setRating(shop.getS_grade());
		// The average price must not be null. Only the exact string "0" hides the price block; an
		// empty string or "0.0" still shows it with the ￥ prefix.
		if (shop.getS_aveprice().equalsIgnoreCase("0")) {
			holder.shop_average_layout.setVisibility(View.GONE);
		} else {
			holder.shop_average_layout.setVisibility(View.VISIBLE);
		}
		// Only null hides the district, category and distance sections; an empty string leaves the
		// section visible but blank.
		if (shop.getS_district() == null) {
			holder.distric_layout.setVisibility(View.GONE);
		} else {
			holder.distric_layout.setVisibility(View.VISIBLE);
		}
		if (shop.getDistance() == null) {
			holder.shop_distance_layout.setVisibility(View.GONE);
		} else {
			holder.shop_distance_layout.setVisibility(View.VISIBLE);
		}
		if (shop.getS_category() == null) {
			holder.shop_classify_layout.setVisibility(View.GONE);
		} else {
			holder.shop_classify_layout.setVisibility(View.VISIBLE);
		}
		// 是否盟主
		if (shop.getS_isunion() == 1) {
			// A union flag of exactly 1 shows the kameng_ico badge; any other value hides it.
			holder.is_vip_icon.setVisibility(View.VISIBLE);
			holder.is_vip_icon.setBackgroundResource(R.drawable.kameng_ico);
		} else {
			holder.is_vip_icon.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
}
