package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * Result type of HttpApi.getMyCount (user.myCount), which nothing calls; no member is read.
 */
public class MyCountResultInfo extends SharedPreferencesDTO<MyCountResultInfo> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isSame(MyCountResultInfo o) {
		// Always false, so no two results count as the same.
		return false;
	}
}
