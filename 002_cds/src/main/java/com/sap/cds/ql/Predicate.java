package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnPredicate;

/**
 * A boolean-valued {@link CqnPredicate} that can be combined with others.
 */
public interface Predicate extends CqnPredicate {

	/**
	 * Connects this predicate with the given predicates by AND.
	 *
	 * @param other
	 *          the second predicate
	 * @param more
	 *          further predicates
	 * @return the conjunction
	 */
	Predicate and(CqnPredicate other, CqnPredicate... more);

	/**
	 * Connects this predicate with the given predicates by OR.
	 *
	 * @param other
	 *          the second predicate
	 * @param more
	 *          further predicates
	 * @return the disjunction
	 */
	Predicate or(CqnPredicate other, CqnPredicate... more);

	/**
	 * Negates this predicate.
	 *
	 * @return the negation
	 */
	Predicate not();

}
