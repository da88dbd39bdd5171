/*
 * Keeps keys in insertion order in a list, next to a HashMap used for lookup.
 */
package cc.hefei.bbs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MyLinkedMap<K, V> implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<K> list = new ArrayList<K>();
	private HashMap<K, V> map = new HashMap<K, V>();
	
	public ArrayList<K> getList() {
		return list;
	}
	public HashMap<K, V> getMap() {
		return map;
	}
	/**
	 * Putting a key that already exists appends it to the list again, while the map only replaces
	 * its value. For example, put(a,1) then put(a,2) gives the list [a,a] and the map {a=2}.
	 */
	public void put(K key,V value) {
		list.add(key);
		map.put(key, value);
	}
}
