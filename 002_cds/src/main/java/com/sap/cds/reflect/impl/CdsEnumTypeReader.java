package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsBaseType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class, to read a CDS Enum from CDS JSON Model.
 */
public class CdsEnumTypeReader {

	/**
	 * Creates the CDS Enum type reader.
	 */
	private CdsEnumTypeReader() {
		// No Instance creation.
	}

	/**
	 * Reads the CDS enum type from CDS JSON Model.
	 * 
	 * @param <T>
	 * @param config
	 * @param jsonType
	 * @param annotations
	 * @param qualifiedName
	 * @param name
	 * @param baseType
	 * @param properties
	 * @return CDs enum type builder.
	 */
	public static <T> CdsEnumTypeBuilder<T> read(CdsModelReader.Config config, JsonNode jsonType, List<CdsAnnotation<?>> annotations, String qualifiedName, String name,
			CdsBaseType baseType, Map<String, Object> properties) {
		// jsonType is the enum node of the type; each of its values is copied as raw JSON, in the
		// order of the model.
		Map<String, JsonNode> values = new LinkedHashMap<>();
		Iterator<Map.Entry<String, JsonNode>> fields = jsonType.fields();
		while (fields.hasNext()) {
			String property = fields.next().getKey();
			JsonNode value = jsonType.get(property);
			values.put(property, value);
		}
		return new CdsEnumTypeBuilder<>(config, annotations, qualifiedName, name, baseType, properties, values);
	}
}
