package com.sap.cds.ql.cqn;

/**
 * Represents a binary arithmetic expression.
 *
 */
public interface CqnArithmeticExpression extends CqnExpression {

	/**
	 * The arithmetic operators.
	 */
	enum Operator {
		ADD("+"), SUB("-"), MUL("*"), DIV("/");

		private final String symbol;

		Operator(String symbol) {
			this.symbol = symbol;
		}

		/**
		 * The symbol of the operator in CQN.
		 * @return the symbol
		 */
		public String symbol() {
			return symbol;
		}
	}

	/**
	 * The left operand.
	 * @return the left operand
	 */
	CqnValue left();

	/**
	 * The operator.
	 * @return the operator
	 */
	Operator operator();

	/**
	 * The right operand.
	 * @return the right operand
	 */
	CqnValue right();

	@Override
	default boolean isArithmeticExpression() {
		return true;
	}

	@Override
	default CqnArithmeticExpression asArithmeticExpression() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		// Operands are visited before the expression itself.
		left().accept(visitor);
		right().accept(visitor);
		visitor.visit(this);
	}

}
