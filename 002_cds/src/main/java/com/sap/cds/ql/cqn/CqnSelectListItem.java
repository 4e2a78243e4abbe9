package com.sap.cds.ql.cqn;

/**
 * Represents an item of the select list of a query: a value, a star, or a nested select list.
 *
 */
public interface CqnSelectListItem extends CqnToken, com.sap.cds.ql.Selectable {

	/**
	 * Whether the item is a {@link CqnStar}.
	 * @return {@code true} if it is a {@link CqnStar}
	 */
	default boolean isStar() {
		return false;
	}

	/**
	 * Whether the item is a {@link CqnSelectListValue}.
	 * @return {@code true} if it is a {@link CqnSelectListValue}
	 */
	default boolean isValue() {
		return false;
	}

	/**
	 * Whether the item is a {@link CqnElementRef}.
	 * @return {@code true} if it is a {@link CqnElementRef}
	 */
	default boolean isRef() {
		return false;
	}

	/**
	 * Whether the item is a {@link CqnSelectList}.
	 * @return {@code true} if it is a {@link CqnSelectList}
	 */
	default boolean isSelectList() {
		return false;
	}

	/**
	 * Casts this to a {@link CqnSelectListValue}.
	 * @return instance of {@link CqnSelectListValue}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnSelectListValue}
	 */
	default CqnSelectListValue asValue() {
		throw new ClassCastException("Cannot cast to " + CqnSelectListValue.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnElementRef}.
	 * @return instance of {@link CqnElementRef}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnElementRef}
	 */
	default CqnElementRef asRef() {
		throw new ClassCastException("Cannot cast to " + CqnElementRef.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnSelectList}.
	 * @return instance of {@link CqnSelectList}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnSelectList}
	 */
	default CqnSelectList asSelectList() {
		throw new ClassCastException("Cannot cast to " + CqnSelectList.class.getSimpleName());
	}

}
