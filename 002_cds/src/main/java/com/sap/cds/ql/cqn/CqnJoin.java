package com.sap.cds.ql.cqn;

import java.util.Locale;
import java.util.Optional;

/**
 * Represents the join of two sources.
 *
 */
public interface CqnJoin extends CqnSource {

	/**
	 * The kinds of join.
	 */
	enum Type {
		INNER, LEFT, RIGHT;

		/**
		 * The kind as CQN writes it, such as "left".
		 */
		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}

	/**
	 * The left source.
	 * @return the left source
	 */
	CqnSource left();

	/**
	 * The right source.
	 * @return the right source
	 */
	CqnSource right();

	/**
	 * The join condition.
	 * @return the condition, empty if there is none
	 */
	Optional<CqnPredicate> on();

	/**
	 * The kind of join.
	 * @return the type
	 */
	Type type();

	/**
	 * A {@link CqnJoin} is always a join.
	 */
	@Override
	default boolean isJoin() {
		return true;
	}

	@Override
	default CqnJoin asJoin() {
		return this;
	}

}
