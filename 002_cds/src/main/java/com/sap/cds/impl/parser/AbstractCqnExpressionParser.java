package com.sap.cds.impl.parser;

import com.sap.cds.impl.builder.model.ArithmeticExpr;
import com.sap.cds.impl.builder.model.ArithmeticNegation;
import com.sap.cds.impl.builder.model.Conjunction;
import com.sap.cds.impl.builder.model.Disjunction;
import com.sap.cds.impl.builder.model.ListValue;
import com.sap.cds.impl.builder.model.Negation;
import com.sap.cds.ql.cqn.CqnArithmeticExpression;
import com.sap.cds.ql.cqn.CqnComparisonPredicate;
import com.sap.cds.ql.cqn.CqnNullValue;
import com.sap.cds.ql.cqn.CqnPlain;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Recursive descent over a list of CQN tokens. "or" binds weaker than "and", "and" weaker than
 * "not"; parentheses group. The predicates in between come from {@link #predicate()}, which a
 * subclass implements with {@link #getValue()} and the other token helpers. Values are refs,
 * literals, parameters, functions and lists, combined by arithmetic with the usual precedence.
 */
public abstract class AbstractCqnExpressionParser {

	/**
	 * Operators that continue a value, so a parenthesis before them groups a value rather than a
	 * predicate.
	 */
	private static final List<String> VALUE_OPERATORS = Arrays.asList("+", "-", "*", "/", "=", "==", "!=", "<>",
			"<", ">", "<=", ">=", "is", "in", "between");

	private List<CqnToken> tokens;
	private int pos;

	/**
	 * Parses the predicate that starts at the current token.
	 */
	public abstract CqnPredicate predicate();

	public CqnPredicate parsePredicate(List<CqnToken> tokens) {
		start(tokens);
		CqnPredicate pred = disjunction();
		end();
		return pred;
	}

	public CqnValue parseValue(List<CqnToken> tokens) {
		start(tokens);
		CqnValue value = getValue();
		end();
		return value;
	}

	private void start(List<CqnToken> tokens) {
		this.tokens = tokens;
		this.pos = 0;
		if (tokens.isEmpty()) {
			throw new CqnSyntaxException("Empty expression");
		}
	}

	private void end() {
		if (pos < tokens.size()) {
			throw unexpected();
		}
	}

	private CqnPredicate disjunction() {
		List<CqnPredicate> preds = new ArrayList<>();
		preds.add(conjunction());
		while (next("or")) {
			preds.add(conjunction());
		}
		return preds.size() == 1 ? preds.get(0) : preds.stream().collect(Disjunction.or());
	}

	private CqnPredicate conjunction() {
		CqnPredicate pred = negation();
		while (next("and")) {
			pred = Conjunction.and(pred, negation());
		}
		return pred;
	}

	private CqnPredicate negation() {
		if (next("not")) {
			return Negation.not(negation());
		}
		if (is("(") && !isValueOperator(closingParen() + 1)) {
			pos++;
			CqnPredicate pred = disjunction();
			expect(")");
			return pred;
		}
		return predicate();
	}

	/**
	 * Parses the value that starts at the current token: terms joined by + and -, factors by * and
	 * /, a leading - negates.
	 */
	protected CqnValue getValue() {
		CqnValue value = product();
		CqnArithmeticExpression.Operator op;
		while ((op = arithmetic(CqnArithmeticExpression.Operator.ADD, CqnArithmeticExpression.Operator.SUB)) != null) {
			value = ArithmeticExpr.expression(value, op, product());
		}
		return value;
	}

	private CqnValue product() {
		CqnValue value = unary();
		CqnArithmeticExpression.Operator op;
		while ((op = arithmetic(CqnArithmeticExpression.Operator.MUL, CqnArithmeticExpression.Operator.DIV)) != null) {
			value = ArithmeticExpr.expression(value, op, unary());
		}
		return value;
	}

	private CqnValue unary() {
		if (next("-")) {
			return ArithmeticNegation.negate(unary());
		}
		if (next("(")) {
			List<CqnValue> values = new ArrayList<>();
			values.add(getValue());
			while (next(",")) {
				values.add(getValue());
			}
			expect(")");
			return values.size() == 1 ? values.get(0) : ListValue.of(values);
		}
		CqnToken token = current();
		if (token instanceof CqnValue && (!(token instanceof CqnPlain) || token instanceof CqnNullValue)) {
			pos++;
			return (CqnValue) token;
		}
		throw unexpected();
	}

	private CqnArithmeticExpression.Operator arithmetic(CqnArithmeticExpression.Operator... ops) {
		String plain = plain(pos);
		for (CqnArithmeticExpression.Operator op : ops) {
			if (op.symbol().equals(plain)) {
				pos++;
				return op;
			}
		}
		return null;
	}

	/**
	 * Reads a comparison operator at the current token; "is not" may also come as two tokens.
	 *
	 * @return the operator or null if there is none
	 */
	protected CqnComparisonPredicate.Operator comparison() {
		String plain = plain(pos);
		if ("is".equals(plain) && "not".equals(plain(pos + 1))) {
			pos += 2;
			return CqnComparisonPredicate.Operator.IS_NOT;
		}
		if ("==".equals(plain)) {
			plain = "=";
		}
		for (CqnComparisonPredicate.Operator op : CqnComparisonPredicate.Operator.values()) {
			String symbol = op.symbol.toLowerCase(Locale.US);
			if (symbol.equals(plain) || (isNotEqual(symbol) && isNotEqual(plain))) {
				pos++;
				return op;
			}
		}
		return null;
	}

	private static boolean isNotEqual(String symbol) {
		return "<>".equals(symbol) || "!=".equals(symbol);
	}

	/**
	 * Consumes the current token if it is the given keyword or operator, ignoring case.
	 */
	protected boolean next(String plain) {
		if (is(plain)) {
			pos++;
			return true;
		}
		return false;
	}

	protected boolean is(String plain) {
		return plain.equals(plain(pos));
	}

	protected void expect(String plain) {
		if (!next(plain)) {
			throw unexpected();
		}
	}

	/**
	 * The current token, which is then consumed.
	 */
	protected CqnToken advance() {
		CqnToken token = current();
		pos++;
		return token;
	}

	private CqnToken current() {
		if (pos >= tokens.size()) {
			throw unexpected();
		}
		return tokens.get(pos);
	}

	/**
	 * The lower case text of the current token if it is plain, or null.
	 */
	protected String plain() {
		return plain(pos);
	}

	protected boolean atEnd() {
		return pos >= tokens.size();
	}

	/**
	 * The lower case text of the plain token at the index, or null if there is none.
	 */
	private String plain(int index) {
		if (index < tokens.size() && tokens.get(index) instanceof CqnPlain
				&& !(tokens.get(index) instanceof CqnNullValue)) {
			return ((CqnPlain) tokens.get(index)).plain().toLowerCase(Locale.US);
		}
		return null;
	}

	private boolean isValueOperator(int index) {
		return VALUE_OPERATORS.contains(plain(index));
	}

	private int closingParen() {
		int depth = 0;
		for (int i = pos; i < tokens.size(); i++) {
			String plain = plain(i);
			if ("(".equals(plain)) {
				depth++;
			} else if (")".equals(plain) && --depth == 0) {
				return i;
			}
		}
		throw new CqnSyntaxException("Missing ')' in expression: " + tokens);
	}

	protected CqnSyntaxException unexpected() {
		String found = pos < tokens.size() ? "'" + tokens.get(pos).toJson() + "'" : "end of expression";
		return new CqnSyntaxException("Unexpected " + found + " at token " + pos + " of expression: " + tokens);
	}

}
