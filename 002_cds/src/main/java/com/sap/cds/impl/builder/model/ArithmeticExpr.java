/*
 * Immutable binary arithmetic node: the static factories pair a left and a right value with an
 * operator. Its token stream puts parentheses around operand subexpressions only where operator
 * precedence needs them. The JSON form is an xpr object over those tokens, plus any cast added by
 * the base class.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnArithmeticExpression;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ArithmeticExpr extends AbstractValue<Number> implements CqnArithmeticExpression {
	
	private final CqnValue left;
	private final Operator op;
	private final CqnValue right;
	
	private ArithmeticExpr(CqnValue left, Operator op, CqnValue right) {
		this.left = left;
		this.op = op;
		this.right = right;
	}
	
	public static Value<Number> expression(final CqnValue left, final Operator op, final CqnValue right) {
		return new ArithmeticExpr(left, op, right);
	}
	
	public static Value<Number> plus(final CqnValue left, final CqnValue right) {
		return expression(left, Operator.ADD, right); 
	}

	public static Value<Number> minus(final CqnValue left, final CqnValue right) {
		return expression(left, Operator.SUB, right); 
	}

	public static Value<Number> times(final CqnValue left, final CqnValue right) {
		return expression(left, Operator.MUL, right); 
	}

	public static Value<Number> dividedBy(final CqnValue left, final CqnValue right) {
		return expression(left, Operator.DIV, right); 
	}
	
	@Override
	public CqnValue left() {
		return left;
	}

	@Override
	public Operator operator() {
		return op;
	}

	@Override
	public CqnValue right() {
		return right;
	}

	@Override
	public Stream<CqnToken> tokens() {
		CqnTokenListBuilder tokens = new CqnTokenListBuilder();
		// The left operand is bracketed only if its operator binds strictly weaker, and the right
		// one also when precedence is equal, because these operators group left to right: (a - b)
		// - c prints as a - b - c, but a - (b - c) keeps its parentheses.
		tokens.addAll(tokens(left, (p1, p2) -> p1 < p2));
		tokens.add(op.symbol());
		tokens.addAll(tokens(right, (p1, p2) -> p1 <= p2));
		return tokens.stream();
	}
	
	private Stream<CqnToken> tokens(CqnValue val, BiFunction<Integer, Integer, Boolean> parenCheck) {
		if (val.isExpression() && val.asExpression().isArithmeticExpression()) {
			Operator operator = val.asExpression().asArithmeticExpression().operator();
			if (parenCheck.apply(precedence(operator), precedence(op)).booleanValue()) {
				CqnTokenListBuilder builder = new CqnTokenListBuilder();
				builder.addAll(val.tokens());
				builder.surroundWithParentheses();
				return builder.stream();
			}
		}
		return val.tokens();
	}
	
	private static int precedence(Operator op) {
		// There are only two levels: multiplication and division rank 1, addition and subtraction
		// rank 0.
		return (op == Operator.MUL || op == Operator.DIV)
				?1
				:0;
	}
	
	@Override
	protected Jsonizer json() {
		return Jsonizer.object("xpr", tokens().collect(Collectors.toList()));
	}
	
}
