/*
 * Accumulates a flat token list. Expressions and values are expanded into their own token streams,
 * so nested structures are inlined. The add methods return the builder for chaining. stream()
 * reads the current list, and surroundWithParentheses changes it in place.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.ql.cqn.CqnExpression;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class CqnTokenListBuilder {

	private final List<CqnToken> tokens = new ArrayList<>();

	public Stream<CqnToken> stream() {
		return tokens.stream();
	}

	public CqnTokenListBuilder add(CqnToken token) {
		tokens.add(token);
		return this;
	}

	public CqnTokenListBuilder add(String plain) {
		add(CqnPlainImpl.plain(plain));
		return this;
	}

	public CqnTokenListBuilder addAll(Stream<? extends CqnToken> stream) {
		// The stream is consumed at once, with its tokens appended in encounter order.
		stream.forEach(this::add);
		return this;
	}

	public CqnTokenListBuilder add(CqnExpression e) {
		addAll(e.tokens());
		return this;
	}

	public CqnTokenListBuilder add(CqnValue v) {
		addAll(v.tokens());
		return this;
	}

	public void surroundWithParentheses() {
		// Inserting at index 0 shifts the existing tokens right; on an empty list the result is
		// just the two parentheses.
		tokens.add(0, CqnPlainImpl.LPAREN);
		tokens.add(CqnPlainImpl.RPAREN);
	}

	public int size() {
		return tokens.size();
	}
}
