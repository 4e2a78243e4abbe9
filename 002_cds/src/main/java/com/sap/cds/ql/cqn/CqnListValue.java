package com.sap.cds.ql.cqn;

import java.util.stream.Stream;

/**
 * Represents a list of values.
 *
 */
public interface CqnListValue extends CqnValue {

	/**
	 * The values of the list.
	 * @return the values, in order
	 */
	Stream<CqnValue> values();

	/**
	 * The number of values in the list.
	 * @return the size of the list
	 */
	default int size() {
		return (int) values().count();
	}

	/**
	 * A {@link CqnListValue} is always a list.
	 */
	@Override
	default boolean isList() {
		return true;
	}

	@Override
	default CqnListValue asList() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		values().forEach(v -> v.accept(visitor));
		visitor.visit(this);
	}

}
