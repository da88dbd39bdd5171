/*
 * Binds each forum thread item to a list row showing its title, an author and date line, the view
 * count and the reply count. getView inflates item_thread_list only when no recycled row is
 * offered. It caches the row's four TextViews in a ViewHolder kept in the view tag. Every call
 * then rewrites all four fields from the item at that position.
 */
package cc.hefei.bbs.adapter.bbs;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.util.TimeUtil;

import com.jalrarix.core.adapter.BaseCacheListAdapter;

public class ThreadSimpleListAdapter extends BaseCacheListAdapter<cc.hefei.bbs.model.Thread> {
	private LayoutInflater inflater;
	public ThreadSimpleListAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_thread_list, null);
			holder = new ViewHolder();
			holder.thread_title = (TextView) convertView.findViewById(R.id.thread_title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.view_num = (TextView) convertView.findViewById(R.id.view_num);
			holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so its child lookups are not repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		cc.hefei.bbs.model.Thread thread = getItem(position);
		// TextUtils.isEmpty covers both null and "", so an empty subject gives an empty title. Any
		// other subject is trimmed and parsed as HTML, so markup in titles shows as styled text.
		holder.thread_title.setText(TextUtils.isEmpty(thread.getSubject()) ? "" : Html.fromHtml(thread.getSubject().trim()));
		
		
		// Needs a non-null author object. The text has the form "name | date | " and keeps its
		// trailing separator.
		holder.author.setText(thread.getAuthor().getAuthor() + " | "+ TimeUtil.toDate(thread.getDateline()) + " | ");
		// Counts become strings through concatenation; the view count gets two trailing spaces.
		holder.view_num.setText(thread.getViews()+"  ");
		holder.reply_num.setText(thread.getReplies()+"");
		return convertView;
	}

	private static class ViewHolder {
		TextView thread_title;
		TextView author;
		TextView view_num;
		TextView reply_num;
	}
}
