/*
 * Builds a model entity in two steps. create() makes the entity from its flags and its raw view
 * query. complete() first runs the superclass's completion, then fills in the parameters, bound
 * actions and bound functions from the builders added before. It leaves out each member whose
 * builder reports it as to be ignored under its qualified name. The view query is kept as CQN JSON
 * and parsed into a select only when first asked for. Actions and functions are looked up by
 * unqualified name.
 */
package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.reflect.CdsAction;
import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsEntity;
import com.sap.cds.reflect.CdsFunction;
import com.sap.cds.reflect.CdsKind;
import com.sap.cds.reflect.CdsOperation;
import com.sap.cds.reflect.CdsOperationNotFoundException;
import com.sap.cds.reflect.CdsParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builder for a {@link CdsEntity}, with its parameters and bound actions and functions.
 */
public class CdsEntityBuilder extends CdsStructuredTypeBuilder<CdsEntity> {

	private final boolean isAbstract;
	/**
	 * The query of a view or projection in CQN, {@code null} for other entities.
	 */
	private final JsonNode query;
	private final boolean isProjection;
	/**
	 * The add methods append to these lists, so repeated calls accumulate. The lists are read only
	 * when complete runs, so builders added after that never reach the entity.
	 */
	private final List<CdsParameterBuilder> params = new ArrayList<>();
	private final List<CdsOperationBuilder<CdsAction>> actions = new ArrayList<>();
	private final List<CdsOperationBuilder<CdsFunction>> functions = new ArrayList<>();

	public CdsEntityBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName, boolean isAbstract,
			JsonNode query, boolean isProjection, String doc) {
		super(annotations, qualifiedName, "", CdsKind.ENTITY, doc);
		this.isAbstract = isAbstract;
		this.query = query;
		this.isProjection = isProjection;
	}

	void addParameters(List<CdsParameterBuilder> params) {
		this.params.addAll(params);
	}

	void addActions(List<CdsOperationBuilder<CdsAction>> actions) {
		this.actions.addAll(actions);
	}

	void addFunctions(List<CdsOperationBuilder<CdsFunction>> functions) {
		this.functions.addAll(functions);
	}

	@Override
	protected CdsEntity create() {
		// The entity is created without parameters, actions and functions. Those fields stay null
		// until complete sets them, so params(), actions() and functions() need complete to have
		// run.
		return new CdsEntityImpl(annotations, qualifiedName, getName(), doc, isAbstract, query, isProjection);
	}

	@Override
	protected void complete(CdsEntity entity) {
		super.complete(entity);
		CdsEntityImpl impl = (CdsEntityImpl) entity;
		// Each parameter is checked under the entity's qualified name joined to its own name with
		// a dot, for example my.Books.lang for parameter lang of my.Books. It is built only if it
		// is not to be ignored.
		impl.params = params.stream().filter(p -> !p.toBeIgnored(qualifiedName + "." + p.getName()))
				.map(CdsParameterBuilder::build).collect(Collectors.toList());
		impl.actions = build(actions);
		impl.functions = build(functions);
	}

	/**
	 * Applies the same filter as for parameters, for example my.Books.cancel for a bound action
	 * cancel. The remaining builders are built in the order they were added.
	 */
	private <O extends CdsOperation> List<O> build(List<CdsOperationBuilder<O>> operations) {
		return operations.stream().filter(o -> !o.toBeIgnored(qualifiedName + "." + o.getName()))
				.map(CdsOperationBuilder::build).collect(Collectors.toList());
	}

	private static class CdsEntityImpl extends CdsStructuredTypeImpl implements CdsEntity {

		private final boolean isAbstract;
		private final JsonNode queryCsn;
		private final boolean isProjection;
		private CqnSelect query;
		private List<CdsParameter> params;
		private List<CdsAction> actions;
		private List<CdsFunction> functions;

		private CdsEntityImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name, String doc,
				boolean isAbstract, JsonNode queryCsn, boolean isProjection) {
			super(annotations, qualifiedName, name, doc, CdsKind.ENTITY);
			this.isAbstract = isAbstract;
			this.queryCsn = queryCsn;
			this.isProjection = isProjection;
		}

		@Override
		public boolean isAbstract() {
			return isAbstract;
		}

		@Override
		public boolean isView() {
			// An entity is a view whenever it has a query, whether or not that query has been
			// parsed yet.
			return queryCsn != null;
		}

		@Override
		public boolean isProjection() {
			return isProjection;
		}

		@Override
		public Optional<CqnSelect> query() {
			// The query is parsed on first use, so a model whose views are never queried does not
			// pay for parsing them.
			if (query == null && queryCsn != null) {
				query = CdsModelReader.readQuery(queryCsn);
			}
			return Optional.ofNullable(query);
		}

		@Override
		public Stream<CdsParameter> params() {
			return params.stream();
		}

		@Override
		public Stream<CdsAction> actions() {
			return actions.stream();
		}

		@Override
		public CdsAction getAction(String name) {
			// When findAction finds nothing, this throws CdsOperationNotFoundException carrying
			// the kind, the name and this entity.
			return findAction(name).orElseThrow(() -> new CdsOperationNotFoundException(CdsKind.ACTION, name, this));
		}

		@Override
		public Optional<CdsAction> findAction(String name) {
			// Matches on the unqualified name; if two actions share a name, the one added first
			// wins.
			return actions().filter(a -> a.getName().equals(name)).findFirst();
		}

		@Override
		public Stream<CdsFunction> functions() {
			return functions.stream();
		}

		@Override
		public CdsFunction getFunction(String name) {
			// Works like getAction, with the FUNCTION kind in the exception.
			return findFunction(name).orElseThrow(() -> new CdsOperationNotFoundException(CdsKind.FUNCTION, name, this));
		}

		@Override
		public Optional<CdsFunction> findFunction(String name) {
			return functions().filter(f -> f.getName().equals(name)).findFirst();
		}
	}
}
