package com.sap.cds.ql.cqn;

/**
 * Represents an expression within a CQN statement.
 *
 */
public interface CqnExpression extends CqnValue {

	/**
	 * A {@link CqnExpression} is always an expression.
	 */
	@Override
	default boolean isExpression() {
		return true;
	}

	@Override
	default CqnExpression asExpression() {
		return this;
	}

	/**
	 * Whether this is a {@link CqnArithmeticExpression}.
	 * @return {@code true} if it is a {@link CqnArithmeticExpression}
	 */
	default boolean isArithmeticExpression() {
		return false;
	}

	/**
	 * Whether this is a {@link CqnArithmeticNegation}.
	 * @return {@code true} if it is a {@link CqnArithmeticNegation}
	 */
	default boolean isNegation() {
		return false;
	}

	/**
	 * Casts this to a {@link CqnArithmeticExpression}.
	 * @return instance of {@link CqnArithmeticExpression}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnArithmeticExpression}
	 */
	default CqnArithmeticExpression asArithmeticExpression() {
		throw new ClassCastException("Cannot cast to " + CqnArithmeticExpression.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnArithmeticNegation}.
	 * @return instance of {@link CqnArithmeticNegation}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnArithmeticNegation}
	 */
	default CqnArithmeticNegation asNegation() {
		throw new ClassCastException("Cannot cast to " + CqnArithmeticNegation.class.getSimpleName());
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
