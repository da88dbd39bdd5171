package cc.hefei.bbs.adapter.life;

import android.content.Context;

import cc.hefei.bbs.model.OrderBy;

/**
 * Sort options of the shop filter's sort popup, shown by name.
 */
public class SortAdapter extends NameCellAdapter<OrderBy> {

	public SortAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(OrderBy item) {
		// Shows o_name; a null name leaves the cell empty.
		return item.getO_name();
	}

}
