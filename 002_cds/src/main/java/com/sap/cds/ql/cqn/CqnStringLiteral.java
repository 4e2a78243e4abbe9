package com.sap.cds.ql.cqn;

/**
 * Represents a string literal.
 */
public interface CqnStringLiteral extends CqnLiteral<String> {

	/**
	 * A {@link CqnStringLiteral} is always a string literal.
	 */
	@Override
	default boolean isString() {
		return true;
	}

	@Override
	default CqnStringLiteral asString() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
