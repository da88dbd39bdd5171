/*
 * Holds four count values as strings and is stored through the SharedPreferencesDTO base class.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class MyCountInfo extends SharedPreferencesDTO<MyCountInfo> {
	private String dianping;
	private String urMsg;
	private String card;
	private String fav;

	public String getDianping() {
		return dianping;
	}

	public void setDianping(String dianping) {
		this.dianping = dianping;
	}

	public String getUrMsg() {
		return urMsg;
	}

	public void setUrMsg(String urMsg) {
		this.urMsg = urMsg;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getFav() {
		return fav;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	/**
	 * Always returns false, so code that compares MyCountInfo objects with isSame never finds two
	 * of them to be the same.
	 */
	@Override
	public boolean isSame(MyCountInfo o) {
		return false;
	}

}
