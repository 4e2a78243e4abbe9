/*
 * Turns CQN JSON into query objects: a predicate, a value or a whole SELECT. Each array of tokens
 * is converted by TokenParser and then read by a new parser instance, because the parser keeps the
 * token list and position as state. The inherited recursive descent handles and, or, not and
 * parentheses, and calls predicate() for each operand between them. parseSelect maps the keys of a
 * SELECT object onto a SelectBuilder and calls source, items and orderBy, which call back into it
 * for nested queries, joins and expands.
 */
package com.sap.cds.impl.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.impl.builder.model.BetweenPredicate;
import com.sap.cds.impl.builder.model.BooleanFunctionCall;
import com.sap.cds.impl.builder.model.ComparisonPredicate;
import com.sap.cds.impl.builder.model.ContainmentTest;
import com.sap.cds.impl.builder.model.ExistsSubquery;
import com.sap.cds.impl.builder.model.ExpandBuilder;
import com.sap.cds.impl.builder.model.InPredicate;
import com.sap.cds.impl.builder.model.InlineBuilder;
import com.sap.cds.impl.builder.model.Join;
import com.sap.cds.impl.builder.model.ListValue;
import com.sap.cds.impl.parser.builder.ExpressionBuilder;
import com.sap.cds.impl.parser.builder.SortSpecificationImpl;
import com.sap.cds.impl.parser.search.SearchParser;
import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Selectable;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnComparisonPredicate;
import com.sap.cds.ql.cqn.CqnContainmentTest;
import com.sap.cds.ql.cqn.CqnFunc;
import com.sap.cds.ql.cqn.CqnJoin;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnSource;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.impl.SelectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Parses CQN JSON: a predicate or a value from its token list (or from a single token), and the
 * SELECT of a query, e.g. the query or projection of a view in CSN. Predicates are comparisons,
 * in, between, exists and boolean functions, joined by and, or and not; a value followed by another
 * operator, such as like, keeps its tokens as they are.
 */
public class ExpressionParser extends AbstractCqnExpressionParser {

	/**
	 * Plain tokens that end a predicate.
	 */
	private static final List<String> STOP = Arrays.asList("and", "or", ")");

	/**
	 * Rejects any JSON value that is not an array; each element is turned into a token by
	 * TokenParser.parse.
	 */
	public static List<CqnToken> parseTokens(JsonNode tokens) {
		if (!tokens.isArray()) {
			throw new CqnSyntaxException("Expected an array of tokens: " + tokens);
		}
		List<CqnToken> list = new ArrayList<>(tokens.size());
		tokens.forEach(t -> list.add(TokenParser.parse(t)));
		return list;
	}

	public static CqnPredicate parsePredicate(String json) {
		return parsePredicate(JsonParser.parseJson(json));
	}

	/**
	 * An array is parsed as a full expression; any other JSON is read as a single value and made
	 * into a predicate by the static predicate(CqnValue).
	 */
	public static CqnPredicate parsePredicate(JsonNode json) {
		if (json.isArray()) {
			return new ExpressionParser().parsePredicate(parseTokens(json));
		}
		return predicate(TokenParser.value(json));
	}

	public static CqnValue parseValue(String json) {
		return parseValue(JsonParser.parseJson(json));
	}

	public static CqnValue parseValue(JsonNode json) {
		if (json.isArray()) {
			return new ExpressionParser().parseValue(parseTokens(json));
		}
		return TokenParser.value(json);
	}

	@Override
	public CqnPredicate predicate() {
		// exists must be followed directly by a select token; any other token is a syntax error.
		if (next("exists")) {
			CqnToken query = advance();
			if (query instanceof CqnSelect) {
				return new ExistsSubquery((CqnSelect) query);
			}
			throw unexpected();
		}
		CqnValue value = getValue();
		if (next("in")) {
			// after in, a parenthesized group is a list, also with one value
			boolean group = is("(");
			CqnValue valueSet = getValue();
			return InPredicate.in(value, group && !valueSet.isList() ? ListValue.of(Arrays.asList(valueSet)) : valueSet);
		}
		if (next("between")) {
			CqnValue low = getValue();
			// The between's own and is consumed here, so the enclosing conjunction loop does not
			// take it as a logical and.
			expect("and");
			return BetweenPredicate.between(value, low, getValue());
		}
		CqnComparisonPredicate.Operator op = comparison();
		if (op != null) {
			return ComparisonPredicate.pred(value, op, getValue());
		}
		// plain() is null for a non-plain token, so the value then stands alone, as it does before
		// and, or or a closing parenthesis.
		String plain = plain();
		if (plain != null && !STOP.contains(plain)) {
			// an operator without a predicate class, e.g. like: its tokens are kept as they are
			ExpressionBuilder tokens = ExpressionBuilder.create(value);
			// depth counts open parentheses, so and, or and ) inside nested groups do not end the
			// expression; a ) at depth 0 belongs to an enclosing group and stops the loop.
			int depth = 0;
			while (!atEnd() && (depth > 0 || !STOP.contains(plain()))) {
				depth += is("(") ? 1 : is(")") ? -1 : 0;
				if (is("between")) {
					// a between, as in not between, keeps its and
					tokens.add(advance()).add(getValue());
					if (!is("and")) {
						throw unexpected();
					}
				}
				tokens.add(advance());
			}
			return tokens.predicate();
		}
		return predicate(value);
	}

	/**
	 * A value standing alone as a predicate: a predicate itself, a function as containment test or
	 * boolean function, any other value as a one-token expression.
	 */
	private static CqnPredicate predicate(CqnValue value) {
		if (value instanceof CqnPredicate) {
			return (CqnPredicate) value;
		}
		if (value.isFunction()) {
			CqnFunc func = value.asFunction();
			List<CqnValue> args = func.args();
			// A containment function matches only with two arguments, or with three where the
			// third is the TRUE literal instance; the flag passed is true only in that second
			// case.
			for (CqnContainmentTest.Position position : CqnContainmentTest.Position.values()) {
				if (position.func().equals(func.func())
						&& (args.size() == 2 || (args.size() == 3 && args.get(2) == CqnBoolLiteral.TRUE))) {
					return ContainmentTest.create(position, args.get(0), args.get(1), args.size() == 3);
				}
			}
			// Any other function, including a containment function with other arguments, becomes a
			// boolean function call.
			return BooleanFunctionCall.create(func.func(), args);
		}
		return ExpressionBuilder.create(value).predicate();
	}

	/**
	 * Parses {"SELECT": {...}}, or the body of a SELECT alone as in a CSN projection.
	 */
	public static CqnSelect parseSelect(JsonNode query) {
		// Takes either the {"SELECT": ...} wrapper or the bare body, as in a CSN projection.
		JsonNode select = query.has("SELECT") ? query.get("SELECT") : query;
		if (!select.has("from")) {
			throw new CqnSyntaxException("Missing 'from' in query: " + query);
		}
		SelectBuilder<?> builder = SelectBuilder.from(source(select.get("from")));
		// path() gives a missing node for absent keys, which reads as false, so absent distinct or
		// count flags change nothing.
		if (select.path("distinct").asBoolean()) {
			builder.distinct();
		}
		if (select.has("columns")) {
			builder.columns(items(select.get("columns")));
		}
		// An absent excluding key gives a missing node, whose forEach visits nothing.
		select.path("excluding").forEach(e -> builder.excluding(e.asText()));
		if (select.has("where")) {
			builder.where(parsePredicate(select.get("where")));
		}
		if (select.has("search")) {
			builder.search(SearchParser.parseSearchExpression(select.get("search")));
		}
		if (select.has("groupBy")) {
			List<CqnValue> groupBy = new ArrayList<>();
			select.get("groupBy").forEach(v -> groupBy.add(TokenParser.value(v)));
			builder.groupBy(groupBy);
		}
		if (select.has("having")) {
			builder.having(parsePredicate(select.get("having")));
		}
		if (select.has("orderBy")) {
			builder.orderBy(orderBy(select.get("orderBy")));
		}
		JsonNode limit = select.path("limit");
		if (limit.has("rows") || limit.has("offset")) {
			// Missing rows defaults to -1 and missing offset to 0, so {"offset":{"val":10}} calls
			// limit(-1, 10).
			builder.limit(limit.path("rows").path("val").asLong(-1), limit.path("offset").path("val").asLong(0));
		}
		if (select.path("count").asBoolean()) {
			builder.inlineCount();
		}
		return builder;
	}

	private static CqnSource source(JsonNode from) {
		if (from.has("ref")) {
			return TokenParser.structuredTypeRef(from);
		} else if (from.has("SELECT")) {
			return parseSelect(from);
		} else if (from.has("join")) {
			JsonNode args = from.path("args");
			if (args.size() != 2) {
				throw new CqnSyntaxException("A join needs two args: " + from);
			}
			// The join kind is upper-cased to an enum constant name; Enum.valueOf throws
			// IllegalArgumentException for a name that has no constant.
			CqnJoin.Type type = CqnJoin.Type.valueOf(from.get("join").asText().toUpperCase(Locale.US));
			// The on condition is optional and stays null when absent.
			CqnPredicate on = from.has("on") ? parsePredicate(from.get("on")) : null;
			return new Join(type, source(args.get(0)), source(args.get(1)), on);
		}
		throw new CqnSyntaxException("Unexpected source: " + from);
	}

	/**
	 * Select list items: "*", refs with "expand" or "inline", and values with an optional alias.
	 */
	private static List<Selectable> items(JsonNode columns) {
		List<Selectable> items = new ArrayList<>(columns.size());
		for (JsonNode column : columns) {
			if (column.isTextual() && "*".equals(column.asText())) {
				items.add(CQL.star());
			} else if (column.has("expand")) {
				ExpandBuilder<?> expand = ExpandBuilder.expand(TokenParser.structuredTypeRef(column))
						.items(items(column.get("expand")));
				JsonNode limit = column.path("limit");
				// Unlike the top-level limit, only a rows entry applies a limit here; an offset
				// given alone is not applied.
				if (limit.has("rows")) {
					expand.limit(limit.path("rows").path("val").asLong(), limit.path("offset").path("val").asLong(0));
				}
				if (column.has("orderBy")) {
					expand.orderBy(orderBy(column.get("orderBy")));
				}
				items.add(expand);
			} else if (column.has("inline")) {
				items.add(InlineBuilder.inline(TokenParser.structuredTypeRef(column)).items(items(column.get("inline"))));
			} else {
				CqnValue value = TokenParser.value(column);
				// The as key is applied only to values that are not refs; a ref is added as
				// TokenParser built it.
				if (column.has("as") && !value.isRef()) {
					items.add(((Value<?>) value).as(column.get("as").asText()));
				} else {
					items.add((Selectable) value);
				}
			}
		}
		return items;
	}

	private static List<CqnSortSpecification> orderBy(JsonNode orderBy) {
		List<CqnSortSpecification> specs = new ArrayList<>(orderBy.size());
		for (JsonNode spec : orderBy) {
			String sort = spec.path("sort").asText("asc").toLowerCase(Locale.US);
			// Nulls default to first for an ascending sort and to last otherwise, so
			// {"sort":"desc"} gives desc with nulls last.
			String nulls = spec.path("nulls").asText("asc".equals(sort) ? "first" : "last").toLowerCase(Locale.US);
			CqnSortSpecification.Order order = null;
			for (CqnSortSpecification.Order o : CqnSortSpecification.Order.values()) {
				if (o.sort.equals(sort) && o.nulls.equals(nulls)) {
					order = o;
				}
			}
			// A sort and nulls pair with no matching Order constant throws.
			if (order == null) {
				throw new CqnSyntaxException("Unsupported sort order: " + spec);
			}
			// The sorted value is read from the same object that holds sort and nulls.
			specs.add(SortSpecificationImpl.sort(TokenParser.value(spec), order));
		}
		return specs;
	}

}
