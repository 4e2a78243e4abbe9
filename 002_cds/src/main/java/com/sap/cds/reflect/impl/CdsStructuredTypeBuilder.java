package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsAssociationType;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsKind;
import com.sap.cds.reflect.CdsReflectiveOperationException;
import com.sap.cds.reflect.CdsStructuredType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Builder for a {@link CdsStructuredType}: structured types and aspects, and the base of the entity
 * and event builders.
 *
 * @param <T> the type of the {@link CdsStructuredType} to build
 */
public class CdsStructuredTypeBuilder<T extends CdsStructuredType> extends CdsTypeBuilder<T> {

	protected final List<CdsElementBuilder<?>> elements = new ArrayList<>();

	private final CdsKind kind;

	protected final String doc;

	private T impl;

	public CdsStructuredTypeBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName, String name, CdsKind kind,
			String doc) {
		super(annotations, qualifiedName, name);
		this.kind = kind;
		this.doc = doc;
	}

	/**
	 * Adds elements to the type to build.
	 *
	 * @param elements the element builders
	 */
	public void addElements(List<CdsElementBuilder<?>> elements) {
		elements.forEach(e -> e.setDeclaringType(this));
		this.elements.addAll(elements);
	}

	@Override
	public boolean isStructured() {
		return true;
	}

	@Override
	public T build() {
		// The instance is cached before its elements are built, so an association that leads back
		// here gets this instance instead of recursing.
		if (impl == null) {
			impl = create();
			complete(impl);
		}
		return impl;
	}

	/**
	 * Creates the instance, without its elements.
	 *
	 * @return the instance
	 */
	@SuppressWarnings("unchecked")
	protected T create() {
		return (T) new CdsStructuredTypeImpl(annotations, qualifiedName, getName(), doc, kind);
	}

	/**
	 * Builds the elements into the created instance.
	 *
	 * @param type the created instance
	 */
	protected void complete(T type) {
		elements.forEach(e -> ((CdsStructuredTypeImpl) type).addElement(e.build(type)));
	}

	protected static class CdsStructuredTypeImpl extends CdsDefinitionImpl implements CdsStructuredType {

		private final Map<String, CdsElement> elements = new LinkedHashMap<>();
		private final CdsKind kind;

		protected CdsStructuredTypeImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name,
				String doc, CdsKind kind) {
			super(annotations, qualifiedName, name, doc);
			this.kind = kind;
		}

		private void addElement(CdsElement element) {
			elements.put(element.getName(), element);
		}

		@Override
		public CdsElement getElement(String name) {
			return findElement(name).orElseThrow(() -> notFound("element", name));
		}

		@Override
		public Optional<CdsElement> findElement(String name) {
			return Optional.ofNullable(elements.get(name));
		}

		@Override
		public CdsElement getAssociation(String name) {
			return findAssociation(name).orElseThrow(() -> notFound("association", name));
		}

		@Override
		public Optional<CdsElement> findAssociation(String name) {
			return findElement(name).filter(e -> e.getType().isAssociation());
		}

		@Override
		@SuppressWarnings("unchecked")
		public <S extends CdsStructuredType> S getTargetOf(String name) {
			CdsAssociationType association = getAssociation(name).getType();
			return (S) association.getTarget();
		}

		@Override
		public Stream<CdsElement> elements() {
			return elements.values().stream();
		}

		@Override
		public CdsKind getKind() {
			return kind;
		}

		private CdsReflectiveOperationException notFound(String what, String name) {
			return new CdsReflectiveOperationException(
					String.format("No %s with name '%s' in '%s'", what, name, getQualifiedName()));
		}
	}
}
