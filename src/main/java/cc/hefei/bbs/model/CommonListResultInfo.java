package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * Life-portal result envelope: list holds the JSON text of an item array, data one shop.
 */
public class CommonListResultInfo extends SharedPreferencesDTO<CommonListResultInfo> {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw JSON text, not parsed here. Callers turn it into whatever item type they expect.
	 */
	private String list;

	private ShopBaseInfo data;

	public String getList() {
		return list;
	}

	public ShopBaseInfo getData() {
		return data;
	}

	@Override
	public boolean isSame(CommonListResultInfo o) {
		return false;
	}
}
