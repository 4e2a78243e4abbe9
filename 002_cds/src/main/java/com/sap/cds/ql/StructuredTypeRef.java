package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnStructuredTypeRef;

/**
 * A reference to an entity or structured type.
 */
public interface StructuredTypeRef extends CqnStructuredTypeRef {

	/**
	 * Gives the reference an alias.
	 *
	 * @param alias
	 *          the alias
	 * @return a reference with the alias
	 */
	StructuredTypeRef as(String alias);

}
