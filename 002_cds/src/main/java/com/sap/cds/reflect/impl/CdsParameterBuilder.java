/*
 * Holds the parsed data of one operation parameter and builds a CdsParameter from it, building the
 * type first and then applying the default value provider to that type.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsParameter;
import com.sap.cds.reflect.CdsType;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class CdsParameterBuilder extends CdsAnnotableBuilder<CdsParameter> {

	private final String name;
	private final String doc;
	private final CdsTypeBuilder<?> type;
	private final Function<CdsType, Object> defaultValueProvider;
	private final boolean isNotNull;

	public CdsParameterBuilder(List<CdsAnnotation<?>> annotations,
			String name, CdsTypeBuilder<?> type, Function<CdsType, Object> defaultValueProvider,
			String doc, boolean isNotNull) {
		super(annotations);
		this.name = name;
		this.type = type;
		this.doc = doc;
		this.defaultValueProvider = defaultValueProvider;
		this.isNotNull = isNotNull;
	}

	public CdsParameter build() {
		CdsType cdsType = type.build();
		// Each call builds the type again and passes that built type to the provider, so the
		// default value can depend on it.
		return new CdsParameterImpl(annotations, getName(), cdsType, defaultValueProvider.apply(cdsType), doc, isNotNull);
	}

	/**
	 * CdsOperationBuilder uses this name to form the parameter's path for its ignore check.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Result of build; the doc string is handed to the annotatable base.
	 */
	private static class CdsParameterImpl extends CdsAnnotatableImpl implements CdsParameter {
		private final String name;
		private final CdsType type;
		private final Object defaultValue;
		private final boolean isNotNull;

		private CdsParameterImpl(Collection<CdsAnnotation<?>> annotations, String name,
				CdsType type, Object defaultValue, String doc, boolean isNotNull) {
			super(annotations, doc);
			this.name = name;
			this.type = type;
			this.defaultValue = defaultValue;
			this.isNotNull = isNotNull;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public CdsType getType() {
			return type;
		}

		@Override
		public Optional<Object> getDefaultValue() {
			// Empty when the provider gave null.
			return Optional.ofNullable(defaultValue);
		}

		@Override
		public boolean isNotNull() {
			return isNotNull;
		}
	}
}
