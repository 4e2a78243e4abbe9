package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.reflect.CdsKind;
import com.sap.cds.reflect.CdsStructuredType;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollector;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollectorFactory;
import com.sap.cds.util.CdsModelUtils;
import com.sap.cds.util.StructuredTypeResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class, to read a CDS structured type or aspect and the elements of any structured
 * definition from CDS JSON Model.
 */
public class CdsStructuredTypeReader {

	private static final IssueCollector issueCollector = IssueCollectorFactory.getIssueCollector(CdsStructuredTypeReader.class);

	private CdsStructuredTypeReader() {
		// No Instance creation.
	}

	/**
	 * Creates the builder of a structured type or aspect, without its elements. A type without
	 * "kind" is declared inline and is anonymous.
	 *
	 * @param config the reader configuration
	 * @param qualifiedName the qualified name
	 * @param csn the CSN of the type
	 * @return the builder
	 */
	public static CdsStructuredTypeBuilder<CdsStructuredType> create(CdsModelReader.Config config, String qualifiedName,
			JsonNode csn) {
		boolean isAspect = "aspect".equals(csn.path("kind").asText());
		return new CdsStructuredTypeBuilder<>(CdsAnnotationReader.read(config, csn), csn.has("kind") ? qualifiedName : "", "",
				isAspect ? CdsKind.ASPECT : CdsKind.TYPE, config.readDocs() ? CdsModelUtils.getDoc(csn) : null);
	}

	/**
	 * Reads a structured type or aspect with its elements.
	 *
	 * @param config the reader configuration
	 * @param qualifiedName the qualified name, or the path of an inline type
	 * @param csn the CSN of the type
	 * @param model the model
	 * @param structResolver the resolver of named types
	 * @return the builder
	 */
	public static CdsStructuredTypeBuilder<CdsStructuredType> read(CdsModelReader.Config config, String qualifiedName,
			JsonNode csn, CdsModelBuilder model, StructuredTypeResolver structResolver) {
		CdsStructuredTypeBuilder<CdsStructuredType> type = create(config, qualifiedName, csn);
		type.addElements(readElementList(config, qualifiedName, csn, model, structResolver));
		return type;
	}

	/**
	 * Reads the elements of a structured definition. An element that cannot be read is reported and
	 * left out.
	 *
	 * @param config the reader configuration
	 * @param qualifiedName the qualified name of the definition
	 * @param csn the CSN of the definition
	 * @param model the model
	 * @param structResolver the resolver of named types
	 * @return the element builders
	 */
	public static List<CdsElementBuilder<?>> readElementList(CdsModelReader.Config config, String qualifiedName,
			JsonNode csn, CdsModelBuilder model, StructuredTypeResolver structResolver) {
		List<CdsElementBuilder<?>> elements = new ArrayList<>();
		csn.path("elements").fields().forEachRemaining(field -> {
			String path = qualifiedName + "." + field.getKey();
			try {
				CdsElementBuilder<?> element = new CdsElementReader(config, path, field.getKey(), model)
						.read(field.getValue(), structResolver);
				if (!element.toBeIgnored(path)) {
					elements.add(element);
				}
			} catch (InvalidCsnException e) {
				issueCollector.error(path, e.getMessage());
			}
		});
		return elements;
	}
}
