package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * Event detail envelope; the event arrives under the key da_ta.
 */
public class CommonEventListResultInfo extends SharedPreferencesDTO<CommonEventListResultInfo> {

	private static final long serialVersionUID = 1L;

	/**
	 * The field name must stay da_ta, the key the event arrives under.
	 */
	private EventBaseInfo da_ta;

	public EventBaseInfo getDa_ta() {
		return da_ta;
	}

	@Override
	public boolean isSame(CommonEventListResultInfo o) {
		return false;
	}
}
