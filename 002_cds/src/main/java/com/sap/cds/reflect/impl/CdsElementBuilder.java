package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsDefinition;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Builder for an {@link CdsElement}.
 *
 * @param <T> the type of the element
 */
public class CdsElementBuilder<T extends CdsType> extends CdsAnnotableBuilder<CdsElement> {

	/**
	 * A flag if the element is a key.
	 */
	private static byte IS_KEY = 1;

	/**
	 * A flag if the element is virtual.
	 */
	private static byte IS_VIRTUAL = 1 << 1;

	/**
	 * A flag if the element is not null.
	 */
	private static byte IS_NOT_NULL = 1 << 2;

	/**
	 * A flag if the element is localized.
	 */
	private static byte IS_LOCALIZED = 1 << 3;

	/**
	 * The local name.
	 */
	private String name;

	/**
	 * The internal type field.
	 */
	private final CdsTypeBuilder<T> typeBuilder;

	/**
	 * A type set directly is used as is; otherwise it is built from the type builder on the first
	 * build.
	 */
	private T type;

	/**
	 * The key flag.
	 */
	private boolean isKey;

	/**
	 * The virtual flag.
	 */
	private final boolean isVirtual;

	/**
	 * The not null flag.
	 */
	private final boolean isNotNull;

	/**
	 * The localized flag.
	 */
	private final boolean isLocalized;

	/**
	 * The default value.
	 */
	private final Object defaultValue;

	/**
	 * The declaring type.
	 */
	private CdsDefinitionBuilder<?> declaringType;

	/**
	 * Optional docstring.
	 */
	private final String doc;

	public CdsTypeBuilder<T> getTypeBuilder(){
		return this.typeBuilder;
	}


	/**
	 * Internal constructor
	 *
	 * @param annotations
	 *            the annotations
	 * @param name
	 *            the name
	 * @param typeBuilder
	 *            the type builder
	 * @param isKey
	 *            the key flag
	 * @param isVirtual
	 *            the virtual flag
	 * @param isNotNull
	 *            the not null flag
	 * @param isLocalized
	 *            the localized flag
	 * @param defaultValue
	 *            the default value
	 * @param doc
	 * 			    optional description
	 */
	public CdsElementBuilder(List<CdsAnnotation<?>> annotations, String name, CdsTypeBuilder<T> typeBuilder,
			boolean isKey, boolean isVirtual, boolean isNotNull, boolean isLocalized,
			Object defaultValue, String doc) {

		super(annotations);
		this.name = name;
		this.typeBuilder = typeBuilder;
		this.isKey = isKey;
		this.isVirtual = isVirtual;
		this.isNotNull = isNotNull;
		this.isLocalized = isLocalized;
		this.defaultValue = defaultValue;
		this.doc = doc;
	}

	/**
	 * Static factory method.
	 *
	 * @param name the name of the element
	 * @return the builder
	 */
	public static <T extends CdsType> CdsElementBuilder<T> element(String name) {
		// No type builder is set, so type(...) must be called before build or build throws.
		return new CdsElementBuilder<>(Collections.emptyList(), name, null, false, false, false, false, null, null);
	}

	/**
	 * Static factory method.
	 *
	 * @param element the element to copy
	 * @return the builder
	 */
	public static CdsElementBuilder<?> copy(CdsElement element) {
		List<CdsAnnotation<?>> annotations = element.annotations().collect(Collectors.toList());
		String doc = null;
		// The cast assumes every element copied here extends CdsAnnotatableImpl.
		Optional<String> elementDoc = ((CdsAnnotatableImpl)element).getDoc();
		if (elementDoc.isPresent()) {
			doc = elementDoc.get();
		}

		// The type is copied as an already built instance, so no type builder is needed.
		return new CdsElementBuilder<>(
			annotations,
			element.getName(),
			null,
			element.isKey(),
			element.isVirtual(),
			element.isNotNull(),
			element.isLocalized(),
			element.defaultValue().orElse(null),
			doc).type(element.getType());
	}

	/**
	 * Sets the local name of the element.
	 *
	 * @param name the local name to set
	 * @return this
	 */
	public CdsElementBuilder<T> name(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Sets the key flag.
	 *
	 * @param isKey the key flag
	 * @return this
	 */
	public CdsElementBuilder<T> isKey(boolean isKey) {
		this.isKey = isKey;
		return this;
	}

	/**
	 * Sets the <code>type</code> of the element.
	 *
	 * @param type the type
	 * @return this
	 */
	public CdsElementBuilder<T> type(T type) {
		this.type = type;
		return this;
	}

	/**
	 * Returns the name of the element.
	 *
	 * @return the name of the element.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Assign the type.
	 *
	 * @param declaringType the declaring type
	 */
	void setDeclaringType(CdsDefinitionBuilder<?> declaringType) {
		// Only the first declaring type is kept; later calls are ignored.
		if(this.declaringType == null)
			this.declaringType = declaringType;
	}

	/**
	 * Builds the element.
	 *
	 * @param declarator the declarator of the element
	 * @return the element
	 */
	public CdsElement build(CdsDefinition declarator) {
		// The built type is cached on the builder, so later builds share the same type instance.
		if (type == null)
			type = typeBuilder.build();

		return new CdsElementImpl<>(annotations, name, type, isKey, isVirtual, isNotNull, isLocalized, declarator, defaultValue, doc);
	}

	private static class CdsElementImpl<U extends CdsType> extends CdsAnnotatableImpl implements CdsElement {

		private final String name;

		private final U type;

		/**
		 * The boolean flags.
		 */
		private final byte flags;

		/**
		 * The default value.
		 */
		private final Object defaultValue;

		/**
		 * The declaring type.
		 */
		private final CdsDefinition declarator;

		public CdsElementImpl(Collection<CdsAnnotation<?>> annotations, String name, U type, boolean isKey,
				boolean isVirtual, boolean isNotNull, boolean isLocalized,
				CdsDefinition declarator, Object defaultValue, String doc) {

			super(annotations, doc);
			// Interning the name makes a null name throw.
			this.name = name.intern();
			this.type = type;
			this.defaultValue = defaultValue;
			this.declarator = declarator;

            // The four flags are packed into one byte, one bit each, as defined by the IS_
            // constants.
            byte flags = 0;
            if(isKey) {
                flags |= IS_KEY;
            }
            if(isVirtual) {
                flags |= IS_VIRTUAL;
            }
            if(isNotNull) {
                flags |= IS_NOT_NULL;
            }
            if(isLocalized) {
                flags |= IS_LOCALIZED;
            }
            this.flags = flags;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public <D extends CdsDefinition> D getDeclaringType() {
			@SuppressWarnings("unchecked")
			D declaring = (D) declarator;
			return declaring;
		}

		@Override
		public U getType() {
			return this.type;
		}

		@Override
		public boolean isKey() {
			return (flags & IS_KEY) != 0;
		}

		@Override
		public boolean isVirtual() {
			return (flags & IS_VIRTUAL) != 0;
		}

		@Override
		public boolean isNotNull() {
			return (flags & IS_NOT_NULL) != 0;
		}

		@Override
		public boolean isLocalized() {
			return (flags & IS_LOCALIZED) != 0;
		}

		@Override
		public boolean isUnique() {
			// Uniqueness is not tracked, so this always throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public Optional<Object> defaultValue() {
			return Optional.ofNullable(defaultValue);
		}

		@Override
		public String toString() {
			return this.name;
		}
	}
}
