/*
 * Builds a range condition as the plain token sequence value, between, low, and, high, which
 * ExpressionBuilder turns into a predicate.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.builder.ExpressionBuilder;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.cqn.CqnPlain;
import com.sap.cds.ql.cqn.CqnValue;

public abstract class BetweenPredicate {

	private static final CqnPlain BETWEEN = CqnPlainImpl.plain("between");
	private static final CqnPlain AND = CqnPlainImpl.plain("and");
	
	public static Predicate between(CqnValue value, CqnValue low, CqnValue high) {
		return ExpressionBuilder
				.create(value, BETWEEN, low, AND, high)
				.predicate();
	}
}
