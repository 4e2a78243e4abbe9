package com.sap.cds.ql.cqn;

import java.util.List;

/**
 * Represents a function call within a CQN statement.
 *
 */
public interface CqnFunc extends CqnValue {

	/**
	 * The name of the function.
	 * @return the function name
	 */
	String func();

	/**
	 * The arguments of the function.
	 * @return the arguments, in order
	 */
	List<CqnValue> args();

	/**
	 * A {@link CqnFunc} is always a function.
	 */
	@Override
	default boolean isFunction() {
		return true;
	}

	@Override
	default CqnFunc asFunction() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		// Arguments are visited before the function itself.
		args().forEach(a -> a.accept(visitor));
		visitor.visit(this);
	}

}
