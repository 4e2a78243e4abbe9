package com.sap.cds.ql.cqn;

import java.time.temporal.Temporal;

/**
 * Represents a temporal literal.
 *
 * @param <T>
 *          the type of the value
 */
public interface CqnTemporalLiteral<T extends Temporal> extends CqnLiteral<T> {

	/**
	 * A {@link CqnTemporalLiteral} is always a temporal literal.
	 */
	@Override
	default boolean isTemporal() {
		return true;
	}

	@Override
	default CqnTemporalLiteral<T> asTemporal() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
