/*
 * Collects CQN tokens in call order and wraps the same list as a value expression or as a
 * predicate. Both wrappers pass the list through the static helpers: unfold flattens each token's
 * own token stream, then a lone token stands for itself, while several are enclosed in parentheses
 * by tokenize or placed in an "xpr" object by serialize. The wrappers keep a reference to the
 * builder's list, so tokens added after xpr(), value() or predicate() also appear in the result.
 */
package com.sap.cds.impl.parser.builder;

import com.sap.cds.impl.builder.model.AbstractPredicate;
import com.sap.cds.impl.builder.model.AbstractValue;
import com.sap.cds.impl.builder.model.CqnNull;
import com.sap.cds.impl.builder.model.CqnParam;
import com.sap.cds.impl.builder.model.CqnTokenListBuilder;
import com.sap.cds.impl.builder.model.ElementRefImpl;
import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnExpression;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnVisitor;
import com.sap.cds.ql.impl.Xpr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExpressionBuilder {

	private final List<CqnToken> tokens = new ArrayList<>();

	private ExpressionBuilder() {
	}
	/**
	 * Adds the tokens in iteration order; an empty iterable yields a builder with no tokens.
	 */
	public static ExpressionBuilder create(Iterable<CqnToken> tokens) {
		ExpressionBuilder builder = new ExpressionBuilder();
		for(CqnToken t : tokens) {
			builder.add(t);
		}
		return builder;
	}
	public static ExpressionBuilder create(CqnToken... tokens) {
		return create(Arrays.asList(tokens));
	}

	public ExpressionBuilder ref(String path) {
		return add(ElementRefImpl.parse(path));
	}
	public ExpressionBuilder ref(CqnElementRef ref) {
		return add(ref);
	}
	public <T> ExpressionBuilder val(T value) {
		return add(LiteralImpl.val(value));
	}
	public <T> ExpressionBuilder constant(T value) {
		return add(LiteralImpl.val(value, true));
	}
	public ExpressionBuilder plain(String plain) {
		return add(CqnPlainImpl.plain(plain));
	}
	/**
	 * A null object becomes the shared CqnNull.NULL token; anything else is added as plain text
	 * from toString, so plain(42) adds the plain token "42".
	 */
	public ExpressionBuilder plain(Object object) {
		if (object == null)
			return add(CqnNull.NULL);
		return plain(object.toString());
	}
	public ExpressionBuilder param(String param) {
		return add(CqnParam.param(param));
	}
	/**
	 * Returns this so calls can be chained.
	 */
	public ExpressionBuilder add(CqnToken token) {
		tokens.add(token);
		return this;
	}

	public CqnExpression xpr() {
		return new ValueExpression<>(tokens);
	}
	/**
	 * Builds the same wrapper as xpr(); the type parameter only sets the declared value type.
	 */
	public <T> Value<T> value() {
		return new ValueExpression<>(tokens);
	}

	private static class ValueExpression<T> extends AbstractValue<T> implements CqnExpression, Xpr {

		private final List<CqnToken> xpr;
		public ValueExpression(List<CqnToken> xpr) {
			this.xpr = xpr;
		}

		@Override
		public Stream<CqnToken> tokens() {
			return tokenize(xpr);
		}

		@Override
		public List<CqnToken> xpr() {
			return xpr;
		}

		@Override
		public String toJson() {
			return serialize(xpr);
		}

		/**
		 * toJson here goes through serialize and never calls this hook, and any call to it throws.
		 */
		@Override
		public Jsonizer json() {
			throw new IllegalStateException();
		}

		/**
		 * Each child token is visited first, in list order, and the expression itself is visited
		 * last.
		 */
		@Override
		public void accept(CqnVisitor visitor) {
			xpr.forEach(t -> t.accept(visitor));
			visitor.visit(this);
		}

	}

	public Predicate predicate() {
		return new PredicateExpression(tokens);
	}

	private static class PredicateExpression extends AbstractPredicate implements Xpr {

		private final List<CqnToken> xpr;
		public PredicateExpression(List<CqnToken> xpr) {
			this.xpr = xpr;
		}

		@Override
		public List<CqnToken> xpr() {
			return xpr;
		}

		@Override
		public String toJson() {
			return serialize(xpr);
		}

		@Override
		public Stream<CqnToken> tokens() {
			return tokenize(xpr);
		}

		@Override
		public void accept(CqnVisitor visitor) {
			xpr().forEach(t -> t.accept(visitor));
			visitor.visit(this);
		}

	}

	/**
	 * Replaces each token with its own token stream, so a nested two-token expression contributes
	 * "(", a, b, ")" rather than itself.
	 */
	private static List<CqnToken> unfold(List<CqnToken> tokens) {
		return tokens.stream().flatMap(CqnToken::tokens).collect(Collectors.toList());
	}
	/**
	 * A single unfolded token is emitted as that token's JSON, while ref, "=", val becomes
	 * {"xpr":[ref,"=",val]}; an empty list also takes the "xpr" branch.
	 */
	private static String serialize(List<CqnToken> xpr) {
		List<CqnToken> unfolded = unfold(xpr);
		if(unfolded.size() == 1)
			return unfolded.get(0).toJson();
		return Jsonizer.object("xpr", unfolded).toJson();
	}
	/**
	 * Nothing gives an empty stream and one token gives just that token; for a, "+", b the result
	 * is "(", a, "+", b, ")", which keeps the group intact when it is embedded in a larger token
	 * list.
	 */
	private static Stream<CqnToken> tokenize(List<CqnToken> xpr) {
		List<CqnToken> unfolded = unfold(xpr);
		switch(unfolded.size()) {
		case 0:
			return Stream.empty();
		case 1:
			return Stream.of(unfolded.get(0));
		default:
			return new CqnTokenListBuilder()
					.add(CqnPlainImpl.LPAREN)
					.addAll(unfolded.stream())
					.add(CqnPlainImpl.RPAREN)
					.stream();
		}
	}

}
