/*
 * Turns a JSON search node into a predicate. An array is parsed into tokens and passed to the
 * inherited parsePredicate, which calls back into predicate() to wrap a string literal in a
 * SearchPredicate. Any other node is read as a single token and wrapped by ExpressionBuilder as a
 * predicate, and null input yields null.
 */
package com.sap.cds.impl.parser.search;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.impl.builder.model.SearchPredicate;
import com.sap.cds.impl.parser.AbstractCqnExpressionParser;
import com.sap.cds.impl.parser.ExpressionParser;
import com.sap.cds.impl.parser.TokenParser;
import com.sap.cds.impl.parser.builder.ExpressionBuilder;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.List;

public class SearchParser extends AbstractCqnExpressionParser {

	@Override
	public CqnPredicate predicate() {
		return new SearchPredicate(getStringValue());
	}

	/**
	 * Only a string literal is accepted; a numeric literal or an element reference makes this
	 * throw the error from unexpected().
	 */
	private String getStringValue() {
		CqnValue value = getValue();
		if (value.isLiteral() && value.asLiteral().isString()) {
			return value.asLiteral().asString().value();
		} else {
			throw unexpected();
		}
	}

	public static CqnPredicate parseSearchExpression(JsonNode expr) {
		if(expr == null)
			return null;
		if(expr.isArray()) {
			List<CqnToken> tokens = ExpressionParser.parseTokens(expr);
			return new SearchParser().parsePredicate(tokens);
		}
		return ExpressionBuilder.create(TokenParser.parse(expr)).predicate();
	}

}
