/*
 * Singleton null token rendered as the plain text null. is() folds checks against null to
 * constants where it can.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnNullValue;
import com.sap.cds.ql.cqn.CqnVisitor;

public class CqnNull extends CqnPlainImpl implements CqnNullValue {

	public static final CqnNull NULL = new CqnNull();

	private CqnNull() {
		super("null");
	}

	public static CqnNull getInstance() { return NULL; }

	@Override
	public Predicate is(Object t) {
		return CqnBoolLiteral.valueOf(isNull(t));
	}

	@Override
	public Predicate is(Value<Object> t) {
		// Java null or the NULL instance gives TRUE, and any other literal gives FALSE.
		// Non-literal operands, such as references, fall back to the superclass, which builds a
		// predicate.
		if (isNull(t)) {
			return CqnBoolLiteral.TRUE;
		} else if (t.isLiteral()) {
			return CqnBoolLiteral.FALSE;
		}
		return super.is(t);
	}

	@Override
	public void accept(CqnVisitor visitor) {
		visitor.visit((CqnNullValue) this);
	}

	@Override
	public CqnNull type(String cdsType) {
		// Ignores the type and returns the shared instance, so this call leaves the singleton
		// unchanged.
		return this;
	}

	public static boolean isNull(Object t) {
		// Treats Java null and the NULL singleton alike, comparing by identity.
		return t == null || t == NULL;
	}

}
