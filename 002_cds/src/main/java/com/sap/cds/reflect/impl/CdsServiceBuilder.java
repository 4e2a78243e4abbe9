/*
 * Builds a service definition that stores no members of its own. Its events, entities, functions
 * and actions are taken from the whole model on each call and filtered by the service's qualified
 * name as namespace. The model is therefore required, so only build(CdsModel) creates a service.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAction;
import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsDefinition;
import com.sap.cds.reflect.CdsEntity;
import com.sap.cds.reflect.CdsEvent;
import com.sap.cds.reflect.CdsFunction;
import com.sap.cds.reflect.CdsModel;
import com.sap.cds.reflect.CdsService;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class CdsServiceBuilder extends CdsDefinitionBuilder<CdsService> {

	public CdsServiceBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName) {
		// The simple name is passed as empty; the qualified name identifies the service.
		super(annotations, qualifiedName, "");
	}

	@Override
	public CdsService build() {
		// A service can't be built without the model its members come from.
		throw new UnsupportedOperationException();
	}

	@Override
	public CdsService build(CdsModel model) {
		return new CdsServiceImpl(annotations, qualifiedName, getName(), model);
	}

	private static class CdsServiceImpl extends CdsDefinitionImpl implements CdsService {

		private final CdsModel cdsModel;

		private CdsServiceImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name, CdsModel model) {
			// Services carry no doc, so null is passed.
			super(annotations, qualifiedName, name, null);
			this.cdsModel = model;
		}

		@Override
		public boolean isAbstract() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Stream<CdsEvent> events() {
			return cdsModel.events().filter(getNamespace());
		}

		@Override
		public Stream<CdsEntity> entities() {
			return cdsModel.entities().filter(getNamespace());
		}

		@Override
		public Stream<CdsFunction> functions() {
			return cdsModel.functions().filter(getNamespace());
		}

		@Override
		public Stream<CdsAction> actions() {
			return cdsModel.actions().filter(getNamespace());
		}

		/**
		 * Each stream call builds a fresh namespace predicate from the qualified name.
		 */
		private Predicate<CdsDefinition> getNamespace() {
			return CdsDefinition.byNamespace(getQualifiedName());
		}
	}
}
