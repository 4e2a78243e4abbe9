package com.sap.cds.reflect.impl;

import java.util.stream.Stream;

/**
 * A read-only collection of named objects that is looked up by key and streamed in the order the
 * objects were added.
 *
 * @param <T> the type of the objects
 */
public interface StreamableMap<T> {

	/**
	 * Returns the object with the given key.
	 *
	 * @param key the key of the object
	 * @return the object or {@code null} if there is none with this key
	 */
	T get(String key);

	/**
	 * Returns the objects in the order they were added.
	 *
	 * @return a {@link Stream} of the objects
	 */
	Stream<T> stream();
}
