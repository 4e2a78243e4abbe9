package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnLimit;

/**
 * A limit of the rows of a result.
 */
public interface Limit extends CqnLimit {

	/**
	 * Creates a limit with the given top and skip.
	 *
	 * @param top
	 *          the maximum number of rows
	 * @param skip
	 *          the number of rows to skip
	 * @return the limit
	 */
	Limit limit(long top, long skip);

}
