/*
 * Checks the CQN JSON that the CQL and Value builders produce, against expected strings written
 * with single quotes. It shows where the builders add parentheses and xpr wrappers, and how
 * negation is pushed into comparisons. It also covers which comparisons of literals fold to
 * boolean constants at build time, and how proxy interfaces turn method calls into refs through
 * @CdsName. Finally, it checks that a copied ref builder can be changed while the source ref stays
 * as it was.
 */
package com.sap.cds.ql;

import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.EQ;
import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.LT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.cds.JSONizable;
import com.sap.cds.impl.builder.model.StructuredTypeProxy;
import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.impl.parser.token.RefSegmentBuilder;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnPredicate;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * Expressions and predicates through {@link CQL} and {@link Value}, typed access through
 * {@link StructuredTypeProxy}, and refs with their builders, checked by their CQN JSON.
 */
class CqlTest {

	@CdsName("my.Books")
	interface Books_ extends StructuredType<Books_> {
		ElementRef<Integer> stock();

		@CdsName("author")
		Authors_ writer();

		Authors_ author(Function<Authors_, CqnPredicate> filter);
	}

	interface Authors_ extends StructuredType<Authors_> {
		@CdsName("name")
		ElementRef<String> fullName();

		@SuppressWarnings("unchecked")
		Expand<Authors_> expand(Function<Authors_, Selectable>... items);
	}

	private static void assertJson(String expected, JSONizable actual) {
		assertEquals(expected.replace('\'', '"'), actual.toJson());
	}

	@Test
	void comparisonsAndConnectives() {
		Value<Integer> stock = CQL.get("stock");
		// An and with several arguments joins them all into one flat list without parentheses.
		Predicate p = stock.gt(10).and(CQL.get("title").ne("X"), stock.le(CQL.param("max")));
		assertJson("[{'ref':['stock']},'>',{'val':10},'and',{'ref':['title']},'<>',{'val':'X'},'and',"
				+ "{'ref':['stock']},'<=',{'ref':['max'],'param':true}]", p);
		// The OR under an AND is parenthesised, and isNotNull renders as the single token 'is
		// not'.
		assertJson("['(',{'ref':['stock']},'=',{'val':1},'or',{'ref':['stock']},'is','null',')','and',"
				+ "{'ref':['stock']},'is not','null']", stock.eq(1).or(stock.isNull()).and(stock.isNotNull()));
		// Negating p uses De Morgan's law: the AND becomes OR and each comparison flips, so >
		// becomes <=, <> becomes = and <= becomes >.
		assertJson("[{'ref':['stock']},'<=',{'val':10},'or',{'ref':['title']},'=',{'val':'X'},'or',"
				+ "{'ref':['stock']},'>',{'ref':['max'],'param':true}]", p.not());
		// Negating an OR through CQL.not keeps 'not' in front of the parenthesised group.
		assertJson("['not','(',{'ref':['stock']},'=',{'val':1},'or',{'ref':['stock']},'=',{'val':2},')']",
				CQL.not(stock.eq(1).or(stock.eq(2))));
	}

	@Test
	void literalsOfTheSameTypeAreComparedAtBuildTime() {
		Predicate stockIsOne = CQL.get("stock").eq(1);
		// 3 > 2 folds to TRUE, and "b" < "a" folds to FALSE.
		assertSame(CqnBoolLiteral.TRUE, CQL.val(3).gt(CQL.val(2)));
		assertSame(CqnBoolLiteral.FALSE, CQL.comparison(CQL.val("b"), LT, CQL.val("a")));
		// an Integer and a Long literal are not of the same type
		assertJson("[{'val':2},'=',{'val':2}]", CQL.comparison(CQL.val(2), EQ, CQL.val(2L)));
		// TRUE AND p returns p itself, FALSE AND p gives FALSE, and p OR TRUE gives TRUE.
		assertSame(stockIsOne, CQL.val(1).eq(1).and(stockIsOne));
		assertSame(CqnBoolLiteral.FALSE, CQL.val(1).ne(1).and(stockIsOne));
		assertSame(CqnBoolLiteral.TRUE, stockIsOne.or(CQL.val(1).lt(2)));
	}

	@Test
	void inBetweenAndContainment() {
		Value<String> title = CQL.get("title");
		assertJson("[{'ref':['title']},'in',{'list':[{'val':'a'},{'val':'b'}]}]", title.in("a", "b"));
		// An in test with an empty list folds to FALSE.
		assertSame(CqnBoolLiteral.FALSE, title.in(List.<String>of()));
		// A list holding a function value instead of literals is refused.
		assertThrows(UnsupportedOperationException.class, () -> CQL.in(title, List.of(title.toUpper())));
		assertJson("{'xpr':[{'ref':['stock']},'between',{'val':1},'and',{'val':5}]}", CQL.get("stock").between(1, 5));
		// The true argument becomes a third val in contains. No parentheses appear because AND
		// binds tighter than the final OR.
		assertJson("[{'func':'contains','args':[{'ref':['title']},{'val':'x'},{'val':true}]},'and',"
				+ "{'func':'startswith','args':[{'ref':['title']},{'val':'a'}]},'or',"
				+ "{'func':'endswith','args':[{'ref':['title']},{'val':'z'}]}]",
				title.contains(CQL.val("x"), true).and(title.startsWith("a")).or(title.endsWith("z")));
	}

	@Test
	void arithmeticFunctionsAndCasts() {
		Value<Number> stock = CQL.get("stock");
		// The sum needs parentheses as the left factor of a product. The next case, with a product
		// inside a sum, needs none.
		assertJson("{'xpr':['(',{'ref':['stock']},'+',{'val':1},')','*',{'ref':['price']}]}",
				stock.plus(1).times(CQL.get("price")));
		assertJson("{'xpr':[{'ref':['stock']},'*',{'ref':['price']},'+',{'val':1}]}", stock.times(CQL.get("price")).plus(1));
		// A subtraction as the right operand is parenthesised, since a - (b - c) differs from a -
		// b - c.
		assertJson("{'xpr':[{'ref':['stock']},'-','(',{'ref':['a']},'-',{'ref':['b']},')']}",
				stock.minus(CQL.get("a").minus(CQL.get("b"))));
		assertJson("{'func':'round','args':[{'ref':['stock']},{'val':2}],'cast':{'type':'cds.Decimal'}}",
				CQL.func("round", stock, CQL.val(2)).type("cds.Decimal"));
		assertJson("{'func':'isFree','args':[{'ref':['stock']}]}", CQL.booleanFunc("isFree", List.of(stock)));
		assertJson("{'func':'max','args':[{'ref':['stock']}],'cast':{'type':'cds.Integer'}}", stock.max().type("cds.Integer"));
		assertJson("{'func':'average','args':[{'ref':['stock']}]}", stock.average());
		assertJson("{'func':'countDistinct','args':[{'ref':['stock']}]}", stock.countDistinct());
		assertJson("{'func':'tolower','args':[{'ref':['title']}],'as':'t'}", CQL.<String>get("title").toLower().as("t"));
		assertJson("{'ref':['stock'],'sort':'desc'}", stock.desc());
		assertJson("{'ref':['stock'],'nulls':'last'}", stock.ascNullsLast());
		assertJson("{'ref':['stock'],'cast':{'type':'cds.String'}}", stock.type(String.class));
		// A null fragment renders as the token 'null'.
		assertJson("{'xpr':[{'ref':['stock']},'is','not','null']}", stock.plain("is", "not", null));
	}

	@Test
	void existsMatchesAndFilters() {
		// The subquery renders with columns ['1'], and $outer refers back to the enclosing query.
		assertJson("['EXISTS',{'SELECT':{'from':{'ref':['Authors']},'columns':['1'],"
				+ "'where':[{'ref':['ID']},'=',{'ref':['$outer','author_ID']}]}}]",
				CQL.to("Books").exists(b -> Select.from("Authors").where(CQL.get("ID").eq(CQL.get("$outer.author_ID")))));
		// anyMatch becomes EXISTS on the path with the condition as a segment filter. allMatch
		// becomes NOT EXISTS with the condition negated.
		assertJson("{'xpr':['EXISTS',{'ref':[{'id':'author','where':[{'ref':['name']},'=',{'val':'Poe'}]}]}]}",
				CQL.to("author").anyMatch(CQL.get("name").eq("Poe")));
		assertJson("{'xpr':['NOT','EXISTS',{'ref':[{'id':'author','where':['not',{'ref':['name']},'=',{'val':'Poe'}]}]}]}",
				CQL.to("author").allMatch(CQL.get("name").eq("Poe")));
		// matching turns each map entry into an equality filter. filterByParams compares each
		// named element with a param of the same name.
		assertJson("{'ref':[{'id':'Books','where':[{'ref':['ID']},'=',{'val':1}]}]}",
				CQL.to("Books").matching(Map.of("ID", 1)).asRef());
		assertJson("{'ref':[{'id':'Books','where':[{'ref':['ID']},'=',{'ref':['ID'],'param':true}]}]}",
				CQL.to("Books").filterByParams(List.of("ID")).asRef());
	}

	@Test
	void typedAccessThroughProxy() {
		assertJson("{'ref':['stock']}", StructuredTypeProxy.create(Books_.class).stock());
		// Navigating through writer() starts the ref with the entity name and ends it with the
		// element name.
		assertJson("{'ref':['my.Books','author','name']}", StructuredTypeProxy.create(Books_.class).writer().fullName());
		// Filters attach to the root segment and to the author segment, and the final element
		// stays a plain string segment.
		assertJson("{'ref':[{'id':'my.Books','where':[{'ref':['stock']},'>',{'val':5}]},"
				+ "{'id':'author','where':[{'ref':['name']},'=',{'val':'Poe'}]},'name']}",
				StructuredTypeProxy.create(Books_.class).filter(b -> b.stock().gt(5)).author(a -> a.fullName().eq("Poe"))
						.fullName());
		assertJson("{'ref':['my.Books','author'],'expand':[{'ref':['name']}]}",
				StructuredTypeProxy.create(Books_.class).writer().expand(a -> a.fullName()));
		assertJson("{'xpr':['EXISTS',{'ref':['my.Books',{'id':'author','where':"
				+ "[{'func':'startswith','args':[{'ref':['name']},{'val':'P'}]}]}]}]}",
				StructuredTypeProxy.create(Books_.class).writer().anyMatch(a -> a.fullName().startsWith("P")));
	}

	@Test
	void refsPathsAndBuilders() {
		assertJson("{'ref':['a','b','c'],'as':'x'}", CQL.get("a.b.c").as("x"));
		assertJson("{'ref':[{'id':'a','where':[{'ref':['x']},'=',{'val':1}]},'b','c']}", CQL.to("a[x = 1].b").get("c"));

		CqnElementRef ab = CQL.get("a.b");
		// Changing the copy's root segment id and filter leaves ab unchanged, as the assertion
		// after build shows.
		RefBuilder<ElementRef<Object>> element = CQL.copy(ab);
		element.rootSegment().id("x").filter(CQL.get("y").eq(1));
		assertJson("{'ref':[{'id':'x','where':[{'ref':['y']},'=',{'val':1}]},'b'],'as':'z'}", element.as("z").build());
		assertJson("{'ref':['a','b']}", ab);

		RefBuilder<StructuredTypeRef> type = CQL.copy(CQL.to("Books").asRef());
		// The target segment is the last one, here Books. The appended segment then follows it.
		type.targetSegment().filter(CQL.get("ID").eq(2));
		type.segments().add(RefSegmentBuilder.refSegment("author"));
		assertJson("{'ref':[{'id':'Books','where':[{'ref':['ID']},'=',{'val':2}]},'author'],'as':'B'}", type.as("B").build());
	}

}
