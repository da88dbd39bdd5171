/*
 * Pairs the latest comment with the total comment count, using getters and setters. It extends
 * SharedPreferencesDTO.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class LastCommentInfo extends SharedPreferencesDTO<LastCommentInfo> {

	private static final long serialVersionUID = 6336103402706182760L;

	/**
	 * 最新评论
	 */
	private CommentInfo last_cmt;

	/**
	 * The accessor names (getCommentIfo, setCommentIfo) do not match the field name last_cmt, so
	 * search for these names, not the field.
	 */
	public CommentInfo getCommentIfo() {
		return last_cmt;
	}

	public void setCommentIfo(CommentInfo last_cmt) {
		this.last_cmt = last_cmt;
	}
	
	/**
	 * 评论总数
	 */
	private String cmt_count;

	/**
	 * The count is kept as text exactly as set; parse it before doing arithmetic.
	 */
	public String getCmt_count() {
		return cmt_count;
	}

	public void setCmt_count(String cmt_count) {
		this.cmt_count = cmt_count;
	}
	

	@Override
	public boolean isSame(LastCommentInfo o) {
		return false;
	}
}
