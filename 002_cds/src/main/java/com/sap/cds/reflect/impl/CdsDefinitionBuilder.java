package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsDefinition;
import com.sap.cds.reflect.CdsModel;

import java.util.List;
import java.util.function.Predicate;

/**
 * Builder for a {@link CdsDefinition}
 *
 * @param <T> the type of the {@link CdsDefinition} to build
 */
public abstract class CdsDefinitionBuilder<T extends CdsDefinition> extends CdsAnnotableBuilder<T> {

	/**
	 * The qualified name.
	 */
	protected final String qualifiedName;

	/**
	 * The local name.
	 */
	protected final String name;

	/**
	 * Internal constructor
	 *
	 * @param annotations the annotations
	 * @param qualifiedName the qualified name
	 * @param name the name
	 */
	public CdsDefinitionBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName, String name) {
		super(annotations);
		this.qualifiedName = qualifiedName;
		this.name = name;
	}

	/**
	 * Returns the qualified name.
	 * 
	 * @return the qualified name.
	 */
	public String getQualifiedName() {
		return this.qualifiedName;
	}

	/**
	 * Returns the name of the definition.
	 * 
	 * @return the name of the definition.
	 */
	public String getName() {
		// A non-empty explicit name wins over the one derived from the qualified name.
		if(name != null && !name.isEmpty())
			return name;

		String qualifiedName = getQualifiedName();
		int lastDotPos = qualifiedName.lastIndexOf('.');
		// Returns the part after the last dot, e.g. "my.ns.Books" gives "Books"; a name without a
		// dot, or ending in a dot, is returned whole.
		if(lastDotPos >= 0 && lastDotPos + 1 < qualifiedName.length())
			return qualifiedName.substring(lastDotPos + 1);
		else
			return qualifiedName;
	}
	
	public abstract T build();

	/**
	 * Default implementation for build(model),
	 * see concrete class for overridden implementation.
	 * 
	 * @param model the {@link CdsModel}
	 * @return the {@link CdsDefinition}
	 */
	public T build(CdsModel model) {
		// Subclasses that need the model to build override this; the default always throws.
		throw new UnsupportedOperationException();
	}

	static Predicate<CdsDefinitionBuilder<?>> byNamespace(String namespace) {
		if(namespace != null && !namespace.isEmpty()) {
			// The trailing dot stops "my.ns" from matching "my.nsx.Foo"; a null or empty namespace
			// matches every definition.
			return d -> d.getQualifiedName().startsWith(namespace + ".");
		}
		else {
			return d -> true;
		}
	}
}
