/*
 * Shared builder for INSERT and UPSERT statements. It holds the statement kind, the target
 * structured type and a list of entries, each passed through DataUtils.copyMap. The static
 * factories pick InsertBuilder or UpsertBuilder; in these, the fluent entries method replaces all
 * entries through setEntries and the entry methods append through addEntry. The copy methods
 * rebuild the ref through the modifier and carry over only entries and hints. toJson always writes
 * an entries array, even for one entry or none, under a top-level key named by the kind.
 */
package com.sap.cds.ql.impl;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sap.cds.impl.builder.model.StructuredTypeImpl;
import com.sap.cds.impl.builder.model.StructuredTypeRefImpl;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Insert;
import com.sap.cds.ql.StatementBuilder;
import com.sap.cds.ql.StructuredType;
import com.sap.cds.ql.Upsert;
import com.sap.cds.ql.cqn.CqnInsert;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnUpsert;
import com.sap.cds.ql.cqn.CqnXsert;
import com.sap.cds.ql.cqn.Modifier;
import com.sap.cds.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

public class XsertBuilder<T> extends StatementBuilder<T> {

	private final CqnXsert.Kind kind;
	private final StructuredType<?> entity;
	private final List<Map<String, Object>> entries = new ArrayList<>();

	private XsertBuilder(CqnXsert.Kind kind, StructuredType<?> entity) {
		this.kind = kind;
		this.entity = entity;
	}

	public static Insert insert(CqnStructuredTypeRef ref) {
		return new InsertBuilder(StructuredTypeImpl.structuredType(ref));
	}

	public static Insert insert(StructuredType<?> entity) {
		return new InsertBuilder(entity);
	}

	public static Upsert upsert(CqnStructuredTypeRef ref) {
		return new UpsertBuilder(StructuredTypeImpl.structuredType(ref));
	}

	public static Upsert upsert(StructuredType<?> entity) {
		return new UpsertBuilder(entity);
	}

	public static Insert copy(CqnInsert insert) {
		return copy(insert, ExpressionVisitor.COPY);
	}

	public static Insert copy(CqnInsert insert, Modifier modifier) {
		CqnStructuredTypeRef ref = ExpressionVisitor.copy(insert.ref(), modifier);
		// The modifier only touches the ref; entries and hints are passed to the new builder as
		// given.
		return insert(ref).entries(insert.entries()).hints(insert.hints());
	}

	public static Upsert copy(CqnUpsert upsert) {
		return copy(upsert, ExpressionVisitor.COPY);
	}

	public static Upsert copy(CqnUpsert upsert, Modifier modifier) {
		CqnStructuredTypeRef ref = ExpressionVisitor.copy(upsert.ref(), modifier);
		return upsert(ref).entries(upsert.entries()).hints(upsert.hints());
	}

	/**
	 * Unlike UpdateBuilder, an empty input leaves the entry list empty.
	 */
	public XsertBuilder setEntries(Iterable<? extends Map<String, ?>> entries) {
		this.entries.clear();
		entries.forEach(this::addEntry);
		return this;
	}

	/**
	 * Appends one entry that holds a single key and value.
	 */
	protected XsertBuilder addEntry(String key, Object value) {
		addEntry(Collections.singletonMap(key, value));
		return this;
	}

	protected XsertBuilder addEntry(Map<String, ?> entry) {
		entries.add(DataUtils.copyMap(entry));
		return this;
	}

	@Override
	public CqnStructuredTypeRef ref() {
		return StructuredTypeRefImpl.typeRef(entity);
	}

	/**
	 * Returns the live list, so changes made by the caller reach this builder.
	 */
	public List<Map<String, Object>> entries() {
		return entries;
	}

	public Stream<String> elements() {
		// Collects the keys of every entry once each, in sorted order.
		Set<String> all = new TreeSet<>();
		for (Map<String, ?> map : entries) {
			DataUtils.deepMapKeys(map).forEach(all::add);
		}
		return all.stream();
	}

	/* Json Helpers */

	@Override
	public String toJson() {
		// The into value is the structured type itself, not ref(), and kind.name() below gives
		// INSERT or UPSERT as the outer key.
		Jsonizer cqn = Jsonizer.object("into", entity);
		ArrayNode data = cqn.array("entries");
		entries.forEach(data::addPOJO);
		return Jsonizer.object(kind.name(), cqn).toJson();
	}

	private static class InsertBuilder extends XsertBuilder<Insert> implements Insert {

		public InsertBuilder(StructuredType<?> type) {
			super(CqnXsert.Kind.INSERT, type);
		}

		@Override
		public Insert entries(Iterable<? extends Map<String, ?>> entries) {
			setEntries(entries);
			return this;
		}

		@Override
		public Insert entry(Map<String, ?> entry) {
			addEntry(entry);
			return this;
		}

		@Override
		public Insert entry(String key, Object value) {
			addEntry(key, value);
			return this;
		}

	}

	public static class UpsertBuilder extends XsertBuilder<Upsert> implements Upsert {

		public UpsertBuilder(StructuredType<?> type) {
			super(CqnXsert.Kind.UPSERT, type);
		}

		/**
		 * Same as XsertBuilder.upsert for a structured type.
		 */
		public static Upsert upsert(StructuredType<?> entity) {
			return new UpsertBuilder(entity);
		}

		@Override
		public Upsert entries(Iterable<? extends Map<String, ?>> entries) {
			setEntries(entries);
			return this;
		}

		@Override
		public Upsert entry(Map<String, ?> entry) {
			addEntry(entry);
			return this;
		}

		@Override
		public Upsert entry(String key, Object value) {
			addEntry(key, value);
			return this;
		}

	}
}
