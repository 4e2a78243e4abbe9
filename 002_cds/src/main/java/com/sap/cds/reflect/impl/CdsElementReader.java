/*
 * Reads one element definition of the JSON model into a CdsElementBuilder. It first removes and
 * converts the "default" value, then resolves the element type either from the model or by reading
 * it inline. It then scans the remaining properties for the key, virtual, localized and not-null
 * flags and an optional doc text. Finally it attaches the annotations read from the same node.
 */
package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollector;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollectorFactory;
import com.sap.cds.util.StructuredTypeResolver;

import java.util.Iterator;
import java.util.Map;

/**
 * Helper class, to read a CDS element from CDS JSON Model.
 */
public class CdsElementReader {

	/**
	 * Shared by all instances; unknown properties are reported here instead of failing the read.
	 */
	private static final IssueCollector issueCollector = IssueCollectorFactory.getIssueCollector(CdsElementReader.class);

	private final String pathToElement;
	private final String elementName;
	private final CdsModelBuilder model;
	private final CdsModelReader.Config config;

	/**
	 * Creates the CDS element reader.
	 * 
	 * @param config
	 * @param pathToElement
	 * @param elementName
	 * @param model
	 */
	public CdsElementReader(CdsModelReader.Config config, String pathToElement, String elementName, CdsModelBuilder model) {
		this.pathToElement = pathToElement;
		this.elementName = elementName;
		this.model = model;
		this.config = config;
	}

	/**
	 * Reads the CDS element from CDS JSON Model.
	 * 
	 * @param csn
	 * @param structResolver
	 * @return CdsElementBuilder
	 */
	public CdsElementBuilder<?> read(JsonNode csn, StructuredTypeResolver structResolver) {
		// Removing "default" changes the node, so the property loop below never sees it and
		// doesn't report it as unrecognized; csn must be an ObjectNode or the cast fails.
		JsonNode defaultVal = ((ObjectNode) csn).remove("default");
		Object defaultValue = CdsSimpleTypeReader.defaultValue(defaultVal);
		CdsTypeBuilder<?> type = CdsModelReader.findType(csn, model)
				.orElseGet(() -> CdsModelReader.readType(config, pathToElement, csn, model, structResolver));

		Iterator<Map.Entry<String, JsonNode>> fields = csn.fields();
		boolean isKey = false;
		boolean isVirtual = false;
		boolean isLocalized = false;
		boolean notNull = false;
		String doc = null;

		while (fields.hasNext()) {
			String property = fields.next().getKey();
			// Annotation properties are skipped here because CdsAnnotationReader.read collects
			// them from the same node at the end.
			if (CdsAnnotationReader.isAnnotation(property))
				continue;
			switch (property) {
			// handled via the type reading above or elsewhere
			case "items":
			case "type":
			case "length":
			case "precision":
			case "scale":
			case "origin":
			case "enum":
			case "elements":

			case "cds.localized":
			case "indexNo":
			case "$inferred":
			case "value":
			case "on":
			case "target":
			case "targetAspect":
			case "cardinality":
			case "keys":
				break;

			case "localized":
				isLocalized = csn.get(property).asBoolean();
				break;
			case "key":
				isKey = csn.get(property).asBoolean();
				break;
			case "virtual":
				isVirtual = csn.get(property).asBoolean();
				break;
			case "notNull":
				notNull = csn.get(property).asBoolean();
				break;
			case "doc":
				if (config.readDocs())
					doc = csn.get(property).asText();
				break;
			// Reporting doesn't stop the loop; e.g. {"key": true, "foo": 1} gives isKey true and
			// one unrecognized-property issue for "foo".
			default:
				issueCollector.unrecognized(pathToElement, "The element '%s' contains an unrecognized property '%s'.", pathToElement, property);
			}
		}

		return new CdsElementBuilder<>(CdsAnnotationReader.read(config, csn), elementName, type, isKey, isVirtual, notNull, isLocalized, defaultValue, doc);
	}

}
