package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sap.cds.reflect.CdsBaseType;
import com.sap.cds.util.CdsModelUtils;

/**
 * Helper class, to read a CDS simple type from CDS JSON Model.
 */
public class CdsSimpleTypeReader {

	private static final ObjectMapper jackson = new ObjectMapper();

	private CdsSimpleTypeReader() {
		// No Instance creation.
	}

	/**
	 * Reads the CDS simple type from CDS JSON Model.
	 *
	 * @param config the reader configuration
	 * @param qualifiedName the qualified name of the type
	 * @param baseType the base type
	 * @param csn the CSN of the type
	 * @return the simple type builder
	 */
	public static CdsSimpleTypeBuilder read(CdsModelReader.Config config, String qualifiedName, CdsBaseType baseType,
			JsonNode csn) {
		return new CdsSimpleTypeBuilder(CdsAnnotationReader.read(config, csn), qualifiedName, baseType,
				config.readDocs() ? CdsModelUtils.getDoc(csn) : null);
	}

	/**
	 * Reads the base type of the given CDS type name.
	 *
	 * @param type the CDS type name, such as <i>cds.String</i>
	 * @return the base type
	 * @throws InvalidCsnException if there is no base type with this name
	 */
	public static CdsBaseType baseType(String type) {
		try {
			return CdsBaseType.cdsType(type);
		} catch (IllegalArgumentException e) {
			throw new InvalidCsnException("Unknown type '" + type + "'", e);
		}
	}

	/**
	 * Returns the literal value of a default, {@code null} for an expression or if there is none.
	 *
	 * @param defaultVal the CSN of the default, such as <code>{"val": 1}</code>, can be {@code null}
	 * @return the default value as a Java value
	 */
	public static Object defaultValue(JsonNode defaultVal) {
		if (defaultVal == null || !defaultVal.has("val")) {
			return null;
		}
		return jackson.convertValue(defaultVal.get("val"), Object.class);
	}
}
