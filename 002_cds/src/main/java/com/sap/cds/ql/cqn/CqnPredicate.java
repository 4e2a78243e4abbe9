package com.sap.cds.ql.cqn;

/**
 * Represents a predicate, that is a boolean-valued expression, within a CQN statement.
 *
 */
public interface CqnPredicate extends CqnExpression {

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
