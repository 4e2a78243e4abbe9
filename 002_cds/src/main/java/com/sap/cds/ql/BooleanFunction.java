package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnFunc;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.cqn.CqnVisitor;

/**
 * A call of a function with a boolean result, usable as a {@link Predicate}.
 */
public interface BooleanFunction extends Predicate, CqnFunc {

	/**
	 * Replaces the arguments of this function call.
	 *
	 * @param args
	 *          the new arguments
	 * @return this function call
	 */
	BooleanFunction args(CqnValue... args);

	@Override
	default void accept(CqnVisitor visitor) {
		// visited as a predicate, like any predicate without a visit method of its own
		Predicate.super.accept(visitor);
	}

}
