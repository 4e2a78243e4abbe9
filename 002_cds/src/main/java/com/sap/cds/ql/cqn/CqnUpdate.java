package com.sap.cds.ql.cqn;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Represents an UPDATE CQN statement.
 *
 */
public interface CqnUpdate extends CqnStatement {

	/**
	 * Gets the data of the first entry.
	 *
	 * @return data
	 */
	Map<String, Object> data();

	/**
	 * Gets the entries of this statement.
	 *
	 * @return entries
	 */
	List<Map<String, Object>> entries();

	/**
	 * Gets the names of the elements of this statement.
	 *
	 * @return names of the elements
	 */
	Stream<String> elements();

	/**
	 * The where clause.
	 * @return the where predicate, empty if there is none
	 */
	Optional<CqnPredicate> where();

}
