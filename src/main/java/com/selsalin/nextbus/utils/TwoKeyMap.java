package com.selsalin.nextbus.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values by the pair (service id, headsign); values() gives them in the order they were put.
 */
public class TwoKeyMap<V> {
	/**
	 * Arrays.asList lists compare and hash by their elements, so the new list built on each call
	 * finds the entry put earlier; a null headsign is a key of its own.
	 */
	private final Map<List<Object>, V> map = new LinkedHashMap<List<Object>, V>();

	public V get(int serviceId, String headsign) {
		return map.get(Arrays.<Object>asList(serviceId, headsign));
	}

	public void put(int serviceId, String headsign, V value) {
		map.put(Arrays.<Object>asList(serviceId, headsign), value);
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}

	public Collection<V> values() {
		return map.values();
	}
}
