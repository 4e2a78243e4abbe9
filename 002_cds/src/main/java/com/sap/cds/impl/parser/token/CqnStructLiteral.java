/*
 * Map-valued literal token. Unlike the other literal tokens shown, it uses the three-argument
 * LiteralImpl constructor and passes null in the middle position.
 */
package com.sap.cds.impl.parser.token;

import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.ql.cqn.CqnStructuredLiteral;

import java.util.Map;

/**
 * 
 * {@link CqnStructuredLiteral} implementation
 *
 */
public class CqnStructLiteral extends LiteralImpl<Map<String, Object>> implements CqnStructuredLiteral {

	public CqnStructLiteral(Map<String, Object> value, boolean isConstant) {
		super(value, null, isConstant);
	}

}
