/*
 * Unary minus for values. The negate factory folds simple cases and otherwise builds a negation
 * node. The node's tokens are a minus sign followed by the operand, which is put in parentheses
 * when it is a binary arithmetic expression.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnArithmeticExpression;
import com.sap.cds.ql.cqn.CqnArithmeticNegation;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;

import java.math.BigDecimal;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ArithmeticNegation extends AbstractValue<Number> implements CqnArithmeticNegation {

	private final CqnValue value;
	
	private ArithmeticNegation(CqnValue value) {
		this.value = value;
	}
	
	@SuppressWarnings("unchecked")
	public static Value<Number> negate(CqnValue value) {
		// Negating a negation unwraps it, so negate(negate(x)) returns x itself rather than a
		// nested node.
		if (value.isExpression() && value.asExpression().isNegation()) {
			return (Value<Number>) value.asExpression().asNegation().value();
		}
		// Numeric literals are folded into a new literal: a BigDecimal is subtracted from zero,
		// Integer and Long use negateExact, and Float and Double simply flip their sign.
		if (value.isLiteral()) {
			Object o = value.asLiteral().value();
			if (o instanceof BigDecimal) {
				return LiteralImpl.val(BigDecimal.ZERO.subtract((BigDecimal) o));
			} else if (o instanceof Number) {
				Number val = (Number) o;
				// negateExact throws for the minimum value, for example Integer.MIN_VALUE, whose
				// positive form does not fit; in that case, as for other Number types such as
				// Short, a negation node is built instead.
				try {
					if (val instanceof Integer) {
						return LiteralImpl.val(Math.negateExact(val.intValue()));
					} else if (val instanceof Long) {
						return LiteralImpl.val(Math.negateExact(val.longValue()));
					} else if (val instanceof Float) {
						return LiteralImpl.val(-val.floatValue());
					} else if (val instanceof Double) {
						return LiteralImpl.val(-val.doubleValue());
					}
				} catch (ArithmeticException e) {
					// ignore - later we fall back to a negation expression
				}
			}
		}
		return new ArithmeticNegation(value);
	}
	
	@Override
	public CqnValue value() {
		return value;
	}
	
	@Override
	public boolean isNegation() {
		return true;
	}
	
	@Override
	public CqnArithmeticNegation asNegation() {
		return this;
	}
	
	@Override
	public Stream<CqnToken> tokens() {
		CqnTokenListBuilder builder = new CqnTokenListBuilder();
		if (value instanceof CqnArithmeticExpression) {
			return builder
					.add(CqnPlainImpl.MINUS)
					.add(CqnPlainImpl.LPAREN)
					.add(value)
					.add(CqnPlainImpl.RPAREN)
					.stream();
					
		}
		return builder
				.add(CqnPlainImpl.MINUS)
				.add(value)
				.stream();
	}
	
	@Override
	protected Jsonizer json() {
		return Jsonizer.object("xpr", tokens().collect(Collectors.toList()));
	}
}
