package com.sap.cds.ql.cqn;

/**
 * Represents the arithmetic negation of a value.
 *
 */
public interface CqnArithmeticNegation extends CqnExpression {

	/**
	 * The negated value.
	 * @return the value
	 */
	CqnValue value();

	@Override
	default boolean isNegation() {
		return true;
	}

	@Override
	default CqnArithmeticNegation asNegation() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		value().accept(visitor);
		visitor.visit(this);
	}

}
