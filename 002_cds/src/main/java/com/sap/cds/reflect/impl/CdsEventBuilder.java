package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsEvent;
import com.sap.cds.reflect.CdsKind;

import java.util.Collection;
import java.util.List;

/**
 * Builder for a {@link CdsEvent}. An event either declares its elements or takes them from the
 * structured type it is typed with.
 */
public class CdsEventBuilder extends CdsStructuredTypeBuilder<CdsEvent> {

	/**
	 * The name of the type that the elements are taken from, {@code null} if the event declares
	 * them.
	 */
	private String delegationType;

	private CdsEventBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName, String name, String doc) {
		super(annotations, qualifiedName, name, CdsKind.EVENT, doc);
	}

	/**
	 * Creates a new {@link CdsEventBuilder} instance.
	 *
	 * @param annotations the annotations
	 * @param qualifiedName the qualified name
	 * @param name the name, derived from the qualified name if empty
	 * @param query the query of the event in CQN, can be {@code null}; {@link CdsEvent} does not expose it
	 * @param doc the docstring, can be {@code null}
	 * @return a new {@link CdsEventBuilder} instance
	 */
	public static CdsEventBuilder create(List<CdsAnnotation<?>> annotations, String qualifiedName, String name,
			String query, String doc) {
		return new CdsEventBuilder(annotations, qualifiedName, name, doc);
	}

	void addDelegationType(String typeName) {
		this.delegationType = typeName;
	}

	/**
	 * Takes the elements of the delegation type, once all types of the model are read.
	 *
	 * @param model the model that holds the delegation type
	 */
	void resolveDelegationType(CdsModelBuilder model) {
		if (delegationType != null) {
			model.findType(delegationType).filter(CdsTypeBuilder::isStructured)
					.ifPresent(t -> addElements(((CdsStructuredTypeBuilder<?>) t).elements));
			delegationType = null;
		}
	}

	@Override
	protected CdsEvent create() {
		return new CdsEventImpl(annotations, qualifiedName, getName(), doc);
	}

	private static class CdsEventImpl extends CdsStructuredTypeImpl implements CdsEvent {

		private CdsEventImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name, String doc) {
			super(annotations, qualifiedName, name, doc, CdsKind.EVENT);
		}
	}
}
