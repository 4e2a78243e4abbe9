package com.sap.cds;

import java.util.List;

/**
 * A list of data entries.
 *
 * @param <T> the type of the entries
 */
public interface CdsList<T> extends List<T> {

	/**
	 * Whether this list is a delta of changes rather than the complete list; a delta list is
	 * rendered under its key with {@code @delta} appended.
	 *
	 * @return {@code true} if the list is a delta
	 */
	boolean isDelta();

}
