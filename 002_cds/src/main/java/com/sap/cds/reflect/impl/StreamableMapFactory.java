package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsNamed;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Creates {@link StreamableMap}s of {@link CdsNamed} objects, keyed by {@link CdsNamed#getKey()}.
 */
public class StreamableMapFactory {

	private static final StreamableMap<?> EMPTY = new MapBacked<>(Collections.emptyMap());

	private StreamableMapFactory() {
	}

	/**
	 * Creates a {@link StreamableMap} of the given objects. Of several objects with the same key the
	 * last one is kept.
	 *
	 * @param values the objects
	 * @param <T> the type of the objects
	 * @return the {@link StreamableMap}
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CdsNamed> StreamableMap<T> create(Collection<? extends T> values) {
		// Most definitions carry no annotations, so they all share one empty instance.
		if (values.isEmpty()) {
			return (StreamableMap<T>) EMPTY;
		}
		Map<String, T> map = new LinkedHashMap<>(values.size() * 4 / 3 + 1);
		values.forEach(v -> map.put(v.getKey(), v));
		return new MapBacked<>(map);
	}

	private static class MapBacked<T> implements StreamableMap<T> {

		private final Map<String, T> map;

		private MapBacked(Map<String, T> map) {
			this.map = map;
		}

		@Override
		public T get(String key) {
			return map.get(key);
		}

		@Override
		public Stream<T> stream() {
			return map.values().stream();
		}
	}
}
