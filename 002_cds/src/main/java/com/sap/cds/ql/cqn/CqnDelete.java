package com.sap.cds.ql.cqn;

import java.util.Optional;

/**
 * Represents a DELETE CQN statement.
 *
 */
public interface CqnDelete extends CqnStatement {

	/**
	 * The where clause.
	 * @return the where predicate, empty if there is none
	 */
	Optional<CqnPredicate> where();

}
