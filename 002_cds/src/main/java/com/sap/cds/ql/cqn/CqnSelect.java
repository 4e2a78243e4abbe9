package com.sap.cds.ql.cqn;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Represents a SELECT CQN statement.
 *
 */
public interface CqnSelect extends CqnStatement, CqnSource, CqnEntitySelector {

	/**
	 * The source of the query.
	 * @return the source
	 */
	CqnSource from();

	/**
	 * The ref of the source.
	 * @return the ref
	 * @throws ClassCastException
	 *           when the source is not a {@link CqnStructuredTypeRef}
	 */
	@Override
	default CqnStructuredTypeRef ref() {
		return from().asRef();
	}

	/**
	 * The names of the elements that are excluded from a star.
	 * @return the excluded element names
	 */
	Set<String> excluding();

	/**
	 * The where clause.
	 * @return the where predicate, empty if there is none
	 */
	Optional<CqnPredicate> where();

	/**
	 * The search clause.
	 * @return the search predicate, empty if there is none
	 */
	Optional<CqnPredicate> search();

	/**
	 * The values to group by.
	 * @return the group by values
	 */
	List<CqnValue> groupBy();

	/**
	 * The having clause.
	 * @return the having predicate, empty if there is none
	 */
	Optional<CqnPredicate> having();

	/**
	 * Whether duplicate rows are removed.
	 * @return {@code true} if the query is distinct
	 */
	boolean isDistinct();

	/**
	 * Whether the total number of rows is counted besides the limited result.
	 * @return {@code true} if the query has an inline count
	 */
	boolean hasInlineCount();

	/**
	 * The lock that the query sets.
	 * @return the lock, empty if there is none
	 */
	Optional<CqnLock> getLock();

	/**
	 * A {@link CqnSelect} is always a select.
	 */
	@Override
	default boolean isSelect() {
		return true;
	}

	@Override
	default CqnSelect asSelect() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
