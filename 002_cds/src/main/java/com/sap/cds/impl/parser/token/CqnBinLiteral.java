/*
 * Byte array literal that visitors receive directly; its JSON is produced through the json hook
 * below.
 */
package com.sap.cds.impl.parser.token;

import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.ql.cqn.CqnVisitor;
import com.sap.cds.util.CdsTypeUtils;

/**
 * 
 * Binary literal, serialized as hex string
 *
 */
public class CqnBinLiteral extends LiteralImpl<byte[]> {

	public CqnBinLiteral(byte[] value, boolean isConstant) {
		super(value, isConstant);
	}

	@Override
	public void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	protected Jsonizer json() {
		// Puts the literal marker "x" next to the hex-encoded bytes.
		return Jsonizer.object("val", CdsTypeUtils.encodeHex(val)).put("literal", "x");
	}
}
