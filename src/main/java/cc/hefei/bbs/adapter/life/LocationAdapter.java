package cc.hefei.bbs.adapter.life;

import android.content.Context;

import cc.hefei.bbs.model.NearbyRange;

/**
 * Nearby ranges of the shop filter's location popup, shown by name.
 */
public class LocationAdapter extends NameCellAdapter<NearbyRange> {

	public LocationAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(NearbyRange item) {
		// Shows r_name; a null name leaves the cell empty.
		return item.getR_name();
	}

}
