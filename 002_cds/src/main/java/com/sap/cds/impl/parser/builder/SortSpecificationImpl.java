/*
 * Pairs a value with a sort order. toJson starts from the value's own JSON and adds "sort" and
 * "nulls" keys as the order requires, and item() turns the value into a select list item.
 */
package com.sap.cds.impl.parser.builder;

import com.sap.cds.impl.parser.token.AbstractJSONizable;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.cqn.CqnSelectListValue;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.impl.SelectListValueBuilder;

public class SortSpecificationImpl extends AbstractJSONizable implements CqnSortSpecification {

	private final CqnValue value;
	private final CqnSortSpecification.Order order;

	private SortSpecificationImpl(CqnValue value, CqnSortSpecification.Order order) {
		this.value = value;
		this.order = order;
	}

	public static CqnSortSpecification sort(CqnValue value, CqnSortSpecification.Order order) {
		return new SortSpecificationImpl(value, order);
	}

	@Override
	public CqnValue value() {
		return value;
	}

	@Override
	public CqnSortSpecification.Order order() {
		return order;
	}

	@Override
	public String toJson() {
		Jsonizer cqn = Jsonizer.object(value);
		// DESC_NULLS_FIRST writes both "sort" and "nulls", ASC_NULLS_LAST writes only "nulls", and
		// DESC writes only "sort". Every other order adds nothing, so its JSON is the value's JSON
		// alone.
		switch (order) {
		case DESC_NULLS_FIRST:
			cqn.put("sort", order.sort);
			// falls through to add "nulls"
		case ASC_NULLS_LAST:
			cqn.put("nulls", order.nulls);
			break;
		case DESC:
			cqn.put("sort", order.sort);
			break;
		default:
			break;
		}
		return cqn.toJson();
	}

	@Override
	public CqnSelectListValue item() {
		return SelectListValueBuilder.select(value).build();
	}

}
