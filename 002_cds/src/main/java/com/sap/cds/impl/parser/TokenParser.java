/*
 * Rebuilds CQN tokens from their JSON tree form. parse looks at the shape of a node and builds a
 * subquery, ref, parameter, literal, function, list or expression from it. It recurses through
 * value for arguments and list items, and through ExpressionParser for "xpr" and "where" arrays. A
 * "cast" type on the node is read once and applied to the result. value and elementRef add a type
 * check on top of parse, and defaultValue converts CSN parameter defaults.
 */
package com.sap.cds.impl.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sap.cds.impl.builder.model.CqnNull;
import com.sap.cds.impl.builder.model.CqnParam;
import com.sap.cds.impl.builder.model.ElementRefImpl;
import com.sap.cds.impl.builder.model.ListValue;
import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.impl.builder.model.MatchPredicate;
import com.sap.cds.impl.builder.model.Negation;
import com.sap.cds.impl.builder.model.ScalarFunctionCall;
import com.sap.cds.impl.builder.model.StructuredTypeRefImpl;
import com.sap.cds.impl.parser.builder.ExpressionBuilder;
import com.sap.cds.impl.parser.token.CqnBinLiteral;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.impl.parser.token.RefSegmentImpl;
import com.sap.cds.ql.RefSegment;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnPlain;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.reflect.CdsSimpleType;
import com.sap.cds.reflect.CdsType;
import com.sap.cds.util.CdsTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parses one CQN JSON token, as the token classes render it, back into those classes: refs (and
 * parameters), literals, functions, lists, expressions ("xpr"), subqueries and plain strings.
 */
public class TokenParser {

	private static final ObjectMapper mapper = new ObjectMapper();

	private TokenParser() {
	}

	public static CqnToken parse(JsonNode node) {
		if (node.isTextual()) {
			// A bare string becomes a plain token, except the text "null", which becomes the null
			// value.
			return "null".equals(node.asText()) ? CqnNull.getInstance() : CqnPlainImpl.plain(node.asText());
		}
		if (!node.isObject()) {
			throw new CqnSyntaxException("Unexpected CQN token: " + node);
		}
		// Keys are tested in a fixed order. A node with "SELECT" is a subquery and a node with
		// "ref" is a ref, whatever other keys it has.
		if (node.has("SELECT")) {
			return ExpressionParser.parseSelect(node);
		}
		String cast = node.has("cast") ? node.get("cast").path("type").asText() : null;
		if (node.has("ref")) {
			// A parameter's name is the first entry of its ref array, and it gets the cast like
			// any value. Element refs instead take the cast type and alias when they are built.
			if (node.path("param").asBoolean()) {
				return cast(CqnParam.param(node.get("ref").path(0).asText()), cast);
			}
			return ElementRefImpl.elementRef(segments(node.get("ref")), alias(node), cast);
		}
		CqnValue value;
		if (node.has("val")) {
			value = literal(node);
		} else if (node.has("func")) {
			List<CqnValue> args = new ArrayList<>();
			node.path("args").forEach(a -> args.add(value(a)));
			value = ScalarFunctionCall.create(node.get("func").asText(), args);
		} else if (node.has("list")) {
			List<CqnValue> values = new ArrayList<>();
			node.get("list").forEach(v -> values.add(value(v)));
			value = ListValue.of(values);
		} else if (node.has("xpr")) {
			value = xpr(ExpressionParser.parseTokens(node.get("xpr")));
		} else {
			throw new CqnSyntaxException("Unexpected CQN token: " + node);
		}
		return cast(value, cast);
	}

	/**
	 * Parses a token that must be a value.
	 */
	public static CqnValue value(JsonNode node) {
		CqnToken token = parse(node);
		if (token instanceof CqnValue) {
			return (CqnValue) token;
		}
		throw new CqnSyntaxException("Expected a value: " + node);
	}

	public static CqnElementRef elementRef(JsonNode node) {
		CqnToken token = parse(node);
		if (token instanceof CqnElementRef) {
			return (CqnElementRef) token;
		}
		throw new CqnSyntaxException("Expected an element ref: " + node);
	}

	/**
	 * Parses {"ref": [...], "as": alias} as a ref to an entity or association path.
	 */
	public static StructuredTypeRef structuredTypeRef(JsonNode node) {
		if (!node.has("ref")) {
			throw new CqnSyntaxException("Expected a ref: " + node);
		}
		return StructuredTypeRefImpl.typeRef(segments(node.get("ref")), alias(node));
	}

	/**
	 * The default value of a parameter, {"val": ...} in CSN, converted to the Java type of a simple
	 * type; null if there is no default.
	 */
	public static Object defaultValue(JsonNode node, CdsType type) {
		if (node == null || node.isNull()) {
			return null;
		}
		// The default may be given wrapped, as {"val": x}, or as the bare value, and JSON null in
		// either form gives null. Example: {"val": 5} with a simple type parses the text "5" into
		// that type's Java value. Objects, arrays, or a missing simple type go through Jackson and
		// become maps, lists or plain Java values.
		JsonNode val = node.has("val") ? node.get("val") : node;
		if (val.isNull()) {
			return null;
		}
		if (type != null && type.isSimple() && val.isValueNode()) {
			return CdsTypeUtils.parse(type.as(CdsSimpleType.class).getType(), val.asText());
		}
		return mapper.convertValue(val, Object.class);
	}

	/**
	 * Segments are ids, or {"id": id, "where": [...]} with a filter.
	 */
	private static List<RefSegment> segments(JsonNode ref) {
		// A ref must be a non-empty array. Each entry is either a plain id, or an object with "id"
		// and an optional "where" token array that is parsed as the segment's filter.
		if (!ref.isArray() || ref.isEmpty()) {
			throw new CqnSyntaxException("Invalid ref: " + ref);
		}
		List<RefSegment> segments = new ArrayList<>(ref.size());
		for (JsonNode segment : ref) {
			if (segment.isTextual()) {
				segments.add(RefSegmentImpl.refSegment(segment.asText()));
			} else if (segment.has("id")) {
				CqnPredicate filter = segment.has("where") ? ExpressionParser.parsePredicate(segment.get("where")) : null;
				segments.add(RefSegmentImpl.refSegment(segment.get("id").asText(), filter));
			} else {
				throw new CqnSyntaxException("Invalid ref segment: " + segment);
			}
		}
		return segments;
	}

	private static String alias(JsonNode node) {
		return node.has("as") ? node.get("as").asText() : null;
	}

	private static Value<?> literal(JsonNode node) {
		JsonNode val = node.get("val");
		String literal = node.path("literal").asText();
		// JSON null is tested first, then the "literal" hint. "x" marks hex text, which is decoded
		// to binary. For other strings the hint may select a temporal type, falling back to the
		// plain string when parseTemporal gives null. Numbers keep the node's number type, objects
		// become maps, and arrays are rejected.
		if (val.isNull()) {
			return CqnNull.getInstance();
		} else if ("x".equals(literal)) {
			return new CqnBinLiteral(CdsTypeUtils.decodeHex(val.asText()), false);
		} else if (val.isTextual()) {
			Object temporal = CdsTypeUtils.parseTemporal(literal, val.asText());
			return LiteralImpl.val(temporal != null ? temporal : val.asText());
		} else if (val.isNumber()) {
			return LiteralImpl.val(val.numberValue());
		} else if (val.isBoolean()) {
			return LiteralImpl.val(val.booleanValue());
		} else if (val.isObject()) {
			return LiteralImpl.val(mapper.convertValue(val, Map.class));
		}
		throw new CqnSyntaxException("Unexpected literal: " + node);
	}

	/**
	 * An "xpr" holds an arithmetic expression, EXISTS or NOT EXISTS over an association path (as a
	 * match predicate renders), a predicate, or a plain token with a cast; other token lists are
	 * kept as they are.
	 */
	private static CqnValue xpr(List<CqnToken> tokens) {
		// exists is the index of "exists": 1 when a leading "not" is present. Example: ["not",
		// "exists", books[stock > 0]] moves the last segment's filter off the path and gives an
		// ALL match over books with not(stock > 0). Without "not" the result is ANY with the
		// filter as it is; with no filter, the predicate is null.
		int exists = isPlain(tokens, 0, "not") ? 1 : 0;
		if (tokens.size() == exists + 2 && isPlain(tokens, exists, "exists")
				&& tokens.get(exists + 1) instanceof CqnElementRef) {
			CqnElementRef ref = (CqnElementRef) tokens.get(exists + 1);
			List<CqnReference.Segment> segments = new ArrayList<>(ref.segments());
			CqnReference.Segment target = segments.get(segments.size() - 1);
			CqnPredicate filter = target.filter().orElse(null);
			segments.set(segments.size() - 1, RefSegmentImpl.refSegment(target.id()));
			CqnStructuredTypeRef path = StructuredTypeRefImpl.typeRef(segments);
			return exists == 0 ? MatchPredicate.any(path, filter)
					: MatchPredicate.all(path, filter == null ? null : Negation.not(filter));
		}
		if (tokens.size() == 1 && tokens.get(0) instanceof CqnPlain) {
			// a plain token with a cast
			return (CqnValue) tokens.get(0);
		}
		// Tries the tokens as a value first, then as a predicate, each time with a new parser. If
		// both attempts throw, the tokens are kept as a raw expression.
		try {
			return new ExpressionParser().parseValue(tokens);
		} catch (CqnSyntaxException e) {
			try {
				return new ExpressionParser().parsePredicate(tokens);
			} catch (CqnSyntaxException e2) {
				return ExpressionBuilder.create(tokens).value();
			}
		}
	}

	private static boolean isPlain(List<CqnToken> tokens, int index, String plain) {
		// Checks the bounds, so an index past the end yields false, and compares ignoring case.
		return index < tokens.size() && tokens.get(index) instanceof CqnPlain
				&& plain.equalsIgnoreCase(((CqnPlain) tokens.get(index)).plain());
	}

	private static CqnValue cast(CqnValue value, String cast) {
		// Only Value instances can carry a type. Any other token, and any value when cast is null,
		// is returned unchanged.
		return cast != null && value instanceof Value ? ((Value<?>) value).type(cast) : value;
	}

}
