package cc.hefei.bbs.adapter.life;

import android.content.Context;

import cc.hefei.bbs.model.Category;

/**
 * Hot categories of the search screen, shown by name.
 */
public class HotCategoryAdapter extends NameCellAdapter<Category> {

	public HotCategoryAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(Category item) {
		// Shows c_name; a null name leaves the cell empty.
		return item.getC_name();
	}

}
