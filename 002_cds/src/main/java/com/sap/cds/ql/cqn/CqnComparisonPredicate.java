package com.sap.cds.ql.cqn;

/**
 * Represents the comparison of two values.
 *
 */
public interface CqnComparisonPredicate extends CqnPredicate {

	/**
	 * The comparison operators.
	 */
	enum Operator {
		EQ("="), NE("<>"), GT(">"), LT("<"), GE(">="), LE("<="), IS("is"), IS_NOT("is not");

		/**
		 * The symbol of the operator in CQN.
		 */
		public final String symbol;

		Operator(String symbol) {
			this.symbol = symbol;
		}
	}

	/**
	 * The left-hand side of the comparison.
	 * @return the left value
	 */
	CqnValue left();

	/**
	 * The comparison operator.
	 * @return the operator
	 */
	Operator operator();

	/**
	 * The right-hand side of the comparison.
	 * @return the right value
	 */
	CqnValue right();

	@Override
	default void accept(CqnVisitor visitor) {
		left().accept(visitor);
		right().accept(visitor);
		visitor.visit(this);
	}

}
