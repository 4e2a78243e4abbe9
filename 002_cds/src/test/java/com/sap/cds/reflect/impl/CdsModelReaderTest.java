/*
 * Each test writes a small JSON model of definitions, reads it through CdsModel.read, and then
 * checks the result through the reflection API. The checks cover element types and flags, enums,
 * named types that are shared no matter where they are defined, associations, views, projections
 * and operations. They also cover rejected input, top-level meta data and the log entry written
 * for an unknown property. Most tests build their model through the read helper, so a test lists
 * only the definition entries. The one that needs top-level keys beside the definitions calls
 * CdsModel.read directly.
 */
package com.sap.cds.reflect.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.cds.CdsException;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.reflect.CdsArrayedType;
import com.sap.cds.reflect.CdsAssociationType;
import com.sap.cds.reflect.CdsBaseType;
import com.sap.cds.reflect.CdsBoundAction;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsEntity;
import com.sap.cds.reflect.CdsEnumType;
import com.sap.cds.reflect.CdsFunction;
import com.sap.cds.reflect.CdsModel;
import com.sap.cds.reflect.CdsOperationNotFoundException;
import com.sap.cds.reflect.CdsSimpleType;
import com.sap.cds.reflect.CdsStructuredType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CdsModelReaderTest {

	/**
	 * Wraps a comma-separated run of definition entries in an outer object under "definitions".
	 * The fragment must therefore be valid JSON object members with no trailing comma.
	 */
	private static CdsModel read(String definitions) {
		return CdsModel.read("{\"definitions\": {" + definitions + "}}");
	}

	/**
	 * Keeps the stream's order, so comparing against List.of also checks that elements come back
	 * in declaration order.
	 */
	private static List<String> names(Stream<CdsElement> elements) {
		return elements.map(CdsElement::getName).collect(Collectors.toList());
	}

	/**
	 * The type argument makes getType return a CdsSimpleType, so this helper only suits elements
	 * whose type is a simple type.
	 */
	private static CdsBaseType baseType(CdsElement element) {
		return element.<CdsSimpleType>getType().getType();
	}

	@Test
	void elementsWithTheirTypesAndFlags() {
		// One entity covers each element feature: key, length, localized, not-null, named types,
		// default, enums with and without values, arrays, inline structures, virtual and ignored
		// elements.
		CdsModel model = read("""
				"my.Books": {"kind": "entity", "elements": {
				  "ID": {"key": true, "type": "cds.UUID"},
				  "title": {"type": "cds.String", "length": 100, "localized": true, "notNull": true},
				  "author": {"type": "my.Name"},
				  "stock": {"type": "cds.Integer", "default": {"val": 10}},
				  "status": {"type": "my.Status"},
				  "genre": {"type": "cds.String", "enum": {"fiction": {}, "poetry": {}}},
				  "tags": {"items": {"type": "cds.String"}},
				  "address": {"elements": {"street": {"type": "cds.String"}}},
				  "rating": {"type": "cds.Decimal", "virtual": true},
				  "secret": {"type": "cds.String", "@calm.runtime.ignore": true}}},
				"my.Name": {"kind": "type", "type": "cds.String", "length": 20},
				"my.Status": {"kind": "type", "type": "cds.Integer", "enum": {"open": {"val": 1}, "closed": {"val": 2}}},
				"my.Hidden": {"kind": "entity", "@calm.runtime.ignore": true, "elements": {"ID": {"type": "cds.Integer"}}}
				""");
		CdsEntity books = model.getEntity("my.Books");

		// "secret" is missing because of its ignore annotation; the rest keep the order in which
		// they were declared.
		assertEquals(List.of("ID", "title", "author", "stock", "status", "genre", "tags", "address", "rating"),
				names(books.elements()));
		assertEquals(List.of("ID"), names(books.keyElements()));
		assertEquals(CdsBaseType.UUID, baseType(books.getElement("ID")));
		CdsElement title = books.getElement("title");
		// The qualified name of an element joins the entity name and the element name with a
		// colon.
		assertEquals("my.Books:title", title.getQualifiedName());
		assertEquals(CdsBaseType.STRING, baseType(title));
		assertTrue(title.isLocalized() && title.isNotNull() && !title.isKey() && !title.isVirtual());
		assertTrue(books.getElement("rating").isVirtual());
		// The default {"val": 10} comes back as a value equal to the boxed integer 10.
		assertEquals(10, books.getElement("stock").defaultValue().get());

		// a named type that is defined after its use
		CdsSimpleType name = books.getElement("author").getType();
		// Same instance, not just an equal one, even though my.Name is defined after my.Books uses
		// it.
		assertSame(model.getType("my.Name"), name);
		assertEquals(CdsBaseType.STRING, name.getType());

		CdsEnumType<Integer> status = books.getElement("status").getType();
		assertEquals(CdsBaseType.INTEGER, status.getType());
		// Map.of ignores order, so the next line checks separately that the enumerals keep
		// declaration order, open before closed.
		assertEquals(Map.of("open", 1, "closed", 2), status.enumerals());
		assertEquals(List.of("open", "closed"), List.copyOf(status.enumerals().keySet()));
		CdsEnumType<String> genre = books.getElement("genre").getType();
		// Enumerals declared without "val" map to their own names.
		assertEquals(Map.of("fiction", "fiction", "poetry", "poetry"), genre.enumerals());

		CdsArrayedType tags = books.getElement("tags").getType();
		// An element with "items" becomes an arrayed type whose item type is read like any other
		// element type.
		assertEquals(CdsBaseType.STRING, tags.getItemsType().as(CdsSimpleType.class).getType());
		CdsStructuredType address = books.getElement("address").getType();
		// Elements declared inline give a structured type with no name of its own.
		assertTrue(address.isAnonymous());
		assertEquals(CdsBaseType.STRING, baseType(address.getElement("street")));

		// @calm.runtime.ignore leaves elements and definitions out
		assertFalse(books.findElement("secret").isPresent());
		assertFalse(model.findEntity("my.Hidden").isPresent());
	}

	@Test
	void namedTypesAreReusedWhateverTheOrderOfTheDefinitions() {
		// Each element names a type and also repeats that type's elements or enum inline; the same
		// JSON is used in both entities.
		String element = "{\"addr\": {\"type\": \"a.Addr\", \"elements\": {\"street\": {\"type\": \"cds.String\"}}},"
				+ " \"status\": {\"type\": \"a.Status\", \"enum\": {\"open\": {}}}}";
		CdsModel model = read(String.format("""
				"a.Before": {"kind": "entity", "elements": %s},
				"a.Addr": {"kind": "type", "elements": {"street": {"type": "cds.String"}}},
				"a.Status": {"kind": "type", "type": "cds.String", "enum": {"open": {}}},
				"a.After": {"kind": "entity", "elements": %s}
				""", element, element));

		// a.Before comes before the type definitions and a.After after them, so both lookup orders
		// are checked; the entity name is the failure message.
		for (String entity : List.of("a.Before", "a.After")) {
			assertSame(model.getType("a.Addr"), model.getEntity(entity).getElement("addr").getType(), entity);
			assertSame(model.getType("a.Status"), model.getEntity(entity).getElement("status").getType(), entity);
		}
	}

	@Test
	void typeDefinedAsAnotherStructuredTypeHasItsOwnName() {
		CdsModel model = read("""
				"a.AddrAlias": {"kind": "type", "type": "a.Addr"},
				"a.Addr": {"kind": "type", "elements": {"street": {"type": "cds.String", "default": {"val": "Main"}}}}
				""");

		// types() keeps definition order; the alias is listed first, under its own qualified name,
		// although it refers to a.Addr.
		assertEquals(List.of("a.AddrAlias", "a.Addr"), model.types().map(CdsStructuredType.class::cast)
				.map(CdsStructuredType::getQualifiedName).collect(Collectors.toList()));
		CdsStructuredType alias = model.getType("a.AddrAlias");
		assertEquals(List.of("street"), names(alias.elements()));
		// The alias takes over the referenced type's elements, including the default of street.
		assertEquals("Main", alias.getElement("street").defaultValue().get());
		assertEquals("Main", model.<CdsStructuredType>getType("a.Addr").getElement("street").defaultValue().get());
	}

	@Test
	void associationsAndCompositions() {
		// The model covers a managed association with keys, an unmanaged one with an on-condition,
		// a self association, and compositions with an inline and a named target aspect.
		CdsModel model = read("""
				"my.Books": {"kind": "entity", "elements": {
				  "ID": {"key": true, "type": "cds.Integer"},
				  "author": {"type": "cds.Association", "target": "my.Authors", "keys": [{"ref": ["ID"]}]},
				  "pages": {"type": "cds.Composition", "cardinality": {"max": "*"},
				    "targetAspect": {"elements": {"no": {"type": "cds.Integer"}}}},
				  "notes": {"type": "cds.Composition", "target": "my.Notes", "targetAspect": "my.Note"}}},
				"my.Authors": {"kind": "entity", "elements": {
				  "ID": {"key": true, "type": "cds.Integer"},
				  "books": {"type": "cds.Association", "target": "my.Books", "cardinality": {"max": "*"},
				    "on": [{"ref": ["books", "author"]}, "=", {"ref": ["$self"]}]},
				  "mentor": {"type": "cds.Association", "target": "my.Authors", "keys": [{"ref": ["ID"]}]}}},
				"my.Notes": {"kind": "entity", "elements": {"text": {"type": "cds.String"}}},
				"my.Note": {"kind": "aspect", "elements": {"text": {"type": "cds.String"}}}
				""");
		CdsEntity books = model.getEntity("my.Books");
		CdsEntity authors = model.getEntity("my.Authors");

		// cyclic and self associations resolve to the entities of the model
		assertSame(authors, books.getTargetOf("author"));
		assertSame(books, authors.getTargetOf("books"));
		assertSame(authors, authors.getTargetOf("mentor"));

		CdsAssociationType author = books.getElement("author").getType();
		assertFalse(author.isComposition());
		// refs() yields the foreign key paths from "keys"; here there is one, ending in ID.
		assertEquals(List.of("ID"), author.refs().map(r -> r.lastSegment()).collect(Collectors.toList()));
		assertFalse(author.onCondition().isPresent());
		// No cardinality was declared, so the source maximum reads "*" and the target maximum "1",
		// both as strings.
		assertEquals("*", author.getCardinality().getSourceMax());
		assertEquals("1", author.getCardinality().getTargetMax());

		CdsAssociationType toBooks = authors.getElement("books").getType();
		assertTrue(toBooks.onCondition().isPresent());
		// An association defined by an on-condition has no key refs.
		assertEquals(0, toBooks.refs().count());
		assertEquals("*", toBooks.getCardinality().getTargetMax());

		// Only composition elements are returned, in declaration order; the association "author"
		// is left out.
		assertEquals(List.of("pages", "notes"), names(books.compositions()));
		CdsAssociationType pages = books.getElement("pages").getType();
		// An inline targetAspect becomes a structured type that holds the declared elements.
		CdsStructuredType pageAspect = pages.getTargetAspect().get().as(CdsStructuredType.class);
		assertEquals(List.of("no"), names(pageAspect.elements()));
		CdsAssociationType notes = books.getElement("notes").getType();
		// A named targetAspect resolves to the aspect definition, while "target" resolves on its
		// own to the entity.
		assertSame(model.getAspect("my.Note"), notes.getTargetAspect().get());
		assertSame(model.getEntity("my.Notes"), notes.getTarget());
	}

	@Test
	void viewsAndProjections() {
		// The view carries a "query" with SELECT; the projection carries a "projection"; my.Books
		// carries neither.
		CdsModel model = read("""
				"my.Books": {"kind": "entity", "elements": {"ID": {"key": true, "type": "cds.Integer"}}},
				"my.BookView": {"kind": "entity", "elements": {"ID": {"type": "cds.Integer"}},
				  "query": {"SELECT": {"from": {"ref": ["my.Books"]}, "columns": [{"ref": ["ID"]}],
				    "where": [{"ref": ["ID"]}, ">", {"val": 1}]}}},
				"my.BookProjection": {"kind": "entity", "elements": {"ID": {"type": "cds.Integer"}},
				  "projection": {"from": {"ref": ["my.Books"]}}}
				""");
		CdsEntity books = model.getEntity("my.Books");
		assertFalse(books.isView() || books.isProjection());
		assertFalse(books.query().isPresent());

		CdsEntity view = model.getEntity("my.BookView");
		assertTrue(view.isView());
		assertFalse(view.isProjection());
		CqnSelect query = view.query().get();
		// The first segment of the query's ref is the source entity.
		assertEquals("my.Books", query.ref().firstSegment());
		assertTrue(query.where().isPresent());

		CdsEntity projection = model.getEntity("my.BookProjection");
		assertTrue(projection.isProjection());
		// A projection also exposes its definition through query(), with the same source.
		assertEquals("my.Books", projection.query().get().ref().firstSegment());
	}

	@Test
	void actionsAndFunctions() {
		// One service with an entity that has bound operations, and two unbound operations
		// directly under the service.
		CdsModel model = read("""
				"my.Srv": {"kind": "service"},
				"my.Srv.Books": {"kind": "entity", "elements": {"ID": {"key": true, "type": "cds.Integer"}},
				  "actions": {
				    "order": {"kind": "action", "params": {"in": {"type": "$self"},
				      "quantity": {"type": "cds.Integer", "default": {"val": 1}}}, "returns": {"type": "cds.String"}},
				    "price": {"kind": "function", "returns": {"type": "cds.Decimal"}},
				    "archive": {"kind": "action", "params": {"in": {"type": "$self", "@calm.runtime.ignore": true}}}}},
				"my.Srv.submit": {"kind": "action", "params": {"book": {"type": "cds.Integer", "notNull": true}}},
				"my.Srv.count": {"kind": "function", "params": {"genre": {"type": "cds.String"}},
				  "returns": {"type": "cds.Integer"}}
				""");
		var submit = model.getAction("my.Srv.submit");
		var book = submit.parameters().findFirst().get();
		assertEquals("book", book.getName());
		assertTrue(book.isNotNull());
		assertEquals(CdsBaseType.INTEGER, book.getType().as(CdsSimpleType.class).getType());
		// An action declared without "returns" gives an empty Optional; getFunction's
		// getReturnType returns the type directly.
		assertFalse(submit.returnType().isPresent());
		CdsFunction count = model.getFunction("my.Srv.count");
		assertEquals(CdsBaseType.INTEGER, count.getReturnType().as(CdsSimpleType.class).getType());

		CdsEntity books = model.getEntity("my.Srv.Books");
		CdsBoundAction order = (CdsBoundAction) books.getAction("order");
		// The $self parameter "in" is the binding parameter and is not part of parameters(), so
		// quantity comes first.
		assertEquals("in", order.getBindingParameter().getName());
		var quantity = order.parameters().findFirst().get();
		assertEquals("quantity", quantity.getName());
		assertEquals(1, quantity.getDefaultValue().get());
		assertEquals(CdsBaseType.STRING, order.returnType().get().as(CdsSimpleType.class).getType());
		assertEquals(CdsBaseType.DECIMAL, books.getFunction("price").getReturnType().as(CdsSimpleType.class).getType());
		// An unknown operation name throws rather than returning null.
		assertThrows(CdsOperationNotFoundException.class, () -> books.getAction("cancel"));
		// a bound action whose only parameter is ignored has no parameters and no binding parameter
		CdsBoundAction archive = (CdsBoundAction) books.getAction("archive");
		assertEquals(0, archive.parameters().count());
		assertNull(archive.getBindingParameter());
	}

	@Test
	void functionWithoutReturnTypeIsRejected() {
		// A function without "returns" fails at read time; the message is checked for the words
		// "return type" and shown if the check fails.
		CdsException e = assertThrows(CdsException.class,
				() -> read("\"my.count\": {\"kind\": \"function\"}"));
		assertTrue(e.getMessage().contains("return type"), e.getMessage());
	}

	@Test
	void metaAndVersion() {
		// meta and $version sit beside definitions at top level, so the read helper cannot be used
		// here.
		CdsModel model = CdsModel.read("""
				{"meta": {"creator": "cds compiler"}, "$version": "2.0", "definitions": {}}""");
		assertEquals("cds compiler", model.<String>getMeta("creator"));
		assertEquals("2.0", model.getVersion());
	}

	@Test
	void unrecognizedPropertyIsReported() {
		// Messages logged by the element reader are collected through a handler added to its
		// logger.
		Logger logger = Logger.getLogger(CdsElementReader.class.getName());
		List<String> issues = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				issues.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Lowering the logger's level lets records of any level reach the handler.
		logger.setLevel(Level.ALL);
		logger.addHandler(handler);
		try {
			CdsModel model = read("\"my.Books\": {\"kind\": \"entity\", \"elements\": {\"title\": {\"type\": \"cds.String\", \"color\": \"red\"}}}");
			assertTrue(model.getEntity("my.Books").findElement("title").isPresent());
		} finally {
			// Removing the handler in finally keeps it from collecting records during later tests,
			// even when an assertion fails.
			logger.removeHandler(handler);
		}
		// The message must name the element by its dotted path and quote the unknown property; the
		// collected messages are the failure text.
		assertTrue(issues.stream().anyMatch(i -> i.contains("my.Books.title") && i.contains("'color'")), issues.toString());
	}
}
