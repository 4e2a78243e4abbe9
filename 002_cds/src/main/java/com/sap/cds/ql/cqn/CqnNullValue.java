package com.sap.cds.ql.cqn;

/**
 * Represents the null value within a CQN statement.
 *
 */
public interface CqnNullValue extends CqnValue {

	/**
	 * A {@link CqnNullValue} is always the null value.
	 */
	@Override
	default boolean isNullValue() {
		return true;
	}

	@Override
	default CqnNullValue asNullValue() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
