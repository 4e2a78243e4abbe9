package com.sap.cds.ql.cqn;

import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Value;

import java.time.temporal.Temporal;

/**
 * The Modifier interface allows to post-process non-token objects,such as the argument of {@link #literal(Object,String)}.
 *
 * @deprecated Use {@link Modifier} instead
 */
@Deprecated
public interface CqnModifier extends Modifier
{
	@Override
	default CqnValue literal(CqnLiteral<?> value) {
		// An absent type becomes null, and the value goes through the overload of its runtime type
		// below, so subclasses can override them.
		Object val = value.value();
		String cdsType = value.type().orElse(null);
		if (val instanceof String s) return literal(s, cdsType);
		if (val instanceof Number n) return literal(n, cdsType);
		if (val instanceof Boolean b) return literal(b, cdsType);
		if (val instanceof Temporal t) return literal(t, cdsType);
		return literal(val, cdsType);
	}

	default Value<?> literal(Object value, String cdsType) {
		// Every typed overload forwards here through an Object cast, so overriding this one method
		// covers all literal kinds.
		return CQL.val(value).type(cdsType);
	}

	default Value<?> literal(String value, String cdsType) {
		return literal((Object) value, cdsType);
	}

	default Value<?> literal(Number value, String cdsType) {
		return literal((Object) value, cdsType);
	}

	default Value<?> literal(Boolean value, String cdsType) {
		return literal((Object) value, cdsType);
	}

	default Value<?> literal(Temporal value, String cdsType) {
		return literal((Object) value, cdsType);
	}
}
