/*
 * Pager adapter that shows each Thread in its list as a focus banner. The banner image comes from
 * the thread's attachment through the base class's cached image loader, and the subject is the
 * title. Tapping a banner opens PostActivity with the whole Thread passed as the "thread" extra.
 */
package cc.hefei.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.core.adapter.BaseCacheListPagerAdapter;

public class AdAdapter extends BaseCacheListPagerAdapter<Thread> {
	private LayoutInflater inflater;
	private Context context;
	private int ad_type;

	public AdAdapter(Context context, int ad_type) {
		super(context);
		this.context = context;
		this.ad_type = ad_type;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getAdapterView(PagerAdapter adapter, View v, int position) {
		// A fresh view is inflated on every call and the passed-in v is ignored, so the ViewHolder
		// is never stored or reused through a tag.
		v = inflater.inflate(R.layout.item_focus_header, null);
		ViewHolder holder = new ViewHolder();
		holder.focus_image = (ImageView) v.findViewById(R.id.focus_image);
		holder.focus_title = (TextView) v.findViewById(R.id.focus_title);
		// The final local lets the click listener below capture the Thread for this position.
		final Thread t = getItem(position);
		holder.focus_title.setText(t.getSubject());
		setCacheImage(holder.focus_image, t.getAttachment(),
				R.drawable.img_default_vi_big,
				1);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PostActivity.class);
				// Putting a Thread object as an extra compiles only because Thread is Serializable
				// or Parcelable; PostActivity must read it back under the same "thread" key.
				intent.putExtra("thread", t);
				context.startActivity(intent);
			}
		});
		return v;
	}

	public class ViewHolder {
		ImageView focus_image;
		TextView focus_title;
	}
}
