/*
 * Builds a CQN update from a target structured type, a list of data entries, and the where clause
 * and hints kept by FilterableStatementBuilder. The entries list is kept non-empty: the
 * constructor seeds an empty map and entries() puts one back after an empty input, so data() can
 * return the first entry. Every data setter replaces the current entries, each passed through
 * DataUtils.copyMap. toJson writes a lone entry as data and several as an entries array.
 */
package com.sap.cds.ql.impl;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sap.cds.impl.builder.model.StructuredTypeImpl;
import com.sap.cds.impl.builder.model.StructuredTypeRefImpl;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.StructuredType;
import com.sap.cds.ql.Update;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnUpdate;
import com.sap.cds.ql.cqn.Modifier;
import com.sap.cds.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

public class UpdateBuilder<T extends StructuredType<?>>
		extends FilterableStatementBuilder<T, Update<T>>
		implements Update<T> {

	private final T entity;
	private final List<Map<String, Object>> entries = new ArrayList<>();

	private UpdateBuilder(T entity) {
		this.entity = entity;
		entries.add(Collections.emptyMap());
	}

	public static <T extends StructuredType<?>> UpdateBuilder<T> entity(T entity) {
		return new UpdateBuilder<>(entity);
	}

	public static UpdateBuilder<StructuredType<?>> entity(String entityName) {
		return entity(StructuredTypeRefImpl.typeRef(entityName));
	}

	public static UpdateBuilder<StructuredType<?>> entity(CqnStructuredTypeRef ref) {
		return new UpdateBuilder<>(StructuredTypeImpl.structuredType(ref));
	}

	public static UpdateBuilder<StructuredType<?>> copy(CqnUpdate update) {
		return copy(update, ExpressionVisitor.COPY);
	}

	/**
	 * The ref and where are copied through the modifier, and the copied where is then passed to
	 * modifier.where before hints and entries are set.
	 */
	public static UpdateBuilder<StructuredType<?>> copy(CqnUpdate update, Modifier modifier) {
		CqnStructuredTypeRef ref = ExpressionVisitor.copy(update.ref(), modifier);
		UpdateBuilder<StructuredType<?>> copy = UpdateBuilder.entity(ref);
		copy.where = modifier.where(ExpressionVisitor.copy(update.where(), modifier));
		copy.hints(update.hints());
		return copy.entries(update.entries());
	}

	/**
	 * Creates a shallow copy of the given {@link CqnUpdate}.
	 */
	public static UpdateBuilder copyShallow(CqnUpdate statement) {
		// Works only on an UpdateBuilder instance because of the cast. The copy gets its own
		// entries list and hints map, but it shares the entry maps and the where object with the
		// original.
		UpdateBuilder<StructuredType<?>> original = (UpdateBuilder) statement;
		UpdateBuilder<StructuredType<?>> copy = new UpdateBuilder<>(original.entity);
		// Drops the empty placeholder the constructor added before taking over the original's
		// entries.
		copy.entries.clear();
		copy.entries.addAll(original.entries);
		copy.where = original.where;
		copy.hints.putAll(original.hints);
		return copy;
	}

	@Override
	public UpdateBuilder<T> data(Map<String, ?> data) {
		entries.clear();
		addEntry(data);
		return this;
	}

	@Override
	public UpdateBuilder<T> data(String key, Object value) {
		return data(Collections.singletonMap(key, value));
	}

	/**
	 * Like data, this replaces all entries rather than appending one.
	 */
	@Override
	public UpdateBuilder<T> entry(Map<String, ?> entry) {
		return data(entry);
	}

	@Override
	public UpdateBuilder<T> entries(Iterable<? extends Map<String, ?>> entries) {
		this.entries.clear();
		entries.forEach(this::addEntry);
		// An empty input puts the empty placeholder back, so data() still has a first entry.
		if (this.entries.isEmpty()) {
			this.entries.add(Collections.emptyMap());
		}
		return this;
	}

	private void addEntry(Map<String, ?> entry) {
		entries.add(DataUtils.copyMap(entry));
	}

	@Override
	public CqnStructuredTypeRef ref() {
		return StructuredTypeRefImpl.typeRef(entity);
	}

	/* Json Helpers */

	@Override
	public String toJson() {
		Jsonizer cqn = Jsonizer.object("entity", ref());
		// One entry {title='x'} produces {"UPDATE":{"entity":...,"data":{"title":"x"}}}; more
		// entries go into an entries array.
		if (entries.size() == 1) {
			cqn.put("data", entries.get(0));
		} else {
			ArrayNode entriesArr = cqn.array("entries");
			entries.forEach(entriesArr::addPOJO);
		}
		where().ifPresent(w -> {
			ArrayNode whereArr = cqn.array("where");
			w.tokens().forEach(whereArr::addPOJO);
		});
		return Jsonizer.object("UPDATE", cqn).toJson();
	}

	@Override
	public String toString() {
		return toJson();
	}

	@Override
	public Map<String, Object> data() {
		return entries.get(0);
	}

	@Override
	public List<Map<String, Object>> entries() {
		return entries;
	}

	@Override
	public Stream<String> elements() {
		// The TreeSet removes duplicate keys across entries and yields them sorted.
		Set<String> all = new TreeSet<>();
		for (Map<String, ?> map : entries) {
			DataUtils.deepMapKeys(map).forEach(all::add);
		}
		return all.stream();
	}

	@Override
	T getType() {
		return entity.getType();
	}

}
