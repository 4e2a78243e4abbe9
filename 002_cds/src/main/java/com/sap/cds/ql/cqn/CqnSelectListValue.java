package com.sap.cds.ql.cqn;

import java.util.Optional;

/**
 * Represents a value of the select list, with an optional alias.
 *
 */
public interface CqnSelectListValue extends CqnSelectListItem {

	/**
	 * The selected value.
	 * @return the value
	 */
	CqnValue value();

	/**
	 * The alias of the value.
	 * @return the alias, empty if there is none
	 */
	Optional<String> alias();

	/**
	 * The name of the value in the result.
	 * @return the alias, or a name derived from the value
	 */
	String displayName();

	/**
	 * A {@link CqnSelectListValue} is always a value.
	 */
	@Override
	default boolean isValue() {
		return true;
	}

	@Override
	default CqnSelectListValue asValue() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		value().accept(visitor);
		visitor.visit(this);
	}

}
