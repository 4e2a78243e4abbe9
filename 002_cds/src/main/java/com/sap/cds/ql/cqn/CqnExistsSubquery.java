package com.sap.cds.ql.cqn;

/**
 * Represents the EXISTS predicate for sub-queries, i.e. queries within queries.
 *
 */
public interface CqnExistsSubquery extends CqnPredicate {

	/**
	 * Name used for the outer query inside a sub-query.
	 */
	String OUTER = "$outer";

	/**
	 * The sub-query associated with the predicate.
	 * @return predicate sub-query (never <code>null</code>)
	 */
	CqnSelect subquery();

	@Override
  default void accept(CqnVisitor visitor) {
		// Only the predicate itself is visited; the sub-query is not traversed here.
		visitor.visit(this);
	}

}
