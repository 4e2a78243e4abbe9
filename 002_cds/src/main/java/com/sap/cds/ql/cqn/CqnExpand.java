package com.sap.cds.ql.cqn;

import java.util.Optional;

/**
 * Represents a select list whose items are selected as a nested structure under the path.
 *
 */
public interface CqnExpand extends CqnSelectList, CqnEntitySelector {

	/**
	 * The alias of the expand.
	 * @return the alias, empty if there is none
	 */
	Optional<String> alias();

	/**
	 * The name of the expand in the result.
	 * @return the alias, or the last segment of the path
	 */
	String displayName();

	/**
	 * The limit of the expand.
	 * @return the limit, empty if there is none
	 * @deprecated use {@link #top()} and {@link #skip()}
	 */
	@Deprecated
	Optional<CqnLimit> limit();

	/**
	 * The token of the expand.
	 * @return the token
	 */
	CqnToken token();

	@Override
	default boolean isExpand() {
		return true;
	}

	@Override
	default CqnExpand asExpand() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
