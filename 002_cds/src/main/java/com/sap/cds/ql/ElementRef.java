package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnElementRef;

/**
 * A reference to an element, usable as a {@link Value}.
 *
 * @param <T>
 *          the Java type of the element
 */
public interface ElementRef<T> extends Value<T>, CqnElementRef {

	/**
	 * Gives the reference an alias.
	 *
	 * @param alias
	 *          the alias
	 * @return a reference with the alias
	 */
	@Override
	ElementRef<T> as(String alias);

}
