/*
 * Builds one gallery cell per picture URL. Each cell is a square frame, the length70 dimension on
 * each side, holding the cached image cropped to fill it, with a delete icon pinned to the
 * top-right corner. What removal means is left to whoever owns the handler.
 */
package cc.hefei.bbs.adapter.bbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

/**
 * Thumbnails of the pictures uploaded for a post. Each has a delete mark that sends the picture's
 * index as arg1 to the handler given by the composer.
 */
public class PicGalleryAdapter extends BaseCacheListAdapter<String> {
	private Handler handler;
	private int itemWidth;

	public PicGalleryAdapter(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		itemWidth = context.getResources().getDimensionPixelSize(R.dimen.length70);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new frame is built on every call and convertView is ignored, so each delete listener
		// stays bound to the position of the call that created it.
		FrameLayout item = new FrameLayout(context);
		item.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemWidth));

		ImageView pic = new ImageView(context);
		pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setCacheImage(pic, getItem(position), R.drawable.img_default_big, 1);
		item.addView(pic, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		ImageView delete = new ImageView(context);
		delete.setImageResource(android.R.drawable.ic_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage ties the message to this handler, so sendMessage delivers it to
				// that handler. Only arg1 is filled in.
				Message m = handler.obtainMessage();
				m.arg1 = position;
				handler.sendMessage(m);
			}
		});
		// Added after the picture, so it draws on top of it inside the frame.
		item.addView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		return item;
	}

}
