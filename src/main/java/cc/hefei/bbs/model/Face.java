package cc.hefei.bbs.model;

/**
 * One emoticon: the code written into post text (e.g. "[em01]") and the drawable shown for it.
 */
public class Face {

	private String key;

	/**
	 * A drawable resource id, passed as is to setImageResource.
	 */
	private int val;

	public Face(String key, int val) {
		this.key = key;
		this.val = val;
	}

	public String getKey() {
		return key;
	}

	/** drawable resource id */
	public int getVal() {
		return val;
	}
}
