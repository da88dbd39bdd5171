/*
 * Gallery adapter that turns each URL string into a framed ImageView. Every view starts with the
 * default big image. Only URLs ending in ".thumb.jpg" are then loaded through the base class's
 * cached image loader; any other URL keeps the placeholder.
 */
package cc.hefei.bbs.adapter.bbs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

public class ImageAdapter extends BaseCacheListAdapter<String> {
	private Context context;
	public ImageAdapter(Context context){
		super(context);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = getItem(position);
		// A new ImageView is created for every position, and convertView is never reused.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.img_default_big);
		if(url.endsWith(".thumb.jpg")){
			setCacheImage(imageView, url, R.drawable.img_default_big, 1);	
		}
		// adjustViewBounds with WRAP_CONTENT sizes the view to the image's aspect ratio, and the
		// Gallery layout params fit a Gallery parent.
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
				Gallery.LayoutParams.WRAP_CONTENT));
		imageView.setBackgroundResource(R.drawable.picture_frame);
		return imageView;
	}
	
}
