package com.sap.cds.ql.cqn;

import com.sap.cds.JSONizable;

import java.util.Optional;

/**
 * Represents the lock that a query sets on the selected rows.
 *
 */
public interface CqnLock extends JSONizable {

	/**
	 * The lock modes.
	 */
	enum Mode {
		SHARED, EXCLUSIVE
	}

	/**
	 * The lock mode.
	 * @return the mode
	 */
	Mode mode();

	/**
	 * How long to wait for the lock.
	 * @return the timeout in seconds, empty to wait the default time
	 */
	Optional<Integer> timeout();

}
