package com.sap.cds.ql.cqn;

/**
 * Represents a numeric literal.
 *
 * @param <T>
 *          the type of the value
 */
public interface CqnNumericLiteral<T extends Number> extends CqnLiteral<T> {

	/**
	 * A {@link CqnNumericLiteral} is always a numeric literal.
	 */
	@Override
	default boolean isNumeric() {
		return true;
	}

	@Override
	default CqnNumericLiteral<T> asNumber() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
