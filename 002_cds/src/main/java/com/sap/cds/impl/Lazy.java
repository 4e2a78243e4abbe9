package com.sap.cds.impl;

/**
 * A value that is loaded on first access; a value that is not yet loaded is left out when data is
 * rendered as JSON.
 */
public interface Lazy {

	/**
	 * Whether the value has been loaded.
	 *
	 * @return {@code true} if the value is loaded
	 */
	boolean isLoaded();

}
