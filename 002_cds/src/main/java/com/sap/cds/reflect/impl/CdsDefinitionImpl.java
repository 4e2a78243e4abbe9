package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsDefinition;

import java.util.Collection;

/**
 * Implementation of the {@link CdsDefinition} interface.
 */
public abstract class CdsDefinitionImpl extends CdsAnnotatableImpl implements CdsDefinition {

	/**
	 * The qualified name.
	 */
	private final String qualifiedName;

	/**
	 * The local name.
	 */
	private final String name;

	/**
	 * Internal constructor.
	 *
	 * @param annotations the annotations to attach to
	 * @param qualifiedName the qualified name of the definition
	 * @param name the name of the definition
	 * @param doc docstring if enabled
	 */
	protected CdsDefinitionImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name, String doc) {
		super(annotations, doc);
		// Names are interned; null names would throw here.
		this.qualifiedName = qualifiedName.intern();
		this.name = name.intern();
	}

	/**
	 * Returns the qualified name.
	 *
	 * @return the qualified name.
	 */
	@Override
	public String getQualifiedName() {
		return this.qualifiedName;
	}

	/**
	 * Returns the name of the definition.
	 *
	 * @return the name of the definition.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Computes and returns the name qualifier from the qualified name.
	 * @return the name space as qualifier.
	 */
	@Override
	public String getQualifier() {
		String qualifiedName = getQualifiedName();
		// Strips the name and the dot before it, e.g. "my.ns.Books" with name "Books" gives
		// "my.ns"; equal names give the empty qualifier.
		if (!qualifiedName.equals(name)) {
			return qualifiedName.substring(0, qualifiedName.length() - (name.length() + 1));
		}
		return "";
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
