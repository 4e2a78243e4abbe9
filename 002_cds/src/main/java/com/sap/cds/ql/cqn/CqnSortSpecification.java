package com.sap.cds.ql.cqn;

/**
 * Represents a sort specification: a value and a sort order.
 *
 */
public interface CqnSortSpecification extends CqnToken {

	/**
	 * The sort orders. An order without an explicit position of nulls sorts them as the smallest
	 * values: first when ascending, last when descending.
	 */
	enum Order {
		ASC("asc", "first"), ASC_NULLS_LAST("asc", "last"), DESC("desc", "last"), DESC_NULLS_FIRST("desc", "first");

		/**
		 * The sort direction in CQN.
		 */
		public final String sort;
		/**
		 * The position of nulls in CQN.
		 */
		public final String nulls;

		Order(String sort, String nulls) {
			this.sort = sort;
			this.nulls = nulls;
		}
	}

	/**
	 * The value to sort by.
	 * @return the value
	 */
	CqnValue value();

	/**
	 * The sort order.
	 * @return the order
	 */
	Order order();

	/**
	 * The value as a select list item.
	 * @return the item
	 */
	CqnSelectListValue item();

	@Override
	default void accept(CqnVisitor visitor) {
		value().accept(visitor);
		visitor.visit(this);
	}

}
