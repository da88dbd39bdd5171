/*
 * Parses a JSON string of listing filter options into lists of hot categories, hot districts,
 * categories, districts, sort orders and nearby ranges, and keeps one shared instance of the
 * result. getInstance builds that instance on first use through the constructor. The constructor
 * also copies the two hot lists into static fields, so other code can read them without holding
 * the instance. Each list stays null when its key is absent. The category, district and sort lists
 * begin with an extra "all" or default entry, placed ahead of the parsed items.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.bean.BaseBean;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LifeBaseInfo extends BaseBean {
	/**
	 * Overwritten by each construction that gets past the hot_category step. It is null when the
	 * most recently parsed JSON had no hot_category key.
	 */
	public static List<Category> hot_categories_staitc = null;
	public static List<District> hot_districts_static = null;
	private static LifeBaseInfo lifeInfo = null;

	/**
	 * Only the first successful call parses anything; later calls return the cached instance and
	 * ignore their argument. If the constructor throws, the stack trace is printed and null is
	 * returned, and the next call tries again.
	 */
	public static LifeBaseInfo getInstance(String jsonString) {
		if (lifeInfo == null) {
			try {
				lifeInfo = new LifeBaseInfo(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lifeInfo;
	}

	private List<Category> hot_categories;
	private List<District> hot_districts;
	private List<Category> categories;
	private List<District> districts;
	private List<OrderBy> orderBys;

	private List<NearbyRange> nearbyRanges;

	/**
	 * Each array value is fetched with getString and parsed again as a JSONArray. Each element is
	 * turned back into a string and passed to the item type's string constructor. A JSONException
	 * at any step ends construction, so the lists after that step are never set.
	 */
	public LifeBaseInfo(String jsonString) throws JSONException,
			HtppApiException {
		JSONObject json = new JSONObject(jsonString);

		JSONArray jsonArr;
		if (json.has("hot_category")) {
			hot_categories = new ArrayList<Category>();
			jsonArr = new JSONArray(json.getString("hot_category"));

			for (int i = 0; i < jsonArr.length(); i++) {
				hot_categories.add(new Category(jsonArr.getJSONObject(i)
						.toString()));
			}

		}
		hot_categories_staitc = this.hot_categories;
		if (json.has("hot_district")) {
			hot_districts = new ArrayList<District>();
			jsonArr = new JSONArray(json.getString("hot_district"));
			for (int i = 0; i < jsonArr.length(); i++) {
				hot_districts.add(new District(jsonArr.getJSONObject(i)
						.toString()));
			}
		}
		hot_districts_static = this.hot_districts;
		if (json.has("category")) {
			categories = new ArrayList<Category>();
			// Index 0 is an "all categories" choice with an empty id, and the parsed categories
			// follow it. A JSON array of 5 items therefore gives a list of 6.
			categories.add(new Category("", "全部分类", "allCategory", null));
			jsonArr = new JSONArray(json.getString("category"));
			for (int i = 0; i < jsonArr.length(); i++) {
				categories.add(new Category(
						jsonArr.getJSONObject(i).toString()));
			}
		}
		if (json.has("district")) {
			districts = new ArrayList<District>();
			// Districts follow the same pattern: an "all districts" entry with an empty id comes
			// first.
			districts.add(new District("", "全部商圈", "allDistrict", null));
			jsonArr = new JSONArray(json.getString("district"));
			for (int i = 0; i < jsonArr.length(); i++) {
				districts.add(new District(jsonArr.getJSONObject(i).toString()));
			}
		}
		if (json.has("orderby")) {
			orderBys = new ArrayList<OrderBy>();
			// The default sort entry has a null id, unlike the category and district entries,
			// which use an empty string.
			orderBys.add(new OrderBy(null,"默认排序"));
			jsonArr = new JSONArray(json.getString("orderby"));
			for (int i = 0; i < jsonArr.length(); i++) {
				orderBys.add(new OrderBy(jsonArr.getJSONObject(i).toString()));
			}
		}
		if (json.has("nearbyrange")) {
			// Ranges get no leading default entry; the list holds only the parsed items.
			nearbyRanges = new ArrayList<NearbyRange>();
			jsonArr = new JSONArray(json.getString("nearbyrange"));
			for (int i = 0; i < jsonArr.length(); i++) {
				nearbyRanges.add(new NearbyRange(jsonArr.getJSONObject(i)
						.toString()));
			}
		}
	}

	public List<Category> getHot_categories() {
		return hot_categories;
	}

	public void setHot_categories(List<Category> hot_categories) {
		this.hot_categories = hot_categories;
	}

	public List<District> getHot_districts() {
		return hot_districts;
	}

	public void setHot_districts(List<District> hot_districts) {
		this.hot_districts = hot_districts;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public List<District> getDistricts() {
		return districts;
	}

	public void setDistricts(List<District> districts) {
		this.districts = districts;
	}

	public List<OrderBy> getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(List<OrderBy> orderBys) {
		this.orderBys = orderBys;
	}

	public List<NearbyRange> getNearbyRanges() {
		return nearbyRanges;
	}

	public void setNearbyRanges(List<NearbyRange> nearbyRanges) {
		this.nearbyRanges = nearbyRanges;
	}

}
