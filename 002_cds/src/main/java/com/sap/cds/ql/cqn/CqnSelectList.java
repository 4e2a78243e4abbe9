package com.sap.cds.ql.cqn;

import java.util.List;

/**
 * Represents a nested select list under a path: an inline or an expand.
 *
 */
public interface CqnSelectList extends CqnSelectListItem {

	/**
	 * The path of the nested select list.
	 * @return the ref of the path
	 */
	CqnStructuredTypeRef ref();

	/**
	 * The items of the nested select list.
	 * @return the items
	 */
	List<CqnSelectListItem> items();

	/**
	 * Whether this is a {@link CqnInline}.
	 * @return {@code true} if it is a {@link CqnInline}
	 */
	default boolean isInline() {
		return false;
	}

	/**
	 * Whether this is a {@link CqnExpand}.
	 * @return {@code true} if it is a {@link CqnExpand}
	 */
	default boolean isExpand() {
		return false;
	}

	/**
	 * Casts this to a {@link CqnInline}.
	 * @return instance of {@link CqnInline}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnInline}
	 */
	default CqnInline asInline() {
		throw new ClassCastException("Cannot cast to " + CqnInline.class.getSimpleName());
	}

	/**
	 * Casts this to a {@link CqnExpand}.
	 * @return instance of {@link CqnExpand}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnExpand}
	 */
	default CqnExpand asExpand() {
		throw new ClassCastException("Cannot cast to " + CqnExpand.class.getSimpleName());
	}

	/**
	 * A {@link CqnSelectList} is always a select list.
	 */
	@Override
	default boolean isSelectList() {
		return true;
	}

	@Override
	default CqnSelectList asSelectList() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
