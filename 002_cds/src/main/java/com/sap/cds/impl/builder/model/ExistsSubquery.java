package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.ql.Select;
import com.sap.cds.ql.cqn.CqnExistsSubquery;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnToken;

import java.util.stream.Stream;

/**
 * EXISTS predicate over a subquery, tokenized as the keyword followed by the query.
 */
public class ExistsSubquery extends AbstractPredicate implements CqnExistsSubquery {

	private static final CqnSelectListItem DUMMY = CqnPlainImpl.plain("1").withoutAlias();
	private final CqnSelect query;
	/**
	 * Mutable and null until setOuter is called.
	 */
	private Object outer;

	public ExistsSubquery(CqnSelect select) {
		// A subquery without columns gets the constant 1 as its only column; this is done on a
		// copy, and the caller's select is not touched.
		if (select.items().isEmpty())
			select = Select.copy(select).columns(DUMMY);
		this.query = select;
	}

	@Override
	public CqnSelect subquery() {
		return query;
	}

	@Override
	public Stream<CqnToken> tokens() {
		return Stream.of(CqnPlainImpl.plain("EXISTS"), query);
	}

	/**
	 * Register the outer expression.
	 *
	 * @param outer the outer expression
	 */
	public void setOuter(Object outer) {
		this.outer = outer;
	}

	/**
	 * Retrieve the outer expression.
	 *
	 * @return the outer expression or <code>null</code> if no outer expression is
	 *         registered
	 */
	public Object getOuter() {
		return outer;
	}

}
