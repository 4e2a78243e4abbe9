package com.sap.cds.ql.cqn;

import java.util.stream.Stream;

/**
 * Represents the test whether a value is in a set of values.
 *
 */
public interface CqnInPredicate extends CqnPredicate {

	/**
	 * The value that is tested.
	 * @return the value
	 */
	CqnValue value();

	/**
	 * The set of values, such as a {@link CqnListValue}.
	 * @return the value set
	 */
	CqnValue valueSet();

	/**
	 * The values of the value set.
	 * @return the values of the list
	 * @throws ClassCastException
	 *           when the value set is not a {@link CqnListValue}
	 */
	default Stream<CqnValue> values() {
		return valueSet().asList().values();
	}

	@Override
	default void accept(CqnVisitor visitor) {
		value().accept(visitor);
		valueSet().accept(visitor);
		visitor.visit(this);
	}

}
