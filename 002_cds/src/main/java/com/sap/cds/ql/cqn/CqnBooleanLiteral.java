package com.sap.cds.ql.cqn;

/**
 * Represents a boolean literal.
 */
public interface CqnBooleanLiteral extends CqnLiteral<Boolean> {

	/**
	 * A {@link CqnBooleanLiteral} is always a boolean literal.
	 */
	@Override
	default boolean isBoolean() {
		return true;
	}

	@Override
	default CqnBooleanLiteral asBoolean() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
