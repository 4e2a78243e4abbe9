package com.sap.cds.ql.cqn;

import java.util.stream.Stream;

/**
 * Represents a reference to an element.
 *
 */
public interface CqnElementRef extends CqnValue, CqnReference, CqnSelectListValue {

	/**
	 * An element ref is its own value when selected.
	 */
	@Override
	default CqnValue value() {
		return this;
	}

	/**
	 * A {@link CqnElementRef} is always a ref.
	 */
	@Override
	default boolean isRef() {
		return true;
	}

	@Override
	default CqnElementRef asRef() {
		return this;
	}

	@Override
	default Stream<CqnElementRef> ofRef() {
		return Stream.of(this);
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
