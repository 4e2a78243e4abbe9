/*
 * Exercises CQL.copy with the Modifier and CqnModifier hooks. Copying with default hooks
 * reproduces the statement's JSON, and a dynamic proxy records which default hooks a copy calls.
 * Overridden hooks each leave a visible mark on refs, literals, predicates, columns, limits and
 * targets, which is how the test proves that they were reached. select() builds one statement that
 * touches many clauses, so that a single copy passes through most hooks.
 */
package com.sap.cds.ql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.cds.ql.cqn.CqnLimit;
import com.sap.cds.ql.cqn.CqnMatchPredicate;
import com.sap.cds.ql.cqn.CqnModifier;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.Modifier;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ModifierCopyTest {

	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	/**
	 * The columns cover a plain ref, an arithmetic expression, expand, inline and a function. The
	 * where covers in, startsWith, not with a parameter, anyMatch, exists and a boolean function.
	 * Search, groupBy, having, orderBy, limit, distinct, count and excluding are added so that
	 * their hooks are reached as well.
	 */
	private static Select<?> select() {
		return Select.from("Books")
				.columns(b -> b.get("ID"), b -> b.get("price").times(2).as("p2"), b -> b.to("author").expand("name"),
						b -> b.to("pub").inline("name"), b -> CQL.func("upper", b.get("title")).as("u"))
				.where(b -> b.get("stock").in(1, 2).and(b.get("title").startsWith("A"))
						.and(CQL.not(b.get("x").eq(CQL.param("p"))))
						.and(b.to("reviews").anyMatch(r -> r.get("rating").gt(3)))
						.and(CQL.to("Books").exists(o -> Select.from("Authors")))
						.and(CQL.booleanFunc("f", Arrays.asList(CQL.plain("x")))))
				.search("s").groupBy("title").having(CQL.get("stock").ge(1)).orderBy(CQL.get("title").desc())
				.limit(10, 5).distinct().inlineCount().excluding("descr");
	}

	@Test
	void defaultHooksAreAllReachedAndKeepTheJson() {
		// A set, so that each hook counts once however often it is called.
		Set<String> hooks = new TreeSet<>();
		// The proxy implements Modifier only through its default methods. Each call records the
		// method name and then runs the interface default through invokeDefault, so the copy
		// behaves as it would with no overrides.
		Modifier recorder = (Modifier) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Modifier.class }, (proxy, method, args) -> {
					hooks.add(method.getName());
					return InvocationHandler.invokeDefault(proxy, method, args);
				});
		Select<?> select = select();

		// The recorded copy, and the copy made without a modifier, both give back the original
		// JSON.
		assertEquals(select.toJson(), CQL.copy(select, recorder).toJson());
		assertEquals(select.toJson(), CQL.copy(select).toJson());
		// A statement with only a from clause also passes through the recorder unchanged. The
		// hooks it calls join the same set.
		assertEquals(json("{'SELECT':{'from':{'ref':['A']}}}"), CQL.copy(Select.from("A"), recorder).toJson());
		// every hook but searchableElements, which no statement member has
		assertEquals(new TreeSet<>(Arrays.asList("booleanFunction", "comparison", "connective", "containment", "distinct",
				"excluding", "exists", "expand", "expression", "function", "groupBy", "having", "in", "inline",
				"inlineCount", "items", "limit", "list", "literal", "match", "negation", "orderBy", "parameter", "plain",
				"ref", "search", "selectAll", "selectListItem", "selectListValue", "skip", "sort", "top", "where")), hooks);
	}

	@Test
	void structLiteralsAreCopied() {
		Select<?> select = Select.from("B").matching(Map.of("author", Map.of("ID", 1)));

		assertEquals(select.toJson(), CQL.copy(select).toJson());
	}

	@Test
	@SuppressWarnings("deprecation")
	void deprecatedHooksAreReachedThroughTheCompatibilityDefaults() {
		// Overrides the older hook signatures that take ElementRef, StructuredTypeRef and Limit.
		// The expected JSON shows that copying still reaches them.
		Modifier modifier = new Modifier() {
			@Override
			public Value<?> ref(ElementRef<?> ref) {
				// Uppercases the whole path. The parameter p stays lowercase in the result, so
				// parameters do not come through this hook.
				return CQL.get(ref.path().toUpperCase());
			}

			@Override
			public CqnStructuredTypeRef ref(StructuredTypeRef ref) {
				// Every structured ref becomes Authors: the main from, the subquery's from and,
				// further down, the Insert and Upsert targets.
				return CQL.to("Authors").asRef();
			}

			@Override
			public Predicate in(Value<?> value, Collection<Value<?>> list) {
				// The value arrives already uppercased by the ref hook, which is why the result
				// reads STOCK is null.
				return value.isNull();
			}

			@Override
			public Predicate match(StructuredTypeRef ref, Predicate pred, CqnMatchPredicate.Quantifier quantifier) {
				// anyMatch on reviews becomes reviews = 'ANY'. The new ref is built inside the
				// hook, so it is not uppercased.
				return CQL.get(ref.path()).eq(quantifier.name());
			}

			@Override
			public CqnSelectListItem inline(StructuredTypeRef ref, List<CqnSelectListItem> items) {
				return CQL.get("inline_" + ref.path());
			}

			@Override
			public CqnSelectListItem expand(StructuredTypeRef ref, List<CqnSelectListItem> items,
					List<CqnSortSpecification> orderBy, CqnLimit limit) {
				return CQL.get("expand_" + ref.path());
			}

			@Override
			public CqnLimit limit(Limit limit) {
				// Gives rows 7 and offset 1. The expected JSON shows that the exists subquery,
				// which had no limit, gains one as well.
				return limit.limit(7, 1);
			}
		};
		assertEquals(json("{'SELECT':{'from':{'ref':['Authors']},'distinct':true,'columns':[{'ref':['ID']},"
				+ "{'xpr':[{'ref':['PRICE']},'*',{'val':2}],'as':'p2'},{'ref':['expand_author']},{'ref':['inline_pub']},"
				+ "{'func':'upper','args':[{'ref':['TITLE']}],'as':'u'}],'excluding':['descr'],"
				+ "'where':[{'ref':['STOCK']},'is','null','and',{'func':'startswith','args':[{'ref':['TITLE']},{'val':'A'}]},"
				+ "'and','not',{'ref':['X']},'=',{'ref':['p'],'param':true},'and',{'ref':['reviews']},'=',{'val':'ANY'},"
				+ "'and','EXISTS',{'SELECT':{'from':{'ref':['Authors']},'columns':['1'],"
				+ "'limit':{'rows':{'val':7},'offset':{'val':1}}}},'and',{'func':'f','args':['x']}],"
				+ "'search':[{'val':'s'}],'groupBy':[{'ref':['TITLE']}],'having':[{'ref':['STOCK']},'>=',{'val':1}],"
				+ "'orderBy':[{'ref':['TITLE'],'sort':'desc'}],'limit':{'rows':{'val':7},'offset':{'val':1}},'count':true}}"),
				CQL.copy(select(), modifier).toJson());

		// literal multiplies Integer values by 10, so lt(2) renders as 20. The data value 3 and
		// the appended ID = 1 stay as they are, so neither passes through this hook.
		CqnModifier tenTimes = new CqnModifier() {
			@Override
			public Value<?> literal(Object value, String cdsType) {
				return CQL.val(value instanceof Integer ? (Integer) value * 10 : value);
			}

			@Override
			public Predicate where(Predicate where) {
				return where.and(CQL.get("ID").eq(1));
			}
		};
		assertEquals(json("{'UPDATE':{'entity':{'ref':['Books']},'data':{'stock':3},"
				+ "'where':[{'ref':['stock']},'<',{'val':20},'and',{'ref':['ID']},'=',{'val':1}]}}"),
				CQL.copy(Update.entity("Books").data("stock", 3).where(b -> b.get("stock").lt(2)), tenTimes).toJson());
		// Only the target changes, through the StructuredTypeRef hook. The entries are copied as
		// they are.
		assertEquals(json("{'INSERT':{'into':{'ref':['Authors']},'entries':[{'ID':1}]}}"),
				CQL.copy(Insert.into("Books").entry(Map.of("ID", 1)), modifier).toJson());
		assertEquals(json("{'UPSERT':{'into':{'ref':['Authors']},'entries':[{'ID':1}]}}"),
				CQL.copy(Upsert.into("Books").entry(Map.of("ID", 1)), modifier).toJson());
	}

}
