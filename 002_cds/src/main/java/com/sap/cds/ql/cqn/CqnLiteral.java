package com.sap.cds.ql.cqn;

/**
 * Represents a literal within a {@link CqnStatement} that is not bound to any specific type, but can be resolved dynamically in a type-safe way.
 *
 * @param <T>
 *          The associated type of a {@link CqnLiteral}
 */
public interface CqnLiteral<T> extends CqnValue {

	/**
	 * Gets the associated value of a {@link CqnLiteral}.
	 * @return the literal's value
	 */
	T value();

	/**
	 * A {@link CqnLiteral} is always constant.
	 */
	default boolean isConstant() {
		// Not annotated with Override, so it is declared here rather than inherited from CqnValue.
		return true;
	}

	@Override
	default CqnLiteral<?> asLiteral() {
		// Overrides the CqnValue default that throws, so every literal can be read through
		// asLiteral.
		return this;
	}

	/**
	 * A {@link CqnLiteral} is always a literal.
	 */
	@Override
	default boolean isLiteral() {
		return true;
	}

	/**
	 * Whether this is a {@link CqnBooleanLiteral}.
	 * @return {@code true}, whether this is a {@link CqnBooleanLiteral}, {@code false}
	 *         otherwise
	 */
	default boolean isBoolean() {
		// Each is* default returns false; a subtype returns true only for its own kind, and the
		// matching as* cast holds only then.
		return false;
	}

	/**
	 * Whether this is a {@link CqnNumericLiteral}.
	 * @return {@code true}, whether this is a {@link CqnNumericLiteral}, {@code false}
	 *         otherwise.
	 */
	default boolean isNumeric() {
		return false;
	}

	/**
	 * Whether this is a {@link CqnStringLiteral}.
	 * @return {@code true}, whether this is a {@link CqnStringLiteral}, {@code false}
	 *         otherwise.
	 */
	default boolean isString() {
		return false;
	}

	/**
	 * Whether this is a {@link CqnTemporalLiteral}.
	 * @return {@code true}, whether this is a {@link CqnTemporalLiteral}, {@code false}
	 *         otherwise.
	 */
	default boolean isTemporal() {
		return false;
	}

	/**
	 * Whether this is a {@link CqnStructuredLiteral}.
	 * @return {@code true}, whether this is a {@link CqnStructuredLiteral},
	 *         {@code false} otherwise.
	 */
	default boolean isStructured() {
		return false;
	}

	/**
	 * Casts this to a {@link CqnBooleanLiteral}.
	 * @return instance of {@link CqnBooleanLiteral}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnBooleanLiteral}
	 */
	default CqnBooleanLiteral asBoolean() {
		// The as* helpers use an unchecked cast, so a wrong type may fail only where the result is
		// used, not here.
		return as(CqnBooleanLiteral.class);
	}

	/**
	 * Casts this to a {@link CqnStringLiteral}.
	 * @return instance of {@link CqnStringLiteral}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnStringLiteral}
	 */
	default CqnStringLiteral asString() {
		return as(CqnStringLiteral.class);
	}

	/**
	 * Casts this to a {@link CqnNumericLiteral}.
	 * @return instance of {@link CqnNumericLiteral}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnNumericLiteral}
	 */
	default CqnNumericLiteral<?> asNumber() {
		return as(CqnNumericLiteral.class);
	}

	/**
	 * Casts this to a {@link CqnTemporalLiteral}.
	 * @return instance of {@link CqnTemporalLiteral}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnTemporalLiteral}
	 */
	default CqnTemporalLiteral<?> asTemporal() {
		return as(CqnTemporalLiteral.class);
	}

	/**
	 * Casts this to a {@link CqnStructuredLiteral}.
	 * @return instance of {@link CqnStructuredLiteral}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnStructuredLiteral}
	 */
	default CqnStructuredLiteral asStructured() {
		return as(CqnStructuredLiteral.class);
	}

}
