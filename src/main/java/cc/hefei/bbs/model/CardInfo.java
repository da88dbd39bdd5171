/*
 * Holds one membership card together with its shop's name, discount, coordinates, distance and
 * membership flags as plain fields. It extends SharedPreferencesDTO. Data comes in through the
 * full constructor or the setters and goes out through the matching getters, with no parsing or
 * checks.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/** 我的会员卡信息
 */
public class CardInfo extends SharedPreferencesDTO<CardInfo>  {
	
	private String s_id ;
	/**
	 *  卡的图片地址
	 */
	private String ca_pic ;
	/**
	 * 商家名称
	 */
	private String ca_shop ;
	/**
	 *  折扣
	 */
	private String ca_discount;
	/**
	 * 会员卡号
	 */
	private String ca_abstract ;
	/**
	 * 亮卡后优惠
	 */
	private int enjoy_when_show ;
	/**
	 * 会员卡描述
	 */
	private String ca_des ;
	/**
	 * 商家总会员数
	 */
	private String member_sum ;
	/**
	 *  是否是会员
	 */
	private String u_ismember;
	/**
	 * 商家坐标-X轴
	 */
	private String s_long ;
	/**
	 * 商家坐标-Y轴
	 */
	private String s_lat ;
	/**
	 * 距离
	 */
	private String distance ;
	/**
	 * 商家是否是会员
	 */
	private int s_isunion ;
	/**
	 * 成为会员的id
	 */
	private String memberid_info;
	
	/**
	 * Leaves every String null and every int 0 until the setters are called.
	 */
	public CardInfo(){}

	
	/**
	 * The parameter order differs from the field order: ca_des comes before enjoy_when_show here.
	 * Positional callers must follow this signature, not the field list.
	 */
	public CardInfo(String s_id, String ca_pic, String ca_shop,
			String ca_discount, String ca_abstract, String ca_des,
			int enjoy_when_show, String member_sum, String u_ismember,
			String s_long, String s_lat, String distance, int s_isunion,
			String memberid_info) {
		super();
		this.s_id = s_id;
		this.ca_pic = ca_pic;
		this.ca_shop = ca_shop;
		this.ca_discount = ca_discount;
		this.ca_abstract = ca_abstract;
		this.ca_des = ca_des;
		// enjoy_when_show and s_isunion are ints, while u_ismember is a String. The two member
		// flags are therefore read and compared in different ways.
		this.enjoy_when_show = enjoy_when_show;
		this.member_sum = member_sum;
		this.u_ismember = u_ismember;
		this.s_long = s_long;
		this.s_lat = s_lat;
		this.distance = distance;
		this.s_isunion = s_isunion;
		this.memberid_info = memberid_info;
	}

	public String getS_id() {
		return s_id;
	}
	public void setS_id(String s_id) {
		this.s_id = s_id;
	}
	public String getCa_pic() {
		return ca_pic;
	}
	public void setCa_pic(String ca_pic) {
		this.ca_pic = ca_pic;
	}
	public String getCa_shop() {
		return ca_shop;
	}
	public void setCa_shop(String ca_shop) {
		this.ca_shop = ca_shop;
	}
	public String getCa_discount() {
		return ca_discount;
	}
	public void setCa_discount(String ca_discount) {
		this.ca_discount = ca_discount;
	}
	public String getCa_abstract() {
		return ca_abstract;
	}
	public void setCa_abstract(String ca_abstract) {
		this.ca_abstract = ca_abstract;
	}
	public int getEnjoy_when_show() {
		return enjoy_when_show;
	}
	public void setEnjoy_when_show(int enjoy_when_show) {
		this.enjoy_when_show = enjoy_when_show;
	}
	public String getCa_des() {
		return ca_des;
	}
	public void setCa_des(String ca_des) {
		this.ca_des = ca_des;
	}
	public String getMember_sum() {
		return member_sum;
	}
	public void setMember_sum(String member_sum) {
		this.member_sum = member_sum;
	}
	public String getU_ismember() {
		return u_ismember;
	}
	public void setU_ismember(String u_ismember) {
		this.u_ismember = u_ismember;
	}
	/**
	 * The coordinates and the distance are kept as text exactly as set. Any arithmetic on them
	 * means parsing them first, and a value that is not numeric will then fail.
	 */
	public String getS_long() {
		return s_long;
	}
	public void setS_long(String s_long) {
		this.s_long = s_long;
	}
	public String getS_lat() {
		return s_lat;
	}
	public void setS_lat(String s_lat) {
		this.s_lat = s_lat;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public int getS_isunion() {
		return s_isunion;
	}
	public void setS_isunion(int s_isunion) {
		this.s_isunion = s_isunion;
	}
	public String getMemberid_info() {
		return memberid_info;
	}
	/**
	 * memberid_info is stored as given; nothing here links it to u_ismember.
	 */
	public void setMemberid_info(String memberid_info) {
		this.memberid_info = memberid_info;
	}


	@Override
	public boolean isSame(CardInfo o) {
		return false;
	}
}
