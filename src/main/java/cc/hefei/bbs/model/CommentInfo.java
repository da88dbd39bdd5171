/*
 * Holds a commenter's name, date text, comment body and a float grade, with getters only; isSame
 * returns false for every pair, so no two comments count as the same.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * A shop's latest comment, nested as last_cmt in LastCommentInfo.
 */
public class CommentInfo extends SharedPreferencesDTO<CommentInfo> {

	private static final long serialVersionUID = 1L;

	private String u_name;

	/** display text */
	private String dateline;

	private String content;

	private float grade;

	public String getU_name() {
		return u_name;
	}

	public String getDateline() {
		return dateline;
	}

	public String getContent() {
		return content;
	}

	public float getGrade() {
		return grade;
	}

	@Override
	public boolean isSame(CommentInfo o) {
		return false;
	}
}
