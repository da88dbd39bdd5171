/*
 * Plain bean describing a shop. It holds id, picture, name, grade, average price, address, phone,
 * introduction, coordinates, distance, discount, district, category, abstract and link, plus int
 * flags for union, member, favourite and event. It has no parsing of its own: values come through
 * the setters or through the SharedPreferencesDTO base. isSame matches shops by s_id only.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class ShopBaseInfo extends SharedPreferencesDTO<ShopBaseInfo> {
	private static final long serialVersionUID = 1L;
	/**
	 * The only constructor. Every String field starts null and every number starts 0 until it is
	 * set.
	 */
	public ShopBaseInfo() {}

	private String s_id;
	public String getS_category() {
		return s_category;
	}

	public void setS_category(String s_category) {
		this.s_category = s_category;
	}

	public String getCa_abstract() {
		return ca_abstract;
	}

	public void setCa_abstract(String ca_abstract) {
		this.ca_abstract = ca_abstract;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	private String s_pic;
	private String s_name;
	/**
	 * The grade is the only float field; every other numeric field is an int that defaults to 0.
	 */
	private float s_grade;
	private String s_averprice;
	private String s_address;
	private String s_tel;
	private String s_introd;
	private int s_isunion;
	private int u_ismember;
	private int u_isfaved;
	/**
	 * Longitude and latitude are stored as strings, so callers have to parse them before doing any
	 * arithmetic.
	 */
	private String s_long;
	private String s_lat;
	private String distance;
	private String discount;
	private int has_event;
	private String memberid_info;
	private String s_district;
	private String s_category;
	private String ca_abstract;
	private String shop_url;

	public String getS_district() {
		return s_district;
	}

	public void setS_district(String s_district) {
		this.s_district = s_district;
	}

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getS_pic() {
		return s_pic;
	}

	public void setS_pic(String s_pic) {
		this.s_pic = s_pic;
	}

	public String getS_name() {
		return s_name;
	}

	public void setS_name(String s_name) {
		this.s_name = s_name;
	}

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

	public String getS_address() {
		return s_address;
	}

	public void setS_address(String s_address) {
		this.s_address = s_address;
	}

	public String getS_tel() {
		return s_tel;
	}

	public void setS_tel(String s_tel) {
		this.s_tel = s_tel;
	}

	public String getS_introd() {
		return s_introd;
	}

	public void setS_introd(String s_introd) {
		this.s_introd = s_introd;
	}

	public int getS_isunion() {
		return s_isunion;
	}

	public void setS_isunion(int s_isunion) {
		this.s_isunion = s_isunion;
	}

	public int getU_ismember() {
		return u_ismember;
	}

	public void setU_ismember(int u_ismember) {
		this.u_ismember = u_ismember;
	}

	public int getU_isfaved() {
		return u_isfaved;
	}

	public void setU_isfaved(int u_isfaved) {
		this.u_isfaved = u_isfaved;
	}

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

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public int getHas_event() {
		return has_event;
	}

	public void setHas_event(int has_event) {
		this.has_event = has_event;
	}

	public String getMemberid_info() {
		return memberid_info;
	}

	public void setMemberid_info(String memberid_info) {
		this.memberid_info = memberid_info;
	}

	/**
	 * Two shops are the same when their ids are equal, whatever their other fields hold. The
	 * argument's s_id must not be null, because equals is called on it. If this shop's s_id is
	 * null, the result is false.
	 */
	@Override
	public boolean isSame(ShopBaseInfo o) {
		return o.getS_id().equals(this.getS_id());
	}

}
