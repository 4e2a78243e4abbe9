package com.sap.cds.ql.cqn;

import com.sap.cds.reflect.CdsElement;

import java.util.Optional;

/**
 * An element ref of a select list, resolved to the element it selects.
 *
 */
public interface ResolvedRefItem {

	/**
	 * The name of the item in the result.
	 * @return the alias, or the name of the element
	 */
	String displayName();

	/**
	 * The selected ref.
	 * @return the ref
	 */
	CqnElementRef ref();

	/**
	 * The selected element.
	 * @return the element
	 */
	CdsElement element();

	/**
	 * The item that this item is projected from, if the selected entity is a projection.
	 * @return the item of the projected entity, empty if there is none
	 */
	Optional<ResolvedRefItem> origin();

}
