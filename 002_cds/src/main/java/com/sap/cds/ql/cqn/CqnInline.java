package com.sap.cds.ql.cqn;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Represents a select list whose items are selected inline, with the path as a prefix.
 *
 */
public interface CqnInline extends CqnSelectList {

	/**
	 * Flattens the items into items whose refs start with the path of this inline.
	 *
	 * @param prefixToAllElements
	 *          gives the names of all elements under a path, to resolve a star
	 * @return the flattened items
	 */
	Stream<CqnSelectListItem> unfold(Function<List<? extends CqnReference.Segment>, Stream<String>> prefixToAllElements);

	@Override
	default boolean isInline() {
		return true;
	}

	@Override
	default CqnInline asInline() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
