/*
 * Checks how Select statements render as CQN JSON. One statement uses many clauses together,
 * including lock. Selecting from a filtered StructuredType, and from its ref, gives the same
 * filtered from clause. An exists subquery shows the default columns of a subquery and how the
 * outer alias is rendered.
 */
package com.sap.cds.ql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.cds.ql.cqn.CqnSelect;

import org.junit.jupiter.api.Test;

class SelectTest {

	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	@Test
	void selectRendersEveryClauseAsCqn() {
		// limit(10, 5) means 10 rows at offset 5, and lock(5) renders as forUpdate with wait 5.
		Select<?> select = Select.from("bookshop.Books")
				.columns(b -> b.get("ID"), b -> b.get("title").as("t"), b -> b.to("author").expand("name"),
						b -> b.to("publisher").inline("name"), b -> CQL.func("count", CQL.plain("*")).as("n"))
				.where(b -> b.get("stock").gt(10).and(b.get("title").contains("x")))
				.search("sea").groupBy("title").having(CQL.get("stock").ge(1))
				.orderBy("title").limit(10, 5).distinct().inlineCount().excluding("descr").lock(5);

		// The JSON key order is fixed by the renderer, not by the order of builder calls: distinct
		// is called late but appears right after from.
		assertEquals(json("{'SELECT':{'from':{'ref':['bookshop.Books']},'distinct':true,'columns':["
				+ "{'ref':['ID']},{'ref':['title'],'as':'t'},{'ref':['author'],'expand':[{'ref':['name']}]},"
				+ "{'ref':['publisher'],'inline':[{'ref':['name']}]},{'func':'count','args':['*'],'as':'n'}],"
				+ "'excluding':['descr'],'where':[{'ref':['stock']},'>',{'val':10},'and',"
				+ "{'func':'contains','args':[{'ref':['title']},{'val':'x'}]}],'search':[{'val':'sea'}],"
				+ "'groupBy':[{'ref':['title']}],'having':[{'ref':['stock']},'>=',{'val':1}],"
				+ "'orderBy':[{'ref':['title']}],'limit':{'rows':{'val':10},'offset':{'val':5}},"
				+ "'count':true,'forUpdate':{'wait':5}}}"), select.toJson());
	}

	@Test
	void selectFromRefOrTypeAndExistsSubquery() {
		String expected = json("{'SELECT':{'from':{'ref':[{'id':'Books','where':[{'ref':['ID']},'=',{'val':1}]}]}}}");
		// The filter renders as a path segment object that holds both id and where.
		StructuredType<?> books = CQL.to("Books").filter(b -> b.get("ID").eq(1));
		assertEquals(expected, Select.from(books).toJson());
		// The type and its ref give the same JSON.
		assertEquals(expected, Select.from(books.asRef()).toJson());

		// a subquery without columns selects the constant 1; the outer lambda refers to $outer
		CqnSelect select = Select.from("Authors").columns(CQL.star()).limit(1).lock()
				.where(CQL.to("Authors").exists(a -> Select.from("Books").where(b -> b.get("author_ID").eq(a.get("ID")))));
		// lock() without a timeout renders wait as null, and limit(1) renders no offset.
		assertEquals(json("{'SELECT':{'from':{'ref':['Authors']},'columns':['*'],'where':['EXISTS',"
				+ "{'SELECT':{'from':{'ref':['Books']},'columns':['1'],"
				+ "'where':[{'ref':['author_ID']},'=',{'ref':['$outer','ID']}]}}],"
				+ "'limit':{'rows':{'val':1}},'forUpdate':{'wait':null}}}"), select.toJson());
		// The lock is present even though its wait is null.
		assertTrue(select.getLock().isPresent());
	}

}
