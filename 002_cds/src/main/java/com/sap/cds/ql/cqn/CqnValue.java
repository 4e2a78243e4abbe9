package com.sap.cds.ql.cqn;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Represents CQN elements that may appear as arguments in CQN objects like {@link CqnSelectListValue}, {@link CqnExpression} and {@link CqnFunc}.
 *
 */
public interface CqnValue extends CqnToken {

	default Optional<String> type() {
		// Empty by default: values carry no CDS type unless a subtype supplies one.
		return Optional.empty();
	}

	/**
	 * Whether the {@link CqnValue} is a {@link CqnElementRef}.
	 * @return <code>true</code> if it is a {@link CqnElementRef}
	 */
	default boolean isRef() {
		return false;
	}

	/**
	 * Whether the {@link CqnValue} is a {@link CqnExpression}.
	 * @return {@code true} if it is an {@link CqnExpression}
	 */
	default boolean isExpression() {
		return false;
	}

	/**
	 * Whether the {@link CqnValue} is a {@link CqnFunc}.
	 * @return <code>true</code> if it is a {@link CqnFunc}
	 */
	default boolean isFunction() {
		return false;
	}

	/**
	 * Whether the {@link CqnValue} is a {@link CqnLiteral}.
	 * @return <code>true</code> if it is a {@link CqnLiteral}
	 */
	default boolean isLiteral() {
		return false;
	}

	/**
	 * Whether the {@link CqnValue} is a {@link CqnNullValue}.
	 * @return <code>true</code> if it is a {@link CqnNullValue}
	 */
	default boolean isNullValue() {
		return false;
	}

	/**
	 * Whether the {@link CqnValue} is a {@link CqnParameter}.
	 * @return <code>true</code> if it is a {@link CqnParameter}
	 */
	default boolean isParameter() {
		return false;
	}

	/**
	 * Whether the {@link CqnValue} is a {@link CqnPlain}.
	 * @return <code>true</code> if it is a {@link CqnPlain}
	 */
	default boolean isPlain() {
		return false;
	}

	/**
	 * Whether the {@link CqnValue} is a {@link CqnListValue}.
	 *
	 * @return {@code true} if it is a {@link CqnListValue}
	 */
	default boolean isList() {
		return false;
	}

	/**
	 * Casts this to a {@link CqnElementRef}.
	 * @return instance of {@link CqnElementRef}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnElementRef}
	 */
	default CqnElementRef asRef() {
		// Each as* default throws ClassCastException; subtypes override only the cast that matches
		// their is* method returning true.
		throw new ClassCastException("Cannot cast to " + CqnElementRef.class.getSimpleName());
	}

	default Stream<CqnElementRef> ofRef() {
		// Unlike asRef, this never throws: values that are not refs give an empty stream.
		return Stream.empty();
	}

	/**
	 * Casts to {@link CqnExpression}
	 *
	 * @return instance of {@link CqnExpression}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnExpression}
	 */
	default CqnExpression asExpression() {
		throw new ClassCastException("Cannot cast to " + CqnExpression.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnFunc}.
	 * @return instance of {@link CqnFunc}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnFunc}
	 */
	default CqnFunc asFunction() {
		throw new ClassCastException("Cannot cast to " + CqnFunc.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnLiteral}.
	 * @return instance of {@link CqnLiteral}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnLiteral}
	 */
	default CqnLiteral<?> asLiteral() {
		throw new ClassCastException("Cannot cast to " + CqnLiteral.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnNullValue}.
	 * @return instance of {@link CqnNullValue}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnNullValue}
	 */
	default CqnNullValue asNullValue() {
		throw new ClassCastException("Cannot cast to " + CqnNullValue.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnParameter}.
	 * @return instance of {@link CqnParameter}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnParameter}
	 */
	default CqnParameter asParameter() {
		throw new ClassCastException("Cannot cast to " + CqnParameter.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnPlain}.
	 * @return instance of {@link CqnPlain}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnPlain}
	 */
	default CqnPlain asPlain() {
		throw new ClassCastException("Cannot cast to " + CqnPlain.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnListValue}.
	 *
	 * @return instance of {@link CqnListValue}.
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnListValue}
	 */
	default CqnListValue asList() {
		throw new ClassCastException("Cannot cast to " + CqnListValue.class.getSimpleName());
	}

	/**
	 *
	 * @param type
	 *          the {@link CqnValue} subclass
	 * @return this cast to the given type
	 * @throws ClassCastException
	 */
	default <T extends CqnValue> T as(Class<T> type) {
		// Unchecked cast: because of erasure it never throws here, so a wrong type fails later
		// with ClassCastException where the result is used as T.
		return (T) this;
	}

}
