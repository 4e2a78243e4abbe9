package com.sap.cds.impl.parser.token;

import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.ql.cqn.CqnNumericLiteral;

/**
 * 
 * {@link CqnNumericLiteral} implementation
 *
 * @param <T> a numeric type
 */
public class CqnNumLiteral<T extends Number> extends LiteralImpl<T> implements CqnNumericLiteral<T> {

	/**
	 * Numeric literal; isConstant is passed on to LiteralImpl unchanged.
	 */
	public CqnNumLiteral(T value, boolean isConstant) {
		super(value, isConstant);
	}
}
