package com.sap.cds.ql.cqn;

/**
 * Represents a query parameter referenced within a CQN statement.
 *
 */
public interface CqnParameter extends CqnValue {

	/**
	 * The name of the parameter.
	 * @return name of the parameter (<code>"?"</code>, if positional)
	 */
	String name();

	/**
	 * The name of the parameter.
	 *
	 * @return name of the parameter (<code>"?"</code>, if positional)
	 * @deprecated Use {@link #name()}
	 */
	@Deprecated
	default String getName() {
		return name();
	}

	@Override
	default CqnParameter asParameter() {
		return this;
	}

	/**
	 * A {@link CqnParameter} is always a parameter.
	 */
	@Override
	default boolean isParameter() {
		return true;
	}

	/**
	 * Whether the {@link CqnParameter} is positional or not
	 *
	 * @return {@code true} if the name is ?, {@code false} otherwise
	 */
	default boolean isPositional() {
		// Positional only when the name is exactly "?"; a null name counts as named.
		return "?".equals(name());
	}

	@Override
	default void accept(CqnVisitor visitor) {
		// Parameters have no child tokens, so only the visitor call is made.
		visitor.visit(this);
	}

}
