package com.sap.cds.ql.cqn;

/**
 * The data source of a statement: a ref, a select or a join.
 *
 */
public interface CqnSource extends CqnToken {

	/**
	 * Whether the {@link CqnSource} a {@link CqnStructuredTypeRef}.
	 * @return <code>true</code> if the source is a {@link CqnStructuredTypeRef}
	 */
	default boolean isRef() {
		return false;
	}

	/**
	 * Whether the {@link CqnSource} a {@link CqnSelect}.
	 * @return <code>true</code> if the source is a {@link CqnSelect}
	 */
	default boolean isSelect() {
		return false;
	}

	/**
	 * Whether the {@link CqnSource} a {@link CqnJoin}.
	 * @return <code>true</code> if the source is a {@link CqnJoin}
	 */
	default boolean isJoin() {
		return false;
	}

	@Deprecated
	default boolean isQuery() {
		// Kept only as an alias of isSelect, like asQuery below.
		return isSelect();
	}

	default CqnStructuredTypeRef asRef() {
		// The as* defaults throw unless the matching is* returns true for the subtype.
		throw new ClassCastException("Cannot cast to " + CqnStructuredTypeRef.class.getSimpleName());
	}

	default CqnSelect asSelect() {
		throw new ClassCastException("Cannot cast to " + CqnSelect.class.getSimpleName());
	}

	default CqnJoin asJoin() {
		throw new ClassCastException("Cannot cast to " + CqnJoin.class.getSimpleName());
	}

	default CqnSelect asQuery() {
		return asSelect();
	}

}
