package com.sap.cds;

import java.util.Iterator;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * Finds implementations of the library's service interfaces through {@link ServiceLoader}, that
 * is through their registration in {@code META-INF/services}.
 */
public class Cds4jServiceLoader {

	private Cds4jServiceLoader() {
	}

	/**
	 * Finds the first registered implementation of a service interface.
	 *
	 * @param service the service interface
	 * @return the implementation, or an empty {@link Optional} if none is registered
	 */
	public static <T> Optional<T> find(Class<T> service) {
		Iterator<T> implementations = ServiceLoader.load(service, classLoader()).iterator();
		return implementations.hasNext() ? Optional.of(implementations.next()) : Optional.empty();
	}

	/**
	 * Loads the first registered implementation of a service interface.
	 *
	 * @param service the service interface
	 * @return the implementation
	 * @throws CdsException if no implementation is registered
	 */
	public static <T> T load(Class<T> service) {
		return find(service).orElseThrow(
				() -> new CdsException("Cannot find implementation for " + service.getName()));
	}

	private static ClassLoader classLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : Cds4jServiceLoader.class.getClassLoader();
	}

}
