package com.sap.cds.ql.cqn;

import java.util.Map;

/**
 * Represents a structured literal.
 */
public interface CqnStructuredLiteral extends CqnLiteral<Map<String, Object>> {

	/**
	 * A {@link CqnStructuredLiteral} is always a structured literal.
	 */
	@Override
	default boolean isStructured() {
		return true;
	}

	@Override
	default CqnStructuredLiteral asStructured() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
