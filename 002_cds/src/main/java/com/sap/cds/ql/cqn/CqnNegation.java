package com.sap.cds.ql.cqn;

/**
 * Represents the logical negation of a predicate.
 *
 */
public interface CqnNegation extends CqnPredicate {

	/**
	 * The negated predicate.
	 * @return the predicate
	 */
	CqnPredicate predicate();

	@Override
	default void accept(CqnVisitor visitor) {
		predicate().accept(visitor);
		visitor.visit(this);
	}

}
