package com.sap.cds;

/**
 * An object that can render itself as JSON.
 */
public interface JSONizable {

	/**
	 * Renders this object as JSON.
	 *
	 * @return the JSON representation
	 */
	String toJson();

}
