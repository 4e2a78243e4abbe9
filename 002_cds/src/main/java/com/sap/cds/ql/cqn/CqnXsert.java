package com.sap.cds.ql.cqn;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Represents an INSERT or UPSERT CQN statement.
 *
 */
public interface CqnXsert extends CqnStatement {

	/**
	 * The kind of the statement.
	 *
	 * @deprecated
	 */
	@Deprecated
	enum Kind {
		/**
		 * An INSERT statement
		 */
		INSERT,
		/**
		 * An UPSERT statement
		 */
		UPSERT
	}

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
	 * @deprecated
	 */
	@Deprecated
	Kind getKind();

}
