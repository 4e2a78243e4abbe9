/*
 * Wraps one non-null Java value as a CQN literal that carries its CDS base type. The static val
 * and constant factories pick the concrete literal class from the value's runtime type, and the
 * constructors infer the CDS type from the value's class unless one is passed in. That type can
 * later be replaced by name through type(String), and value(), the JSON form and the type() lookup
 * all read it, so a UUID-typed literal is parsed on the way out.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnBinLiteral;
import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.impl.parser.token.CqnNumLiteral;
import com.sap.cds.impl.parser.token.CqnStrLiteral;
import com.sap.cds.impl.parser.token.CqnStructLiteral;
import com.sap.cds.impl.parser.token.CqnTempLiteral;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Literal;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.reflect.CdsBaseType;
import com.sap.cds.util.CdsTypeUtils;

import java.time.temporal.Temporal;
import java.util.Map;
import java.util.Optional;

public abstract class LiteralImpl<T> extends AbstractValue<T> implements Literal<T> {

	protected final T val;
	/**
	 * Not final because type(String) replaces it; null means no known CDS type.
	 */
	protected CdsBaseType cdsType;
	private final boolean isConstant;

	protected LiteralImpl(T value, CdsBaseType cdsType, boolean isConstant) {
		this.val = value;
		this.cdsType = cdsType;
		this.isConstant = isConstant;
	}

	protected LiteralImpl(T value, boolean isConstant) {
		// Calls getClass on the value, so a null value fails here with a NullPointerException.
		this(value, CdsTypeUtils.cdsType(value.getClass()), isConstant);
	}

	public static <T> Literal<T> val(T val, boolean isConstant) {
		if (val == null)
			throw new IllegalArgumentException("Literal value must not be null.");

		// Any value that is not one of these six kinds is rejected with a CqnSyntaxException.
		if (val instanceof String) {
			return (Literal<T>) new CqnStrLiteral((String) val, isConstant);
		} else if (val instanceof Number) {
			return (Literal<T>) new CqnNumLiteral<>((Number) val, isConstant);
		} else if (val instanceof Boolean) {
			return (Literal<T>) CqnBoolLiteral.valueOf((Boolean) val);
		} else if (val instanceof Temporal) {
			return (Literal<T>) new CqnTempLiteral<>((Temporal) val, isConstant);
		} else if (val instanceof byte[]) {
			return (Literal<T>) new CqnBinLiteral((byte[]) val, isConstant);
		} else if (val instanceof Map) {
			return (Literal<T>) new CqnStructLiteral((Map<String, Object>) val, isConstant);
		} else
			throw new CqnSyntaxException("unexpected literal type: " + val.getClass());
	}

	public static <T> Literal<T> val(T val) {
		return val(val, false);
	}

	public static <T> Literal<T> constant(T val) {
		return val(val, true);
	}

	@Override
	public boolean isConstant() {
		return isConstant;
	}

	@Override
	public T value() {
		// For the UUID type the stored value goes through CdsTypeUtils.parseUuid; every other type
		// returns the stored value unchanged.
		if (cdsType == CdsBaseType.UUID)
			return (T) CdsTypeUtils.parseUuid(this.val);

		return val;
	}

	@Override
	public Predicate is(T t) {
		if(CqnNull.isNull(t))
			return CqnBoolLiteral.FALSE; // a literal value is never null

		// Equal values fold to TRUE at build time; any other value falls back to the inherited
		// comparison.
		if(t.equals(val)) {
			return CqnBoolLiteral.TRUE;
		}
		return super.is(t);
	}

	@Override
	public Predicate is(Value<T> t) {
		if(CqnNull.isNull(t))
			return CqnBoolLiteral.FALSE; // a literal value is never null

		if(t.isLiteral() && t.asLiteral().value().equals(val)) {
			return CqnBoolLiteral.TRUE;
		}
		return super.is(t);
	}

	@Override
	public Value<?> type(String type) {
		// Passing the name of the current CDS type is a no-op, so no explicit type is recorded and
		// type() keeps reporting the inferred name; a null name clears cdsType.
		if(cdsType == null || cdsType.cdsName().equals(type) == false) {
			super.type(type);
			cdsType = type != null ? CdsBaseType.cdsType(type) : null;
		}
		return this;
	}

	@Override
	public Optional<String> type() {
		// An explicitly set type takes precedence. Otherwise the name of the inferred CDS type is
		// used, if there is one.
		return super.type().or(() -> Optional.ofNullable(cdsType).map(CdsBaseType::cdsName));
	}

	@Override
	protected Jsonizer json() {
		// Uses value() rather than val, so the serialized form holds the UUID-parsed value.
		return Jsonizer.object("val", value());
	}

}
