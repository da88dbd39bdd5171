package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * One search-history entry. Entries with the same keyword are the same entry; the list rows show
 * toString(), the keyword.
 */
public class SearchLog extends SharedPreferencesDTO<SearchLog> {

	private static final long serialVersionUID = 1L;

	private String keyword;

	/** epoch seconds of the last search */
	private int time;

	public SearchLog() {}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void resetTime() {
		// Milliseconds over 1000 give epoch seconds; e.g. 1,700,000,000,000 ms becomes
		// 1,700,000,000.
		time = (int) (System.currentTimeMillis() / 1000);
	}

	@Override
	public boolean isSame(SearchLog o) {
		// A null keyword matches nothing, not even another null keyword. o must not be null.
		return keyword != null && keyword.equals(o.getKeyword());
	}

	@Override
	public String toString() {
		return keyword;
	}
}
