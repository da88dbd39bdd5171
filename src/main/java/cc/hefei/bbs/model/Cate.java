/*
 * Holds an event category's id and display name; the no-argument constructor leaves both null, and
 * isSame returns false for every pair, so no two instances count as the same.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * Event category.
 */
public class Cate extends SharedPreferencesDTO<Cate> {

	private static final long serialVersionUID = 1L;

	private String cate_id;

	private String cate_name;

	public Cate() {}

	public Cate(String cate_id, String cate_name) {
		this.cate_id = cate_id;
		this.cate_name = cate_name;
	}

	public String getCate_id() {
		return cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	@Override
	public boolean isSame(Cate o) {
		return false;
	}
}
