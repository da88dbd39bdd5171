package cc.hefei.bbs.adapter.life;

import android.content.Context;

import cc.hefei.bbs.model.District;

/**
 * Hot districts of the search screen, shown by name.
 */
public class HotDistrictAdapter extends NameCellAdapter<District> {

	public HotDistrictAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(District item) {
		// Shows d_name; a null name leaves the cell empty.
		return item.getD_name();
	}

}
