package com.sap.cds.ql;

import com.sap.cds.JSONizable;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the statement builders: keeps the hints and renders the statement as CQN JSON.
 *
 * @param <T>
 *          the type of the statement that the builder methods return
 */
public abstract class StatementBuilder<T> implements JSONizable {

	protected final Map<String, Object> hints = new HashMap<>();

	/**
	 * Adds the given hints to the hints of this statement.
	 *
	 * @param hints
	 *          the hints
	 * @return this statement
	 */
	@SuppressWarnings("unchecked")
	public T hints(Map<String, ?> hints) {
		this.hints.putAll(hints);
		return (T) this;
	}

	public Map<String, Object> hints() {
		return hints;
	}

	/**
	 * The ref of the entity that this statement targets.
	 *
	 * @return the ref
	 */
	public abstract CqnStructuredTypeRef ref();

	@Override
	public String toString() {
		return toJson();
	}

}
