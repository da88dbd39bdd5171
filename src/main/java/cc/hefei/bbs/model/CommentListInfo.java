/*
 * Holds one row of a comment list: the shop it belongs to, the comment id, the member name, the
 * time, the score, the average spend and the text. It extends SharedPreferencesDTO and only stores
 * and returns these values.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class CommentListInfo extends SharedPreferencesDTO<CommentListInfo> {

	private static final long serialVersionUID = -9208489539090287896L;

	/**
	 * The shop summary the comment refers to. It stays null until setShop is called.
	 */
	private ShopBaseInfo shop;
	/**
	 * 评论ID
	 */
	private String cmt_id;
	/**
	 * 会员名称
	 */
	private String u_name;
	/**
	 * 评论时间
	 */
	private String cmt_dateline;
	/**
	 * 评论分数
	 */
	private float s_grade;
	/**
	 * 评论人均消费
	 */
	private String s_averprice;
	/**
	 * 评论内容
	 */
	private String content;

	public ShopBaseInfo getShop() {
		return shop;
	}

	public void setShop(ShopBaseInfo shop) {
		this.shop = shop;
	}

	public String getCmt_id() {
		return cmt_id;
	}

	public void setCmt_id(String cmt_id) {
		this.cmt_id = cmt_id;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getCmt_dateline() {
		return cmt_dateline;
	}

	/**
	 * Stored as given; no date parsing or formatting happens here.
	 */
	public void setCmt_dateline(String cmt_dateline) {
		this.cmt_dateline = cmt_dateline;
	}

	/**
	 * The score is the only numeric field here. The time and the average spend stay as text,
	 * exactly as set.
	 */
	public float getS_grade() {
		return s_grade;
	}

	public void setS_grade(float s_grade) {
		this.s_grade = s_grade;
	}

	public String getS_averprice() {
		return s_averprice;
	}

	public void setS_averprice(String s_averprice) {
		this.s_averprice = s_averprice;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public boolean isSame(CommentListInfo o) {
		return false;
	}
}
