package com.sap.cds;

import java.util.Map;

/**
 * A data entry: a map of element names to values.
 */
public interface CdsData extends Map<String, Object> {

	/**
	 * Whether this entry is marked for removal; such an entry is rendered with an {@code @removed}
	 * annotation.
	 *
	 * @return {@code true} if the entry is to be removed
	 */
	boolean isForRemoval();

}
