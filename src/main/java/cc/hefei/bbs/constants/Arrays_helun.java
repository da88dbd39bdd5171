/*
 * Translates between city display names, short city codes and coordinate pairs, using two static
 * maps that are filled lazily on the first lookup that needs them. getCiytLoaction parses a stored
 * "a,b" string into two doubles. getCity looks a display name up directly, while getCityShowname
 * has to scan the name map backwards, from code to name.
 */
package cc.hefei.bbs.constants;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Arrays_helun {
	
	/**
	 * A LinkedHashMap keyed by display name, so iteration follows the order of the put calls in
	 * initCitys.
	 */
	private static Map<String ,String> citys;
	
	/**
	 * Keyed by city code. The value is two decimal numbers separated by one comma.
	 */
	private static Map<String ,String> cityLocation;
	
	
	public static String[] editMenu = new String[] { "删除" };	
	
	
	
	private static void initCityLoaction(){
		cityLocation = new HashMap<String, String>();
		
		cityLocation.put("nj", "32.06447,118.80451");
		cityLocation.put("hf", "31.81973,117.23071");
		cityLocation.put("wx", "31.56848,120.30546");
		cityLocation.put("wh", "31.29474,118.51381");
		cityLocation.put("hz", "30.28333,120.16135");
		cityLocation.put("cz", "31.81199,119.97635");
		cityLocation.put("sz", "31.29822,120.58575");
		cityLocation.put("ks", "31.38177,120.98261");
		cityLocation.put("xa", "34.34197,108.93984");
		cityLocation.put("cq", "29.56383,106.55271");
		cityLocation.put("sy", "41.805342,123.433928");
	}
	
	
	
	private static void initCitys(){
		citys = new LinkedHashMap<String, String>();
		
		citys.put("南京","nj");
		citys.put("合肥市","hf");
		citys.put("无锡","wx");
		citys.put("芜湖","wh");
		citys.put("杭州","hz");
		citys.put("常州","cz");
		citys.put("苏州","sz");
		citys.put("昆山","ks");
		citys.put("西安","xa");
		citys.put("重庆","cq");
		
	}
	
	
	/**
	 * city must be a key of cityLocation. For example, "hf" splits "31.81973,117.23071" into
	 * {31.81973, 117.23071}, and element 0 is the text before the comma.
	 */
	public static double[] getCiytLoaction(String city){
		if(cityLocation==null){
			initCityLoaction();
		}
		
		String loaction = cityLocation.get(city);
		double[] l = new double[2];
		
		l[0] = Double.parseDouble(loaction.split(",")[0]);
		l[1] = Double.parseDouble(loaction.split(",")[1]);
		
		return l;
	}
	
	
	/**
	 * Compares city with every value in the map and keeps the key of the last match. It returns ""
	 * when nothing matches, for example "sy", which has coordinates but no display name.
	 */
	public static String getCityShowname(String city){
		if(citys==null){
			initCitys();
		}
		
		String showname ="";
		
		Set<Entry<String, String>> allCitys = citys.entrySet();
		for (Map.Entry<String, String> entry : allCitys) {
			if(city.equals(entry.getValue())){
				showname = entry.getKey();
			}
		}
		return showname;
	}
	
	/**
	 * The lookup needs the exact display text, for example "合肥市". Any name missing from the map
	 * returns null.
	 */
	public static String getCity(String showname){
		if(citys==null){
			initCitys();
		}
		
		return citys.get(showname);
		
	}
	
}
