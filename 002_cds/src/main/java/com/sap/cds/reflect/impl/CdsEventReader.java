/*
 * Reads an event definition into a CdsEventBuilder with its annotations, query and doc; an event
 * with a "type" is delegated to that named type, otherwise its own elements are read under the
 * event's qualified name.
 */
package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.util.CdsModelUtils;
import com.sap.cds.util.StructuredTypeResolver;

public class CdsEventReader {

	private CdsEventReader() {
	}

	public static CdsEventBuilder read(CdsModelReader.Config config, String qualifiedName, String name, JsonNode csn, CdsModelBuilder model,
			StructuredTypeResolver structResolver) {
		CdsEventBuilder event = CdsEventBuilder.create(CdsAnnotationReader.read(config, csn), qualifiedName, name, getQuery(csn), config.readDocs() ? CdsModelUtils.getDoc(csn) : null);

		if (csn.has("type")) {
			event.addDelegationType(csn.get("type").asText());
		} else {
			event.addElements(CdsStructuredTypeReader.readElementList(config, qualifiedName, csn, model, structResolver));
		}
		return event;
	}

	/**
	 * Gives the query as serialized JSON text, or null when the node has none.
	 */
	private static String getQuery(JsonNode csn) {
		String query = null;
		if (csn.has("query"))
			query = csn.get("query").toString();
		return query;
	}
}
