/*
 * Temporal literal whose JSON carries the value under "val" and a short CDS type name under
 * "literal".
 */
package com.sap.cds.impl.parser.token;

import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.ql.cqn.CqnTemporalLiteral;
import com.sap.cds.util.CdsTypeUtils;

import java.time.temporal.Temporal;

/**
 * 
 * {@link CqnTemporalLiteral} implementation
 *
 * @param <T> a temporal object
 */
public class CqnTempLiteral<T extends Temporal> extends LiteralImpl<T> implements CqnTemporalLiteral<T> {

	private final String literalType;

	public CqnTempLiteral(T value, boolean isConstant) {
		super(value, isConstant);
		// Computed once from cdsType, which is read only after the superclass constructor has run.
		this.literalType = CdsTypeUtils.cdsTypeShortName(cdsType.cdsName());
	}

	@Override
	protected Jsonizer json() {
		return Jsonizer.object("val", val).put("literal", literalType);
	}
}
