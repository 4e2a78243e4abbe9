package com.sap.cds.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.reflect.impl.CdsModelBuilder;
import com.sap.cds.reflect.impl.CdsModelReader;
import com.sap.cds.reflect.impl.CdsStructuredTypeBuilder;
import com.sap.cds.reflect.impl.CdsStructuredTypeReader;
import com.sap.cds.reflect.impl.CdsTypeBuilder;

import java.util.Optional;

/**
 * Resolves the named types of a CSN while it is read: a type definition that an element, parameter
 * or other type refers to is read from the CSN definitions when it is first needed, and added to
 * the model.
 */
public class StructuredTypeResolver {

	private final CdsModelReader.Config config;
	private final JsonNode definitions;
	private final CdsModelBuilder model;

	public StructuredTypeResolver(CdsModelReader.Config config, JsonNode definitions, CdsModelBuilder model) {
		this.config = config;
		this.definitions = definitions;
		this.model = model;
	}

	/**
	 * Returns the type with the given name, reading its definition if it is not read yet.
	 *
	 * @param qualifiedName the qualified name of the type
	 * @return the builder of the type, or {@link Optional#empty()} if there is no such type or it is
	 *         ignored
	 */
	public Optional<CdsTypeBuilder<?>> resolve(String qualifiedName) {
		Optional<CdsTypeBuilder<?>> type = model.findType(qualifiedName);
		JsonNode csn = definitions.path(qualifiedName);
		if (type.isPresent() || !"type".equals(csn.path("kind").asText())) {
			return type;
		}
		// a type defined as another structured type gets its own name and the elements of that type
		JsonNode source = csn;
		while (!source.has("elements") && definitions.has(source.path("type").asText())) {
			source = definitions.get(source.path("type").asText());
		}
		if (source.has("elements")) {
			// A structured type is added before its elements are read, so they can refer to it; the
			// named types of the elements are read before them, so that the elements reuse them. The
			// elements are read from a copy, as reading them changes the CSN.
			CdsStructuredTypeBuilder<?> struct = CdsStructuredTypeReader.create(config, qualifiedName, csn);
			model.addType(qualifiedName, struct);
			source.path("elements").findValues("type").forEach(t -> resolve(t.asText()));
			struct.addElements(CdsStructuredTypeReader.readElementList(config, qualifiedName, source.deepCopy(), model, this));
		} else {
			model.addType(qualifiedName, CdsModelReader.readType(config, qualifiedName, csn, model, this));
		}
		return model.findType(qualifiedName);
	}
}
