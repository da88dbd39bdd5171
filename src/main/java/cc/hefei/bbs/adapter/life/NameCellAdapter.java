package cc.hefei.bbs.adapter.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.hefei.bbs.ui.R;

import com.jalrarix.core.adapter.BaseListAdapter;

/**
 * Grid or list of plain names, one cell per item; subclasses say which name an item shows.
 */
public abstract class NameCellAdapter<T> extends BaseListAdapter<T> {
	private LayoutInflater inflater;

	public NameCellAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Text for one item's cell; null gives an empty cell.
	 */
	protected abstract String getName(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_text_cell, parent, false);
		}
		((TextView) convertView).setText(getName(getItem(position)));
		return convertView;
	}

}
