package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * Member card detail envelope; the card arrives under the key data.
 */
public class CardListResultInfo extends SharedPreferencesDTO<CardListResultInfo> {

	private static final long serialVersionUID = 1L;

	private CardInfo data;

	public CardInfo getData() {
		return data;
	}

	public void setData(CardInfo data) {
		this.data = data;
	}

	@Override
	public boolean isSame(CardListResultInfo o) {
		// Always false: no envelope counts as the same as any other, itself included.
		return false;
	}
}
