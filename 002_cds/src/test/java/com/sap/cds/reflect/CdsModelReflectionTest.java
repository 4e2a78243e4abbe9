/*
 * Reads a CSN that holds a service, three entities with one of them abstract, an event, an action,
 * a function, a simple type, a structured type and an aspect. It checks the per-kind listings in
 * definition order, getters that throw on unknown names against finders that return empty, a
 * service listing only its own namespace, and annotation lookup with and without the leading @. It
 * also checks which reader configuration keeps @UI annotations and docs, and the order in which a
 * visitor is called.
 */
package com.sap.cds.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.cds.reflect.impl.CdsAnnotatableImpl;
import com.sap.cds.reflect.impl.CdsModelReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CdsModelReflectionTest {

	private static final String CSN = """
			{"$version": "2.0", "definitions": {
			  "my.Srv": {"kind": "service", "@title": "Shop"},
			  "my.Srv.Books": {"kind": "entity", "@readonly": true, "@UI.Label": "Books", "@empty": null,
			    "doc": "All books", "elements": {
			      "ID": {"key": true, "type": "cds.Integer"},
			      "title": {"type": "cds.String", "@mandatory": true}}},
			  "my.Srv.Ordered": {"kind": "event", "elements": {"book": {"type": "cds.Integer"}}},
			  "my.Srv.order": {"kind": "action", "params": {"book": {"type": "cds.Integer", "@assert": "ok"}}},
			  "my.Srv.stock": {"kind": "function", "params": {"book": {"type": "cds.Integer"}},
			    "returns": {"type": "cds.Integer"}},
			  "my.Srv2.Other": {"kind": "entity", "elements": {"ID": {"key": true, "type": "cds.Integer"}}},
			  "my.Base": {"kind": "entity", "abstract": true, "elements": {"ID": {"key": true, "type": "cds.UUID"}}},
			  "my.Money": {"kind": "type", "type": "cds.Decimal"},
			  "my.Address": {"kind": "type", "elements": {"street": {"type": "cds.String"}}},
			  "my.Managed": {"kind": "aspect", "elements": {"createdAt": {"type": "cds.Timestamp"}}}
			}}""";

	private static final CdsModel model = CdsModel.read(CSN);

	/**
	 * Maps each definition to its qualified name, keeping the stream's order.
	 */
	private static List<String> names(Stream<? extends CdsDefinition> definitions) {
		return definitions.map(CdsDefinition::getQualifiedName).collect(Collectors.toList());
	}

	@Test
	void definitionsByKind() {
		assertEquals(List.of("my.Srv"), names(model.services()));
		// entities() includes the abstract my.Base, and concreteEntities() drops it.
		assertEquals(List.of("my.Srv.Books", "my.Srv2.Other", "my.Base"), names(model.entities()));
		assertEquals(List.of("my.Srv.Books", "my.Srv2.Other"), names(model.concreteEntities()));
		// types() lists both the simple and the structured type, while structuredTypes() lists
		// only the one with elements.
		assertEquals(List.of("my.Money", "my.Address"), names(model.types()));
		assertEquals(List.of("my.Address"), names(model.structuredTypes()));
		assertEquals(List.of("my.Managed"), names(model.aspects()));
		assertEquals(List.of("my.Srv.Ordered"), names(model.events()));
		assertEquals(List.of("my.Srv.order"), names(model.actions()));
		assertEquals(List.of("my.Srv.stock"), names(model.functions()));

		assertEquals(CdsKind.SERVICE, model.getService("my.Srv").getKind());
		assertEquals("Books", model.getEntity("my.Srv.Books").getName());
		assertTrue(model.getEntity("my.Base").isAbstract());
		// The explicit type argument picks CdsSimpleType as the result of the generic getType.
		assertEquals(CdsBaseType.DECIMAL, model.<CdsSimpleType>getType("my.Money").getType());
		assertEquals(CdsKind.ASPECT, model.getAspect("my.Managed").getKind());
		assertEquals(CdsKind.EVENT, model.getEvent("my.Srv.Ordered").getKind());
		assertEquals(CdsKind.ACTION, model.getAction("my.Srv.order").getKind());
		assertEquals(CdsKind.FUNCTION, model.getFunction("my.Srv.stock").getKind());
		assertEquals("my.Address", model.getStructuredType("my.Address").getQualifiedName());
		assertEquals("my.Srv.Books", model.findEntity("my.Srv.Books").get().getQualifiedName());

		// Every getter must throw CdsReflectiveOperationException naming the missing definition.
		// The finders below must return an empty Optional instead.
		List<Function<String, Object>> getters = List.of(model::getService, model::getEntity, model::getType,
				model::getStructuredType, model::getAspect, model::getEvent, model::getAction, model::getFunction);
		for (Function<String, Object> get : getters) {
			CdsReflectiveOperationException e = assertThrows(CdsReflectiveOperationException.class,
					() -> get.apply("my.Unknown"));
			assertTrue(e.getMessage().contains("my.Unknown"), e.getMessage());
		}
		List<Function<String, Optional<?>>> finders = List.of(model::findService, model::findEntity,
				model::findType, model::findStructuredType, model::findAspect, model::findEvent,
				model::findAction, model::findFunction);
		for (Function<String, Optional<?>> find : finders) {
			assertFalse(find.apply("my.Unknown").isPresent());
		}
	}

	@Test
	void serviceListsDefinitionsOfItsNamespace() {
		CdsService service = model.getService("my.Srv");

		// Only my.Srv.Books is listed. my.Srv2.Other is left out despite the shared text prefix.
		assertEquals(List.of("my.Srv.Books"), names(service.entities()));
		assertEquals(List.of("my.Srv.Ordered"), names(service.events()));
		assertEquals(List.of("my.Srv.order"), names(service.actions()));
		assertEquals(List.of("my.Srv.stock"), names(service.functions()));
	}

	@Test
	void annotationsOnDefinitionsElementsAndParameters() {
		CdsEntity books = model.getEntity("my.Srv.Books");

		// The same annotation is found with or without the leading @.
		assertEquals(true, books.getAnnotationValue("@readonly", false));
		assertEquals(true, books.getAnnotationValue("readonly", false));
		// An absent annotation yields the given default.
		assertEquals("none", books.getAnnotationValue("@description", "none"));
		// An annotation whose value is null counts as absent.
		assertFalse(books.findAnnotation("empty").isPresent());
		assertEquals(List.of("my.Srv.Books"),
				names(model.entities().filter(CdsAnnotatable.byAnnotation("@readonly"))));
		assertEquals("Shop", model.getService("my.Srv").getAnnotationValue("title", null));
		assertEquals(true, books.getElement("title").getAnnotationValue("@mandatory", false));
		// Parameters carry annotations too, and here lookup also works without the @.
		CdsParameter book = model.getAction("my.Srv.order").parameters().findFirst().get();
		assertEquals("ok", book.getAnnotationValue("assert", null));

		// @UI. annotations and docs are left out unless the reader's configuration keeps them
		assertFalse(books.findAnnotation("UI.Label").isPresent());
		assertFalse(((CdsAnnotatableImpl) books).getDoc().isPresent());
		// A reader built with Config(true, true) keeps both the @UI.Label annotation and the doc.
		CdsEntity full = new CdsModelReader(new CdsModelReader.Config(true, true)).readCsn(CSN)
				.getEntity("my.Srv.Books");
		assertEquals("Books", full.getAnnotationValue("@UI.Label", null));
		assertEquals(Optional.of("All books"), ((CdsAnnotatableImpl) full).getDoc());
	}

	@Test
	void visitorVisitsChildrenBeforeTheirParentAndTheModelLast() {
		List<String> visited = new ArrayList<>();
		// Records each visit with its kind. Parameters are recorded by simple name, so both
		// parameters read "parameter book".
		model.accept(new CdsVisitor() {
			@Override
			public void visit(CdsModel model) {
				visited.add("model");
			}

			@Override
			public void visit(CdsService service) {
				visited.add("service " + service.getQualifiedName());
			}

			@Override
			public void visit(CdsSimpleType type) {
				visited.add("simple " + type.getQualifiedName());
			}

			@Override
			public void visit(CdsStructuredType type) {
				visited.add("struct " + type.getQualifiedName());
			}

			@Override
			public void visit(CdsEntity entity) {
				visited.add("entity " + entity.getQualifiedName());
			}

			@Override
			public void visit(CdsElement element) {
				visited.add("element " + element.getQualifiedName());
			}

			@Override
			public void visit(CdsEvent event) {
				visited.add("event " + event.getQualifiedName());
			}

			@Override
			public void visit(CdsAction action) {
				visited.add("action " + action.getQualifiedName());
			}

			@Override
			public void visit(CdsFunction function) {
				visited.add("function " + function.getQualifiedName());
			}

			@Override
			public void visit(CdsParameter parameter) {
				visited.add("parameter " + parameter.getName());
			}
		});

		// The service comes first and the model last. Each element or parameter comes before its
		// owner, and definitions follow kind by kind as the list shows. The aspect my.Managed and
		// its element appear nowhere.
		assertEquals(List.of("service my.Srv", "simple my.Money", "element my.Address:street", "struct my.Address",
				"element my.Srv.Books:ID", "element my.Srv.Books:title", "entity my.Srv.Books",
				"element my.Srv2.Other:ID", "entity my.Srv2.Other", "element my.Base:ID", "entity my.Base",
				"element my.Srv.Ordered:book", "event my.Srv.Ordered", "parameter book", "action my.Srv.order",
				"parameter book", "function my.Srv.stock", "model"), visited);
	}
}
