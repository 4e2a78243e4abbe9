package com.sap.cds.ql.cqn;

import com.sap.cds.JSONizable;

import java.util.Map;

/**
 * Represents a CQN statement.
 *
 */
public interface CqnStatement extends JSONizable {

	/**
	 * The entity or path that the statement reads or writes.
	 * @return the ref of the target
	 */
	CqnStructuredTypeRef ref();

	/**
	 * The hints of the statement.
	 * @return the hints
	 */
	Map<String, Object> hints();

	/**
	 * Whether the statement is a {@link CqnSelect}.
	 * @return <code>true</code> if the statement is a {@link CqnSelect}
	 */
	default boolean isSelect() {
		return false;
	}

	/**
	 * Casts this to a {@link CqnSelect}.
	 * @return instance of {@link CqnSelect}
	 * @throws ClassCastException
	 *           when this is not an instance of {@link CqnSelect}
	 */
	default CqnSelect asSelect() {
		throw new ClassCastException("Cannot cast to " + CqnSelect.class.getSimpleName());
	}

}
