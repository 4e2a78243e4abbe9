package com.sap.cds.ql.cqn;

import com.sap.cds.JSONizable;

import java.util.Optional;

/**
 * Represents the limit of a query: the number of rows and the number of rows to skip first.
 *
 */
public interface CqnLimit extends JSONizable {

	/**
	 * The maximum number of rows.
	 * @return the top value
	 */
	long top();

	/**
	 * The number of rows to skip.
	 * @return the skip value
	 */
	long skip();

	/**
	 * The maximum number of rows as a literal.
	 * @return the rows
	 */
	CqnNumericLiteral<Long> limit();

	/**
	 * The number of rows to skip as a literal.
	 * @return the offset, empty if no rows are skipped
	 */
	Optional<CqnNumericLiteral<Long>> offset();

}
