package com.sap.cds.ql.cqn;

import java.util.Optional;

/**
 * Represents the test whether any or all targets of an association path match a predicate.
 *
 */
public interface CqnMatchPredicate extends CqnPredicate {

	/**
	 * Whether any or all targets must match.
	 */
	enum Quantifier {
		ANY, ALL
	}

	/**
	 * The association path.
	 * @return the ref of the path
	 */
	CqnStructuredTypeRef ref();

	/**
	 * The quantifier.
	 * @return the quantifier
	 */
	Quantifier quantifier();

	/**
	 * The predicate that the targets must match.
	 * @return the predicate, empty if any target matches
	 */
	Optional<CqnPredicate> predicate();

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
