/*
 * Checks that CQN JSON rendered by the builders is read back by ExpressionParser and SearchParser
 * into objects that render the same JSON. It also checks that the parsed tree follows operator
 * precedence and parentheses. Round trips cover predicates, values, search expressions and whole
 * selects. The structure tests cast the parsed result to connective, comparison, negation,
 * arithmetic and containment nodes and inspect their operators and operands. Malformed input must
 * fail with CqnSyntaxException.
 */
package com.sap.cds.impl.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.cds.impl.parser.search.SearchParser;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Select;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnArithmeticExpression;
import com.sap.cds.ql.cqn.CqnComparisonPredicate;
import com.sap.cds.ql.cqn.CqnConnectivePredicate;
import com.sap.cds.ql.cqn.CqnContainmentTest;
import com.sap.cds.ql.cqn.CqnNegation;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSearchPredicate;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.ql.cqn.CqnValue;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Parsing CQN JSON back into predicates, values, search expressions and selects.
 */
class ExpressionParserTest {

	/**
	 * Swaps every single quote for a double quote, so expected JSON can be written in Java strings
	 * without escaping. Input passed through it can therefore hold no literal single quote.
	 */
	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	@Test
	void renderedPredicatesParseBackToTheSameJson() {
		Value<Integer> x = CQL.get("x");
		// A two-segment path, so the round trips also cover refs with more than one segment.
		Value<Integer> y = CQL.get("a.b");
		Value<String> s = CQL.get("s");
		// Each entry stresses a different rendering: nested connectives with NOT, in, between and
		// null tests, nested arithmetic, params, string functions, plain fragments, typed
		// literals, casts, and path filters with exists, anyMatch and allMatch. The doubled quote
		// in O''Neil covers quote escaping inside a filter string.
		List<CqnPredicate> predicates = Arrays.asList(
				x.eq(5).and(y.gt(3)).or(x.lt(1)),
				x.eq(5).or(y.gt(3)).and(CQL.not(x.lt(1))),
				x.eq(5).or(y.gt(3)).not(),
				x.in(1, 2, 3).and(x.between(1, 5)).and(x.isNull()).and(y.isNotNull()),
				x.plus(y).times(3).eq(y.minus(x.minus(2))),
				x.plus(2).dividedBy(y.times(x)).gt(CQL.param("p")),
				s.contains(CQL.val("ab"), true).or(s.startsWith("a")).or(s.toUpper().eq(CQL.val("AB"))),
				CQL.booleanFunc("f", Arrays.asList(x, CQL.val("z"))), s.plain("like", "'A%'"),
				CQL.get("m").eq(CQL.val(new BigDecimal("1.50"))).and(CQL.get("d").eq(CQL.val(LocalDate.of(2020, 1, 2))))
						.and(CQL.get("t").eq(CQL.val(Instant.parse("2020-01-01T10:00:00Z"))))
						.and(CQL.get("b").eq(CQL.val(new byte[] { 1, (byte) 255 }))),
				CQL.get("c").type("cds.Integer").eq(CQL.val("7").type("cds.String")),
				CQL.to("items[ID = 5 and name = 'O''Neil']").anyMatch(CQL.get("price").gt(CQL.val(10))),
				CQL.to("items").allMatch(CQL.get("price").gt(CQL.val(10))),
				CQL.to("items").exists(o -> Select.from("Items").where(CQL.get("p").eq(o.get("q")))));
		for (CqnPredicate predicate : predicates) {
			String rendered = predicate.toJson();
			// Comparing rendered text rather than objects means parse and render together must
			// reproduce the JSON exactly, including literal forms such as the scale of 1.50.
			assertEquals(rendered, ExpressionParser.parsePredicate(rendered).toJson());
		}
	}

	@Test
	void notBetweenKeepsItsAnd() {
		// A lone NOT BETWEEN comes back wrapped in an xpr object, so the expected JSON is the
		// input array under "xpr".
		String notBetween = json("[{'ref':['x']},'not','between',{'val':1},'and',{'val':5}]");
		assertEquals("{\"xpr\":" + notBetween + "}", ExpressionParser.parsePredicate(notBetween).toJson());

		CqnConnectivePredicate and = (CqnConnectivePredicate) ExpressionParser.parsePredicate(
				json("[{'ref':['x']},'not','between',{'val':1},'and',{'val':5},'and',{'ref':['y']},'=',{'val':2}]"));
		// The 'and' that belongs to the between must not split the predicate. The result is an AND
		// of exactly two operands: the not-between and y = 2. Three operands would mean that 'and'
		// was taken as a connective.
		assertEquals(2, and.predicates().size());
	}

	@Test
	void renderedValuesParseBackToTheSameJson() {
		Value<Integer> x = CQL.get("x");
		List<CqnValue> values = Arrays.asList(x.plus(CQL.get("y")).times(3), CQL.func("f", x.minus(1), CQL.val("a")),
				CQL.get("a.b").as("ab").value(), CQL.param("p").type("cds.Date"), CQL.plain("p").type("cds.String"));
		for (CqnValue value : values) {
			String rendered = value.toJson();
			// Covers arithmetic, functions, an aliased ref, a typed param and a typed plain value.
			assertEquals(rendered, ExpressionParser.parseValue(rendered).toJson());
		}
	}

	@Test
	void precedenceAndParenthesesShapeTheParsedTree() {
		// The tokens read as: a + b * 2 = 5 or not x = 1 and (y - 1) / 2 < 3. The expected tree is
		// an OR of (a + (b * 2) = 5) and an AND of (not x = 1) with ((y - 1) / 2 < 3). This
		// follows because * binds before +, AND binds before OR, and the parentheses group y - 1.
		CqnPredicate parsed = ExpressionParser.parsePredicate(json("[{'ref':['a']},'+',{'ref':['b']},'*',{'val':2},'=',{'val':5},"
				+ "'or','not',{'ref':['x']},'=',{'val':1},'and','(',{'ref':['y']},'-',{'val':1},')','/',{'val':2},'<',{'val':3}]"));

		CqnConnectivePredicate or = (CqnConnectivePredicate) parsed;
		assertEquals(CqnConnectivePredicate.Operator.OR, or.operator());
		CqnArithmeticExpression sum = ((CqnComparisonPredicate) or.predicates().get(0)).left().asExpression()
				.asArithmeticExpression();
		assertEquals(CqnArithmeticExpression.Operator.ADD, sum.operator());
		assertEquals(CqnArithmeticExpression.Operator.MUL, sum.right().asExpression().asArithmeticExpression().operator());

		CqnConnectivePredicate and = (CqnConnectivePredicate) or.predicates().get(1);
		assertEquals(CqnConnectivePredicate.Operator.AND, and.operator());
		// NOT applies only to x = 1, which becomes the first operand of the AND.
		assertTrue(and.predicates().get(0) instanceof CqnNegation);
		CqnArithmeticExpression quotient = ((CqnComparisonPredicate) and.predicates().get(1)).left().asExpression()
				.asArithmeticExpression();
		assertEquals(CqnArithmeticExpression.Operator.DIV, quotient.operator());
		// The parenthesised subtraction is the left operand of the division.
		assertEquals(CqnArithmeticExpression.Operator.SUB, quotient.left().asExpression().asArithmeticExpression().operator());

		// The function form with a true third argument parses into a containment test at the END
		// position, with case-insensitivity set.
		CqnContainmentTest contains = (CqnContainmentTest) ExpressionParser
				.parsePredicate(json("{'func':'endswith','args':[{'ref':['s']},{'val':'z'},{'val':true}]}"));
		assertEquals(CqnContainmentTest.Position.END, contains.position());
		assertTrue(contains.caseInsensitive());
	}

	@Test
	void searchExpressionsWithConnectivesAndParentheses() {
		// Reads as a and (b or not c). Search expressions take only val terms, and/or/not and
		// parentheses.
		String search = json("[{'val':'a'},'and','(',{'val':'b'},'or','not',{'val':'c'},')']");
		CqnPredicate parsed = SearchParser.parseSearchExpression(JsonParser.parseJson(search));
		assertEquals(search, parsed.toJson());
		CqnConnectivePredicate and = (CqnConnectivePredicate) parsed;
		assertEquals("a", ((CqnSearchPredicate) and.predicates().get(0)).searchTerm());
		assertEquals(CqnConnectivePredicate.Operator.OR, ((CqnConnectivePredicate) and.predicates().get(1)).operator());

		// A single term round trips unchanged and a null input gives null. A ref term is rejected
		// by the assertion that follows.
		assertEquals(json("{'val':'term'}"), SearchParser.parseSearchExpression(JsonParser.parseJson(json("{'val':'term'}"))).toJson());
		assertNull(SearchParser.parseSearchExpression(null));
		assertThrows(CqnSyntaxException.class, () -> SearchParser.parseSearchExpression(JsonParser.parseJson(json("[{'ref':['a']}]"))));
	}

	@Test
	void malformedExpressionsThrowCqnSyntaxException() {
		// Each entry breaks one rule: a dangling operator, unbalanced parentheses either way, two
		// operands without an operator, an unknown token object, a lone connective, an empty
		// array, between with 'or' in place of 'and', truncated JSON, an empty ref, and a date
		// literal with month 13.
		for (String malformed : Arrays.asList("[{'ref':['a']},'=']", "['(',{'ref':['a']},'=',{'val':1}]",
				"[{'ref':['a']},'=',{'val':1},')']", "[{'ref':['a']},{'val':1}]", "[{'foo':1}]", "['and']", "[]",
				"[{'ref':['a']},'between',{'val':1},'or',{'val':2}]", "[{'ref':['a']},'='", "[{'ref':[]},'=',{'val':1}]",
				"[{'ref':['d']},'=',{'val':'2020-13-01','literal':'date'}]")) {
			assertThrows(CqnSyntaxException.class, () -> ExpressionParser.parsePredicate(json(malformed)), malformed);
		}
	}

	@Test
	void selectsAndViewQueriesParseIntoACqnSelect() {
		// Covers aliased columns, a function over a plain star, an expand, a plain like, search,
		// group by, descending order, limit with offset and distinct.
		CqnSelect select = Select.from("Books")
				.columns(CQL.get("ID"), CQL.get("author.name").as("an"), CQL.func("count", CQL.plain("*")).as("c"),
						CQL.to("author").expand("name"))
				.where(CQL.get("stock").gt(CQL.val(1)).and(CQL.get("t").plain("like", "'A%'"))).search("x").groupBy("ID").orderBy(CQL.get("ID").desc())
				.limit(10, 5).distinct();
		assertEquals(select.toJson(), ExpressionParser.parseSelect(JsonParser.parseJson(select.toJson())).toJson());

		// A view query with a left join whose on condition compares a.id and b.id, a star plus one
		// column, and one excluded element.
		String projection = json("{'from':{'join':'left','args':[{'ref':['A'],'as':'a'},{'ref':['B'],'as':'b'}],"
				+ "'on':[{'ref':['a','id']},'=',{'ref':['b','id']}]},'columns':['*',{'ref':['b','x'],'as':'bx'}],'excluding':['y']}");
		CqnSelect view = ExpressionParser.parseSelect(JsonParser.parseJson(projection));
		assertTrue(view.from().isJoin());
		assertTrue(view.toJson().contains(json("'join':'left'")), view.toJson());
		assertEquals("b.id", ((CqnComparisonPredicate) view.from().asJoin().on().get()).right().asRef().path());
		// The items are the star and b.x, and excluding holds y: 2 + 1 = 3.
		assertEquals(3, view.items().size() + view.excluding().size());
	}

}
