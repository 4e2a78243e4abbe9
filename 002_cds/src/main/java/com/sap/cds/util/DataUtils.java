package com.sap.cds.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Helpers for the data maps of statements.
 */
public class DataUtils {

	private DataUtils() {
		// utility class
	}

	/**
	 * Copies the map into a new map with the same order of keys; the values are shared.
	 */
	public static Map<String, Object> copyMap(Map<String, ?> map) {
		return new LinkedHashMap<>(map);
	}

	/**
	 * The keys of the map, with the keys of a nested map as dotted paths: {a: 1, b: {c: 2}} gives
	 * "a" and "b.c".
	 */
	@SuppressWarnings("unchecked")
	public static Stream<String> deepMapKeys(Map<String, ?> map) {
		return map.entrySet().stream().flatMap(e -> {
			if (e.getValue() instanceof Map) {
				return deepMapKeys((Map<String, ?>) e.getValue()).map(k -> e.getKey() + "." + k);
			}
			return Stream.of(e.getKey());
		});
	}

}
