package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsType;

import java.util.List;

/**
 * Builder for a {@link CdsType}.
 *
 * @param <T> the type of the {@link CdsType} to build
 */
public abstract class CdsTypeBuilder<T extends CdsType> extends CdsDefinitionBuilder<T> {

	protected CdsTypeBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName, String name) {
		super(annotations, qualifiedName, name);
	}

	/**
	 * Returns {@code true} if the type to build is an arrayed type.
	 *
	 * @return {@code true} if arrayed.
	 */
	public boolean isArrayed() {
		return false;
	}

	/**
	 * Returns {@code true} if the type to build is a structured type.
	 *
	 * @return {@code true} if structured.
	 */
	public boolean isStructured() {
		return false;
	}
}
