/*
 * Checks that the Insert, Upsert and Update builders render their entries, data and where clauses
 * as CQN JSON, and that they report the element paths they write. The helpers build expected JSON
 * and ordered rows. Each test builds a statement, compares its toJson output with the expected
 * text, and then checks the list produced by elements().
 */
package com.sap.cds.ql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class InsertUpdateTest {

	/**
	 * Turns every single quote into a double quote so that expected JSON can be written without
	 * escapes. A value that contains an apostrophe would be changed too.
	 */
	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	/**
	 * Reads the arguments as alternating key and value. The LinkedHashMap keeps the given order,
	 * which the JSON comparison depends on. An odd number of arguments fails on the last key, and
	 * a non-String key fails the cast.
	 */
	private static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	private static List<String> list(Stream<String> elements) {
		return elements.collect(Collectors.toList());
	}

	@Test
	void insertAndUpsertWriteEntriesAndListNestedElements() {
		Map<String, Object> first = row("ID", 1);
		// The nested author map is rendered as a nested object and is reported as the path
		// author.ID.
		Insert insert = Insert.into("Books").entry(first).entry(row("title", "T", "author", row("ID", 7)));
		// the entries are copies: a later change of the caller's map is not seen
		first.put("stock", 3);

		assertEquals(json("{'INSERT':{'into':{'ref':['Books']},'entries':[{'ID':1},{'title':'T','author':{'ID':7}}]}}"),
				insert.toJson());
		// The paths come in natural String order, not entry order: uppercase ID sorts before
		// author.ID and title. The stock key added later is absent.
		assertEquals(Arrays.asList("ID", "author.ID", "title"), list(insert.elements()));

		Upsert upsert = Upsert.into("Books").entries(Arrays.asList(row("ID", 1), row("ID", 2)));
		assertEquals(json("{'UPSERT':{'into':{'ref':['Books']},'entries':[{'ID':1},{'ID':2}]}}"), upsert.toJson());
		// ID appears in both entries but is listed only once.
		assertEquals(Arrays.asList("ID"), list(upsert.elements()));
	}

	@Test
	void updateWritesDataOrEntriesAndWhere() {
		Update<?> update = Update.entity("Books").data("stock", 3).where(b -> b.get("ID").eq(1));
		assertEquals(json("{'UPDATE':{'entity':{'ref':['Books']},'data':{'stock':3},"
				+ "'where':[{'ref':['ID']},'=',{'val':1}]}}"), update.toJson());

		update.entries(Arrays.asList(row("stock", 3, "ID", 1), row("ID", 2))).byId(5);
		assertEquals(json("{'UPDATE':{'entity':{'ref':['Books']},'entries':[{'stock':3,'ID':1},{'ID':2}],"
				+ "'where':[{'ref':['$key']},'=',{'val':5}]}}"), update.toJson());
		// The paths from both entries are merged, with ID counted once, and sorted so that ID
		// comes before stock.
		assertEquals(Arrays.asList("ID", "stock"), list(update.elements()));

		// an empty list leaves the single empty entry
		assertEquals(json("{'UPDATE':{'entity':{'ref':['Books']},'data':{}}}"),
				Update.entity("Books").entries(List.of()).toJson());
	}

}
