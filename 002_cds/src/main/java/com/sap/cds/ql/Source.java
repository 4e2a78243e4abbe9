package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnSource;

/**
 * A source of a query, typed by the structured type it gives access to.
 *
 * @param <T>
 *          the structured type
 */
public interface Source<T extends StructuredType<?>> extends CqnSource {

	/**
	 * The structured type of this source.
	 *
	 * @return the structured type
	 */
	T getType();

}
