/*
 * Builds an enum type from its base type and the raw JSON of its named values, creating it once
 * per builder. Each value is converted by Jackson from its val, or becomes its own name when val
 * is missing. The enumerals keep the iteration order of the given map.
 */
package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsBaseType;
import com.sap.cds.reflect.CdsEnumType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder for a {@link CdsEnumType}. An enum value without a <i>val</i> takes its name as value.
 *
 * @param <T> the Java type of the enum values
 */
public class CdsEnumTypeBuilder<T> extends CdsTypeBuilder<CdsEnumType<T>> {

	private static final ObjectMapper jackson = new ObjectMapper();

	private final CdsBaseType baseType;
	private final Map<String, JsonNode> values;
	/**
	 * Cached by build(), so every call after the first returns the same instance.
	 */
	private CdsEnumType<T> impl;

	public CdsEnumTypeBuilder(CdsModelReader.Config config, List<CdsAnnotation<?>> annotations, String qualifiedName,
			String name, CdsBaseType baseType, Map<String, Object> properties, Map<String, JsonNode> values) {
		super(annotations, qualifiedName, name);
		this.baseType = baseType;
		this.values = values;
	}

	@Override
	public CdsEnumType<T> build() {
		if (impl == null) {
			Map<String, T> enumerals = new LinkedHashMap<>();
			// For values {low: {val: 1}, high: {}}, low maps to the Integer 1 and high maps to the
			// string high.
			values.forEach((name, value) -> enumerals.put(name, enumeral(name, value.get("val"))));
			impl = new CdsEnumTypeImpl<>(annotations, qualifiedName, getName(), baseType, enumerals);
		}
		return impl;
	}

	@SuppressWarnings("unchecked")
	private T enumeral(String name, JsonNode val) {
		// Jackson turns the JSON into a plain Java value such as a String, Integer or Boolean. The
		// cast to T is unchecked, so a mismatch surfaces only where the value is used as a T.
		return (T) (val == null ? name : jackson.convertValue(val, Object.class));
	}

	private static class CdsEnumTypeImpl<T> extends CdsDefinitionImpl implements CdsEnumType<T> {

		private final CdsBaseType baseType;
		private final Map<String, T> enumerals;

		private CdsEnumTypeImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name,
				CdsBaseType baseType, Map<String, T> enumerals) {
			super(annotations, qualifiedName, name, null);
			this.baseType = baseType;
			// Wrapped read-only, so callers of enumerals() cannot change the map.
			this.enumerals = Collections.unmodifiableMap(enumerals);
		}

		@Override
		public CdsBaseType getType() {
			return baseType;
		}

		@Override
		public Map<String, T> enumerals() {
			return enumerals;
		}
	}
}
