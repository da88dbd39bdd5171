/*
 * List adapter for chat messages. The current user's messages use the right-hand layout and
 * everyone else's use the left. Message text is HTML rendered with an ImageGetter that fetches
 * inline images through getDrawalbe. A loaded image triggers notifyDataSetChanged, so rows rebuild
 * and pick it up on the next pass. Avatar loads are wrapped in a no-image-mode flag on
 * BBSApplication that is set just before the load and cleared right after.
 */
package cc.hefei.bbs.adapter.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Message;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.image.ImageCallback;

public class ChatAdapter extends BaseCacheListAdapter<Message> {
	private BBSApplication hfbbs;
	private LayoutInflater inflater;
	private Context context;

	public ChatAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		hfbbs = (BBSApplication) context.getApplicationContext();
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final Message msg = getItem(position);
		// A new ImageGetter is built per row. Html.fromHtml calls it once for each img tag in the
		// message.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				CorePreferences.DEBUG("source:" + source);
				BitmapDrawable drawable = null;
				if (!source.startsWith("http://")) {
					drawable = new BitmapDrawable();
				} else {
					drawable = getDrawalbe(source);
					source.startsWith("http://bbs");
					// Scale large images so the larger side fits within 200px
					if (null != drawable) {
						// At density 1 or more, the intrinsic size is first scaled by density.
						// Integer division then gives the ratios. For example, 900x300 gives wr=4
						// and hr=1, so the bounds become 200x75. A 399x100 image gives wr=1 and
						// hr=0, so it keeps 399x100 because only a ratio above 1 triggers scaling.
						if (hfbbs.getDensity() >= 1) {
							int h = (int) (drawable.getIntrinsicHeight() * hfbbs
									.getDensity());
							int w = (int) (drawable.getIntrinsicWidth() * hfbbs
									.getDensity());
							int hr = h
									/ 200;
							int wr = w
									/ 200;
							// The non-short-circuit | gives the same result as || here because
							// both sides are plain comparisons.
							if (hr > 1 | wr > 1) {
								if (hr > wr) {
									drawable.setBounds(0, 0, w / hr,
											200);
								} else {
									drawable.setBounds(0, 0,
											200,
											h / wr);
								}
							} else
								drawable.setBounds(0, 0, w, h);
						} else {
							// Below density 1, the intrinsic pixel size is used unscaled, with the
							// same ratio rule.
							int h = drawable.getIntrinsicHeight();
							int w = drawable.getIntrinsicWidth();
							int hr = h
									/ 200;
							int wr = w
									/ 200;
							if (hr > 1 | wr > 1) {
								if (hr > wr) {
									drawable.setBounds(0, 0, w / hr,
											200);
								} else {
									drawable.setBounds(0, 0,
											200,
											h / wr);
								}
							} else
								drawable.setBounds(0, 0, w, h);
						}
					} else {
						// A null result from getDrawalbe becomes an empty drawable, so fromHtml
						// always receives a non-null value.
						drawable = new BitmapDrawable();
					}
				}
				return drawable;
			}

		};

		// Ownership is decided by comparing uid strings, so a message with no user or uid, or a
		// missing current user, would throw here.
		if (msg.getUser().getUid().equals(hfbbs.getCurrentUser().getUid())) {
			// Each call inflates a new view and never uses convertView, since the row layout
			// depends on the sender.
			view = inflater.inflate(R.layout.item_chat_right, null);
			ImageView right_user_avatar = (ImageView) view
					.findViewById(R.id.user_avatar);
			TextView right_chat_time = (TextView) view
					.findViewById(R.id.chat_time);
			TextView right_chat_text = (TextView) view
					.findViewById(R.id.chat_text);
			// LinkMovementMethod makes links inside the rendered HTML respond to taps.
			right_chat_text.setMovementMethod(LinkMovementMethod.getInstance());
			right_chat_time.setText(msg.getTimeText());
			right_chat_text.setText(Html.fromHtml(msg.getMessage().trim(),
					imgGetter, null));
			// The flag is true only for this avatar load and is reset right after, so it affects
			// nothing else.
			hfbbs.setEnableNoImgModeUnact(true);
			setCacheImage(right_user_avatar, msg.getUser().getAvatar(),
					R.drawable.img_default_small_avatar, 1);
			hfbbs.setEnableNoImgModeUnact(false);
		} else {
			view = inflater.inflate(R.layout.item_chat_left, null);
			ImageView left_user_avatar = (ImageView) view
					.findViewById(R.id.user_avatar);
			TextView left_chat_time = (TextView) view
					.findViewById(R.id.chat_time);
			TextView left_chat_text = (TextView) view
					.findViewById(R.id.chat_text);
			left_chat_text.setMovementMethod(LinkMovementMethod.getInstance());
			left_chat_time.setText(msg.getTimeText());
			left_chat_text.setText(Html.fromHtml(msg.getMessage().trim(),
					imgGetter, null));
			hfbbs.setEnableNoImgModeUnact(true);
			setCacheImage(left_user_avatar, msg.getUser().getAvatar(),
					R.drawable.img_default_small_avatar, 1);
			hfbbs.setEnableNoImgModeUnact(false);
		}
		return view;
	}

	/**
	 * Returns the default avatar bitmap when images are disabled or the loader has no bitmap yet.
	 * Otherwise it wraps the loaded bitmap.
	 */
	public BitmapDrawable getDrawalbe(String imageUrl) {
		BitmapDrawable drawable;
		Bitmap bitmap;
		if (!hfbbs.isEnableImg()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.img_default_small_avatar);
			drawable = new BitmapDrawable(bitmap);
		} else {
			// The callback refreshes the whole list on a non-null bitmap. getView then runs again
			// and this call returns the bitmap instead of the placeholder.
			bitmap = mAil.loadDrawable(imageUrl, new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (null != bitmap) {
						notifyDataSetChanged();
					}
				}
			}, 1);
			if (null == bitmap) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_default_small_avatar);
				drawable = new BitmapDrawable(bitmap);
			} else {
				drawable = new BitmapDrawable(bitmap);
			}
		}

		return drawable;
	}
}
