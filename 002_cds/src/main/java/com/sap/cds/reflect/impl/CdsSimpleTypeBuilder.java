package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsBaseType;
import com.sap.cds.reflect.CdsSimpleType;

import java.util.Collection;
import java.util.List;

/**
 * Builder for a {@link CdsSimpleType}, a type with one of the {@link CdsBaseType base types}.
 */
public class CdsSimpleTypeBuilder extends CdsTypeBuilder<CdsSimpleType> {

	private final CdsBaseType baseType;
	private final String doc;
	private CdsSimpleType impl;

	public CdsSimpleTypeBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName, CdsBaseType baseType, String doc) {
		super(annotations, qualifiedName, "");
		this.baseType = baseType;
		this.doc = doc;
	}

	/**
	 * Returns the base type, which types derived from this one share.
	 *
	 * @return the {@link CdsBaseType}
	 */
	public CdsBaseType getBaseType() {
		return baseType;
	}

	@Override
	public CdsSimpleType build() {
		if (impl == null) {
			impl = new CdsSimpleTypeImpl(annotations, qualifiedName, getName(), doc, baseType);
		}
		return impl;
	}

	private static class CdsSimpleTypeImpl extends CdsDefinitionImpl implements CdsSimpleType {

		private final CdsBaseType baseType;

		private CdsSimpleTypeImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name, String doc,
				CdsBaseType baseType) {
			super(annotations, qualifiedName, name, doc);
			this.baseType = baseType;
		}

		@Override
		public CdsBaseType getType() {
			return baseType;
		}
	}
}
