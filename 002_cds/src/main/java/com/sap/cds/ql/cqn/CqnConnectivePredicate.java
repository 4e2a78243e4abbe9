package com.sap.cds.ql.cqn;

import java.util.List;

/**
 * Represents predicates connected by AND or OR.
 *
 */
public interface CqnConnectivePredicate extends CqnPredicate {

	/**
	 * The connectives.
	 */
	enum Operator {
		AND, OR
	}

	/**
	 * The connective.
	 * @return the operator
	 */
	Operator operator();

	/**
	 * The connected predicates.
	 * @return the predicates, in order
	 */
	List<CqnPredicate> predicates();

	@Override
	default void accept(CqnVisitor visitor) {
		// The connected predicates are visited before the connective itself.
		predicates().forEach(p -> p.accept(visitor));
		visitor.visit(this);
	}

}
