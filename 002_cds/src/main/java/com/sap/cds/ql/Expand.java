package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnExpand;
import com.sap.cds.ql.cqn.CqnSortSpecification;

import java.util.List;
import java.util.function.Function;

/**
 * An expand of an association, with its items, order and limit.
 *
 * @param <T>
 *          the target type of the association
 */
public interface Expand<T extends StructuredType<T>> extends CqnExpand, Selectable {

	Expand<T> as(String alias);

	/**
	 * Limits the expanded rows.
	 *
	 * @param top
	 *          the maximum number of rows
	 * @param skip
	 *          the number of rows to skip
	 * @return this expand
	 */
	Expand<T> limit(long top, long skip);

	Expand<T> orderBy(List<CqnSortSpecification> sortSpec);

	Expand<T> orderBy(String... refs);

	Expand<T> orderBy(Function<T, CqnSortSpecification> sort);

	Expand<T> orderBy(Function<T, CqnSortSpecification> sort1, Function<T, CqnSortSpecification> sort2);

	Expand<T> orderBy(Function<T, CqnSortSpecification> sort1, Function<T, CqnSortSpecification> sort2,
			Function<T, CqnSortSpecification> sort3);

	Expand<T> orderBy(Function<T, CqnSortSpecification> sort1, Function<T, CqnSortSpecification> sort2,
			Function<T, CqnSortSpecification> sort3, Function<T, CqnSortSpecification> sort4);

	Expand<T> orderBy(Function<T, CqnSortSpecification> sort1, Function<T, CqnSortSpecification> sort2,
			Function<T, CqnSortSpecification> sort3, Function<T, CqnSortSpecification> sort4,
			Function<T, CqnSortSpecification> sort5);

	@SuppressWarnings("unchecked")
	Expand<T> orderBy(Function<T, CqnSortSpecification>... sortSpec);

}
