package cc.hefei.bbs.model;

/**
 * Shop list row. It is a ShopBaseInfo whose list JSON spells the average price s_aveprice.
 */
public class Shop extends ShopBaseInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Named after the list JSON key; null until set.
	 */
	private String s_aveprice;

	public Shop() {}

	public String getS_aveprice() {
		return s_aveprice;
	}
}
