/*
 * Collects the builders of a CDS model while its CSN is read, in one insertion-ordered map per
 * kind, keyed by qualified name, and then turns them into an immutable-looking CdsModel. The add
 * methods skip definitions that report toBeIgnored. findType searches types, then entities, then
 * aspects, so readers can resolve a type name before the model is built. build must come after
 * every add: it first resolves the event delegation types against these maps, then builds each map
 * into CdsModelImpl, whose get methods throw for unknown names while its find methods return
 * Optional.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAction;
import com.sap.cds.reflect.CdsAnnotatable;
import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsEntity;
import com.sap.cds.reflect.CdsEvent;
import com.sap.cds.reflect.CdsFunction;
import com.sap.cds.reflect.CdsModel;
import com.sap.cds.reflect.CdsReflectiveOperationException;
import com.sap.cds.reflect.CdsService;
import com.sap.cds.reflect.CdsStructuredType;
import com.sap.cds.reflect.CdsType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Builder for a {@link CdsModel}: holds the builders of the definitions by qualified name while the
 * CSN is read, and builds the model from them.
 */
public class CdsModelBuilder {

	/**
	 * LinkedHashMap keeps insertion order, so the model's streams list definitions in the order
	 * they were added; adding a second builder under the same name replaces the first.
	 */
	private final Map<String, CdsServiceBuilder> services = new LinkedHashMap<>();
	private final Map<String, CdsTypeBuilder<?>> types = new LinkedHashMap<>();
	private final Map<String, CdsEntityBuilder> entities = new LinkedHashMap<>();
	private final Map<String, CdsStructuredTypeBuilder<CdsStructuredType>> aspects = new LinkedHashMap<>();
	private final Map<String, CdsEventBuilder> events = new LinkedHashMap<>();
	private final Map<String, CdsOperationBuilder<CdsAction>> actions = new LinkedHashMap<>();
	private final Map<String, CdsOperationBuilder<CdsFunction>> functions = new LinkedHashMap<>();

	/**
	 * Handed unchanged to CdsModelImpl, where getMeta reads from it.
	 */
	private final Map<String, Object> meta;
	private final String version;

	private CdsModelBuilder(Map<String, Object> meta, String version) {
		this.meta = meta;
		this.version = version;
	}

	/**
	 * Creates a new, empty {@link CdsModelBuilder}.
	 *
	 * @param meta the meta information of the model
	 * @param version the version of the model
	 * @return the builder
	 */
	public static CdsModelBuilder create(Map<String, Object> meta, String version) {
		return new CdsModelBuilder(meta, version);
	}

	public void addService(CdsServiceBuilder service) {
		add(services, service.getQualifiedName(), service);
	}

	public void addType(String qualifiedName, CdsTypeBuilder<?> type) {
		add(types, qualifiedName, type);
	}

	public void addEntity(CdsEntityBuilder entity) {
		add(entities, entity.getQualifiedName(), entity);
	}

	public void addAspect(CdsStructuredTypeBuilder<CdsStructuredType> aspect) {
		add(aspects, aspect.getQualifiedName(), aspect);
	}

	public void addEvent(CdsEventBuilder event) {
		add(events, event.getQualifiedName(), event);
	}

	public void addAction(CdsOperationBuilder<CdsAction> action) {
		add(actions, action.getQualifiedName(), action);
	}

	public void addFunction(CdsOperationBuilder<CdsFunction> function) {
		add(functions, function.getQualifiedName(), function);
	}

	/**
	 * Adds a definition unless it is annotated with <i>@calm.runtime.ignore</i>.
	 */
	private static <B extends CdsDefinitionBuilder<?>> void add(Map<String, B> definitions, String qualifiedName, B definition) {
		// An ignored definition gets no entry, so getEntity and findType cannot return it and
		// build never builds it.
		if (!definition.toBeIgnored(qualifiedName)) {
			definitions.put(qualifiedName, definition);
		}
	}

	/**
	 * Returns the builder of the entity with the given name.
	 *
	 * @param qualifiedName the qualified name
	 * @return the builder, {@code null} if there is no such entity
	 */
	public CdsEntityBuilder getEntity(String qualifiedName) {
		return entities.get(qualifiedName);
	}

	/**
	 * Returns the builder of the aspect with the given name, or of a type or entity used as one.
	 *
	 * @param qualifiedName the qualified name
	 * @return the builder, {@code null} if there is no such definition
	 */
	public CdsTypeBuilder<?> getAspect(String qualifiedName) {
		// Since this goes through findType, a name held in types or entities is returned before
		// one in aspects.
		return findType(qualifiedName).orElse(null);
	}

	/**
	 * Finds the builder of a type, entity or aspect by name.
	 *
	 * @param qualifiedName the qualified name
	 * @return the builder, or {@link Optional#empty()}
	 */
	public Optional<CdsTypeBuilder<?>> findType(String qualifiedName) {
		// The first map that has the name wins: types, then entities, then aspects.
		CdsTypeBuilder<?> type = types.get(qualifiedName);
		if (type == null) {
			type = entities.get(qualifiedName);
		}
		if (type == null) {
			type = aspects.get(qualifiedName);
		}
		return Optional.ofNullable(type);
	}

	/**
	 * Builds the model.
	 *
	 * @return the {@link CdsModel}
	 */
	public CdsModel build() {
		// The model instance is created first because service builders receive it in build.
		CdsModelImpl model = new CdsModelImpl(meta, version);
		// Delegation types are resolved before any definition is built, so each event already
		// holds the delegated elements when it is built below; resolveDelegationType clears its
		// name afterwards, so a repeated build does not add them twice.
		events.values().forEach(e -> e.resolveDelegationType(this));
		// Each map is built in its own order; a structured builder caches its instance, so one
		// that was already built through an association is reused here rather than built again.
		services.forEach((n, s) -> model.services.put(n, s.build(model)));
		types.forEach((n, t) -> model.types.put(n, t.build()));
		entities.forEach((n, e) -> model.entities.put(n, e.build()));
		aspects.forEach((n, a) -> model.aspects.put(n, a.build()));
		events.forEach((n, e) -> model.events.put(n, e.build()));
		actions.forEach((n, a) -> model.actions.put(n, a.build()));
		functions.forEach((n, f) -> model.functions.put(n, f.build()));
		return model;
	}

	/**
	 * Its maps are filled only by CdsModelBuilder.build, which writes to the private fields
	 * directly.
	 */
	private static class CdsModelImpl implements CdsModel {

		private final Map<String, CdsService> services = new LinkedHashMap<>();
		private final Map<String, CdsType> types = new LinkedHashMap<>();
		private final Map<String, CdsEntity> entities = new LinkedHashMap<>();
		private final Map<String, CdsStructuredType> aspects = new LinkedHashMap<>();
		private final Map<String, CdsEvent> events = new LinkedHashMap<>();
		private final Map<String, CdsAction> actions = new LinkedHashMap<>();
		private final Map<String, CdsFunction> functions = new LinkedHashMap<>();
		private final Map<String, Object> meta;
		private final String version;

		private CdsModelImpl(Map<String, Object> meta, String version) {
			this.meta = meta;
			this.version = version;
		}

		/**
		 * Turns a missing entry into an exception that names the kind: for example, getEntity("x")
		 * on a model without it throws "No entity with name 'x' in the CDS model".
		 */
		private static <T> T get(Map<String, T> definitions, String kind, String name) {
			T definition = definitions.get(name);
			if (definition == null) {
				throw new CdsReflectiveOperationException(String.format("No %s with name '%s' in the CDS model", kind, name));
			}
			return definition;
		}

		@Override
		public Stream<CdsAnnotation<?>> annotations(String annotation) {
			// Walks all seven maps in a fixed order; each definition gives at most one annotation
			// of the given name, because findAnnotation yields an Optional whose stream has zero
			// or one element.
			return Stream.of(services, types, entities, aspects, events, actions, functions)
					.flatMap(m -> m.values().stream()).map(CdsAnnotatable.class::cast)
					.flatMap(d -> d.findAnnotation(annotation).stream());
		}

		@Override
		public Stream<CdsService> services() {
			return services.values().stream();
		}

		@Override
		public CdsService getService(String name) {
			return get(services, "service", name);
		}

		@Override
		public Optional<CdsService> findService(String name) {
			return Optional.ofNullable(services.get(name));
		}

		@Override
		public Stream<CdsType> types() {
			return types.values().stream();
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T extends CdsType> T getType(String name) {
			// The cast to T is unchecked, so asking for the wrong subtype fails only where the
			// caller uses the result.
			return (T) get(types, "type", name);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T extends CdsType> Optional<T> findType(String name) {
			return Optional.ofNullable((T) types.get(name));
		}

		@Override
		public Stream<CdsEntity> entities() {
			return entities.values().stream();
		}

		@Override
		public CdsEntity getEntity(String name) {
			return get(entities, "entity", name);
		}

		@Override
		public Optional<CdsEntity> findEntity(String name) {
			return Optional.ofNullable(entities.get(name));
		}

		@Override
		public Stream<CdsAction> actions() {
			return actions.values().stream();
		}

		@Override
		public CdsAction getAction(String name) {
			return get(actions, "action", name);
		}

		@Override
		public Optional<CdsAction> findAction(String name) {
			return Optional.ofNullable(actions.get(name));
		}

		@Override
		public Stream<CdsFunction> functions() {
			return functions.values().stream();
		}

		@Override
		public CdsFunction getFunction(String name) {
			return get(functions, "function", name);
		}

		@Override
		public Optional<CdsFunction> findFunction(String name) {
			return Optional.ofNullable(functions.get(name));
		}

		@Override
		public Stream<CdsEvent> events() {
			return events.values().stream();
		}

		@Override
		public CdsEvent getEvent(String name) {
			return get(events, "event", name);
		}

		@Override
		public Optional<CdsEvent> findEvent(String name) {
			return Optional.ofNullable(events.get(name));
		}

		@Override
		public Stream<CdsStructuredType> structuredTypes() {
			// Only the types map is searched, so entities and aspects, although structured, are
			// not included.
			return types().filter(CdsType::isStructured).map(t -> t.as(CdsStructuredType.class));
		}

		@Override
		public CdsStructuredType getStructuredType(String name) {
			return findStructuredType(name).orElseThrow(() -> new CdsReflectiveOperationException(
					String.format("No structured type with name '%s' in the CDS model", name)));
		}

		@Override
		public Optional<CdsStructuredType> findStructuredType(String name) {
			// A name that exists but is not structured gives an empty result, and
			// getStructuredType then throws just as for an unknown name.
			return Optional.ofNullable(types.get(name)).filter(CdsType::isStructured).map(t -> t.as(CdsStructuredType.class));
		}

		@Override
		public Stream<CdsStructuredType> aspects() {
			return aspects.values().stream();
		}

		@Override
		public CdsStructuredType getAspect(String name) {
			return get(aspects, "aspect", name);
		}

		@Override
		public Optional<CdsStructuredType> findAspect(String name) {
			return Optional.ofNullable(aspects.get(name));
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getMeta(String name) {
			// Returns null for a missing key; the unchecked cast fails only where the caller uses
			// the value.
			return (T) meta.get(name);
		}

		@Override
		public String getVersion() {
			// Can be null: CdsModelReader passes null when the CSN has neither "$version" nor
			// "version.csn".
			return version;
		}
	}
}
