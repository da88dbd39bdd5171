/*
 * Fills thread-list rows. Each Thread supplies a title and body parsed from HTML, an "author |
 * date" line, view and reply counts, and either a loaded attachment picture or a star icon. Rows
 * are recycled through a ViewHolder kept in the view tag, so child lookups happen only on
 * inflation.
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

import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.util.TimeUtil;

public class ThreadAdapter extends BaseCacheListAdapter<Thread> {

	private LayoutInflater inflater;

	public ThreadAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_thread, null);
			holder = new ViewHolder();
			holder.thread_image = (ImageView) convertView
					.findViewById(R.id.thread_img);
			holder.thread_star = (ImageView) convertView
					.findViewById(R.id.thread_star);
			holder.focus_title = (TextView) convertView
					.findViewById(R.id.thread_title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.view_num = (TextView) convertView.findViewById(R.id.view_num);
			holder.reply_num = (TextView) convertView
					.findViewById(R.id.reply_num);
			holder.thread_body = (TextView) convertView
					.findViewById(R.id.thread_body);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Thread t = getItem(position);

		// An attachment of "0", null or empty counts as none and shows the star. Any other value
		// is loaded as an image URL, with the big default image as placeholder. Both visibilities
		// are set on every bind, because a recycled row may carry the opposite state.
		if ("0".equals(t.getAttachment()) || TextUtils.isEmpty(t.getAttachment())) {
			holder.thread_image.setVisibility(View.GONE);
			holder.thread_star.setVisibility(View.VISIBLE);
			holder.author.setText(t.getAuthor().getAuthor() + " | "
					+ TimeUtil.toDate(t.getDateline()));
		} else {
			holder.thread_image.setVisibility(View.VISIBLE);
			holder.thread_star.setVisibility(View.GONE);
			setCacheImage(holder.thread_image, t.getAttachment(),
					R.drawable.img_default_big, 1);
			holder.author.setText(t.getAuthor().getAuthor() + " | "
					+ TimeUtil.toDate(t.getDateline()));
		}

		// A null or empty subject or message shows empty text instead of being parsed, and the
		// subject is trimmed before parsing.
		holder.focus_title.setText(TextUtils.isEmpty(t.getSubject()) ? ""
				: Html.fromHtml(t.getSubject().trim()));
		// Appending "" produces a String, so setText never receives a bare int, which it would
		// treat as a resource id. For example, 42 views shows "42".
		holder.view_num.setText(t.getViews() + "");
		holder.reply_num.setText(t.getReplies() + "");
		holder.thread_body
				.setText(TextUtils.isEmpty(t.getMessage()) ? "" : Html
						.fromHtml(t.getMessage()));

		return convertView;
	}

	private static class ViewHolder {
		ImageView thread_image, thread_star;
		TextView focus_title, author, view_num, reply_num, thread_body;
	}

}
