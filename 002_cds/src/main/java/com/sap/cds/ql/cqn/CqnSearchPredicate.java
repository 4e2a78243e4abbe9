package com.sap.cds.ql.cqn;

/**
 * Represents a search predicate.
 *
 */
public interface CqnSearchPredicate extends CqnPredicate {

	/**
	 * The search term of the predicate.
	 * @return the search term
	 */
	String searchTerm();

	@Override
	default void accept(CqnVisitor visitor) {
		// Child tokens are visited before the predicate itself, giving a post-order walk.
		tokens().forEach(t -> t.accept(visitor));
		visitor.visit(this);
	}

}
