package com.sap.cds.ql.cqn;

/**
 * Represents the star that selects all elements.
 *
 */
public interface CqnStar extends CqnSelectListItem {

	/**
	 * A {@link CqnStar} is always a star.
	 */
	@Override
	default boolean isStar() {
		return true;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
