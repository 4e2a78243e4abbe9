package com.sap.cds.ql.cqn;

import java.util.List;

/**
 * Selects items, in an order and with a limit, from a structured type: a query or an expand.
 *
 */
public interface CqnEntitySelector {

	/**
	 * The selected items.
	 * @return the items
	 */
	List<CqnSelectListItem> items();

	/**
	 * The sort specifications.
	 * @return the sort specifications, in order
	 */
	List<CqnSortSpecification> orderBy();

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
	 * Whether the number of rows is limited or rows are skipped.
	 * @return {@code true} if a top value (zero or more) or a skip value is set
	 */
	default boolean hasLimit() {
		return top() >= 0 || skip() > 0;
	}

}
