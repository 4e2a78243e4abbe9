/*
 * Runs CqnAnalyzer against a small CSN model. From the path filters and where clauses of selects,
 * updates, refs and a hand-built delete, it reads the root entity, the target entity and their key
 * values. It also checks count-query detection, how select items resolve to elements and to their
 * projection origins, and the failures on unknown names. Finally it lists which predicate shapes
 * give fixed values, using values(), which analyzes a Books select and returns targetValues.
 */
package com.sap.cds.ql.cqn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.cds.CdsException;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Select;
import com.sap.cds.ql.Update;
import com.sap.cds.reflect.CdsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class CqnAnalyzerTest {

	/**
	 * Books reaches Authors through the association author, keyed by ID. BookTitles projects Books
	 * and renames title to name, which the origin test relies on.
	 */
	private static final String CSN = """
			{"definitions": {
			  "Books": {"kind": "entity", "elements": {
			    "ID": {"key": true, "type": "cds.Integer"},
			    "title": {"type": "cds.String"},
			    "stock": {"type": "cds.Integer"},
			    "author": {"type": "cds.Association", "target": "Authors", "keys": [{"ref": ["ID"]}]}}},
			  "Authors": {"kind": "entity", "elements": {
			    "ID": {"key": true, "type": "cds.Integer"},
			    "name": {"type": "cds.String"}}},
			  "BookTitles": {"kind": "entity",
			    "projection": {"from": {"ref": ["Books"]}, "columns": [{"ref": ["ID"]}, {"ref": ["title"], "as": "name"}]},
			    "elements": {"ID": {"key": true, "type": "cds.Integer"}, "name": {"type": "cds.String"}}}
			}}""";

	/**
	 * Shared by all tests, since analysis reads the model and does not change it.
	 */
	private static final CqnAnalyzer analyzer = CqnAnalyzer.create(CdsModel.read(CSN));

	@Test
	void analyzesTheRootAndTargetOfASelectPath() {
		// The filter ID=1 belongs to the root, Books. The where applies to the target, Authors,
		// reached through author.
		CqnSelect select = Select.from(CQL.to("Books[ID=1].author"))
				.where(CQL.get("ID").eq(5).and(CQL.get("name").eq("Poe")));

		AnalysisResult result = analyzer.analyze(select);

		assertEquals("Books", result.rootEntity().getQualifiedName());
		assertEquals(Map.of("ID", 1), result.rootKeys());
		assertEquals("Authors", result.targetEntity().getQualifiedName());
		assertEquals(Map.of("ID", 5), result.targetKeys());
		assertEquals(Map.of("ID", 5), result.targetKeyValues());
		// targetKeys and targetKeyValues hold only the key ID, while targetValues also keeps the
		// non-key name.
		assertEquals(Map.of("ID", 5, "name", "Poe"), result.targetValues());

		// a one-value in list in a path filter
		assertEquals(Map.of("ID", 4), analyzer.analyze(Select.from(CQL.to("Books[ID in (4)]"))).rootKeys());
	}

	@Test
	void analyzesUpdatesRefsAndDeletes() {
		CqnUpdate update = Update.entity("Books").data("title", "New").where(CQL.get("ID").eq(7));
		assertEquals(Map.of("ID", 7), analyzer.analyze(update).targetKeyValues());

		// Each path segment's filter supplies the keys of its own entity: 3 for Books and 4 for
		// Authors.
		AnalysisResult ref = analyzer.analyze(CQL.to("Books[ID=3].author[ID=4]").asRef());
		assertEquals(Map.of("ID", 3), ref.rootKeys());
		assertEquals(Map.of("ID", 4), ref.targetKeys());

		// Implements only ref, where, hints and toJson. The anonymous class compiles, so every
		// other CqnDelete method has an interface default.
		CqnDelete delete = new CqnDelete() {
			@Override
			public CqnStructuredTypeRef ref() {
				return CQL.to("Authors").asRef();
			}

			@Override
			public Optional<CqnPredicate> where() {
				return Optional.of(CQL.get("ID").in(9));
			}

			@Override
			public Map<String, Object> hints() {
				return Collections.emptyMap();
			}

			@Override
			public String toJson() {
				return "{}";
			}
		};
		AnalysisResult deleted = analyzer.analyze(delete);
		assertEquals("Authors", deleted.targetEntity().getQualifiedName());
		// An in list with a single value counts as an equality.
		assertEquals(Map.of("ID", 9), deleted.targetKeyValues());
	}

	@Test
	void detectsCountQueries() {
		// A statement is a count query only when its single column is a count. Adding a second
		// column, as in the third case, or selecting a plain column breaks this.
		assertTrue(CqnAnalyzer.isCountQuery(Select.from("Books").columns(CQL.func("count"))));
		assertTrue(CqnAnalyzer.isCountQuery(Select.from("Books").columns(CQL.get("ID").countDistinct())));
		assertFalse(CqnAnalyzer.isCountQuery(Select.from("Books").columns(CQL.func("count"), CQL.get("title"))));
		assertFalse(CqnAnalyzer.isCountQuery(Select.from("Books").columns("title")));
	}

	@Test
	void resolvesStarAndTheOriginOfProjectedElements() {
		List<String> books = new ArrayList<>();
		analyzer.resolveRefItems(Select.from("Books")).forEach(i -> books.add(i.element().getName()));
		// With no columns, all elements of Books are resolved. The association author is not among
		// them.
		assertEquals(List.of("ID", "title", "stock"), books);
		books.clear();
		analyzer.resolveRefItems(Select.from("Books").excluding("title")).forEach(i -> books.add(i.element().getName()));
		assertEquals(List.of("ID", "stock"), books);

		Map<String, String> origins = new HashMap<>();
		// The origin maps each projected element back to its source in Books, so name resolves to
		// title.
		analyzer.resolveRefItems(Select.from("BookTitles").columns("name", "ID")).forEach(i -> {
			ResolvedRefItem origin = i.origin().get();
			origins.put(i.displayName(), origin.element().getName() + " as " + origin.displayName());
		});
		assertEquals(Map.of("name", "title as name", "ID", "ID as ID"), origins);
	}

	@Test
	void failsOnAnUnknownEntityOrAssociation() {
		// The message must name the unknown entity. The message is also passed as the assertion's
		// failure text.
		CdsException entity = assertThrows(CdsException.class, () -> analyzer.analyze(Select.from("Shelves")));
		assertTrue(entity.getMessage().contains("Shelves"), entity.getMessage());

		CdsException association = assertThrows(CdsException.class,
				() -> analyzer.analyze(CQL.to("Books.publisher").asRef()));
		assertTrue(association.getMessage().contains("publisher"), association.getMessage());
	}

	@Test
	void extractsOnlyDeterminedValues() {
		// An or of identical equalities keeps the value, while different values for the same
		// element give nothing.
		assertEquals(Map.of("ID", 1), values(CQL.get("ID").eq(1).or(CQL.get("ID").eq(1))));
		assertEquals(Map.of(), values(CQL.get("ID").eq(1).or(CQL.get("ID").eq(2))));
		// A negated equality is dropped, but the other conjunct is still read.
		assertEquals(Map.of("title", "t"), values(CQL.not(CQL.get("ID").eq(1)).and(CQL.get("title").eq("t"))));
		assertEquals(Map.of("ID", 3), values(CQL.get("ID").in(3)));
		assertEquals(Map.of(), values(CQL.get("ID").in(3, 4)));
		// Range, contains and not-null conditions fix nothing on their own, so only the equality
		// next to them counts.
		assertEquals(Map.of("ID", 2), values(CQL.get("ID").gt(1).and(CQL.get("ID").eq(2))));
		assertEquals(Map.of("ID", 2), values(CQL.get("title").contains("x").and(CQL.get("ID").eq(2))));
		assertEquals(Map.of("title", "t"), values(CQL.get("ID").isNotNull().and(CQL.get("title").eq("t"))));
		// is null gives an entry whose value is null. Map.of cannot hold a null, hence
		// singletonMap.
		assertEquals(Collections.singletonMap("ID", null), values(CQL.get("ID").isNull()));
		// An or with a search, with a different element, or with a constant fixes nothing.
		assertEquals(Map.of(), values(CQL.get("ID").eq(1).or(CQL.search("x"))));
		assertEquals(Map.of(), values(CQL.get("ID").eq(1).or(CQL.get("title").eq("t"))));
		assertEquals(Map.of(), values(CQL.get("ID").eq(1).or((Predicate) CQL.constant(true))));

		// A parameter is kept as an unresolved CqnValue, not looked up.
		CqnValue param = (CqnValue) values(CQL.get("ID").eq(CQL.param("id"))).get("ID");
		assertEquals("id", param.asParameter().name());
		// With an element on the right, the left ref $user.id becomes the value recorded for
		// title.
		CqnValue user = (CqnValue) values(CQL.get("$user.id").eq(CQL.get("title"))).get("title");
		assertEquals("$user.id", user.asRef().path());
		assertEquals(Map.of(), values(CQL.get("$now").gt(1)));
	}

	@Test
	void mapsTheKeysOfTheTargetThatTheFilterLeavesOpenToNull() {
		// A key that the filter leaves open is mapped to null in targetKeys and left out of
		// targetKeyValues.
		AnalysisResult result = analyzer.analyze(Select.from("Books").where(CQL.get("title").eq("t")));
		assertEquals(Collections.singletonMap("ID", null), result.targetKeys());
		assertEquals(Map.of(), result.targetKeyValues());
	}

	private static Map<String, Object> values(CqnPredicate where) {
		return analyzer.analyze(Select.from("Books").where(where)).targetValues();
	}

}
