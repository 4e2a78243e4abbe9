/*
 * String literal token; the value and constant flag go straight to LiteralImpl.
 */
package com.sap.cds.impl.parser.token;

import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.ql.cqn.CqnStringLiteral;

/**
 * 
 * {@link CqnStringLiteral} implementation
 *
 */
public class CqnStrLiteral extends LiteralImpl<String> implements CqnStringLiteral {

	public CqnStrLiteral(String value, boolean isConstant) {
		super(value, isConstant);
	}
}
