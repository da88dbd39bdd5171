/*
 * Turns a list of Face items into fixed-height grid cells, each an ImageView showing the face's
 * drawable. Cells are built in code on first use and reused through convertView.
 */
package cc.hefei.bbs.adapter.bbs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cc.hefei.bbs.model.Face;

import com.jalrarix.core.adapter.BaseListAdapter;

/**
 * Emoticon grid of the composer: one cell per face, showing its drawable.
 */
public class FacesAdapter extends BaseListAdapter<Face> {
	private Context context;
	private int cellSize;

	public FacesAdapter(Context context) {
		super(context);
		this.context = context;
		// 40 dp converted to pixels and truncated: at density 1.5 this is 60 px. Every cell gets
		// this height while its width fills the column.
		cellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView face;
		if (convertView == null) {
			face = new ImageView(context);
			face.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, cellSize));
			face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			// A reused cell keeps its layout params and scale type, so only the drawable needs
			// replacing below.
			face = (ImageView) convertView;
		}
		face.setImageResource(getItem(position).getVal());
		return face;
	}

}
