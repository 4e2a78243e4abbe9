/*
 * Builds a CQN select statement step by step and writes it out as CQN JSON. The static from
 * methods fix the source once: a typed or named entity, or, for subqueries and joins, a raw
 * source. The setters then change the columns, filter, grouping, ordering, limit and lock in place
 * and return this builder, and the getters expose that same state as read-only views. copy
 * rebuilds an existing select part by part, passing each part through a Modifier so the caller can
 * rewrite it. toJson reads the state last and leaves out every part still at its unset value,
 * except from, which it always writes.
 */
package com.sap.cds.ql.impl;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sap.cds.impl.builder.model.ElementRefImpl;
import com.sap.cds.impl.builder.model.LockImpl;
import com.sap.cds.impl.builder.model.SearchPredicate;
import com.sap.cds.impl.builder.model.StructuredTypeImpl;
import com.sap.cds.impl.builder.model.StructuredTypeProxy;
import com.sap.cds.impl.builder.model.StructuredTypeRefImpl;
import com.sap.cds.impl.parser.builder.LimitImpl;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Select;
import com.sap.cds.ql.Selectable;
import com.sap.cds.ql.StructuredType;
import com.sap.cds.ql.cqn.CqnLimit;
import com.sap.cds.ql.cqn.CqnLock;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnSource;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.cqn.Modifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Select statement builder. The setters change this instance and return it for chaining.
 */
public class SelectBuilder<T extends StructuredType<?>> extends FilterableStatementBuilder<T, Select<T>>
		implements Select<T> {

	/**
	 * Set only for a source that is not a ref, such as a subquery or a join. It is null for entity
	 * sources, and then from() and ref() derive the ref from entity.
	 */
	private final CqnSource source;
	private final T entity;
	/**
	 * Each columns setter replaces this list rather than appending to it. An empty list means no
	 * explicit column list, and toJson then leaves out "columns".
	 */
	private final List<CqnSelectListItem> columns = new ArrayList<>();
	/**
	 * Unlike columns, excluded names accumulate across calls. The set drops duplicates and keeps
	 * the order of first insertion.
	 */
	private final Set<String> excluding = new LinkedHashSet<>();
	private final List<CqnValue> groupBy = new ArrayList<>();
	private final List<CqnSortSpecification> orderBy = new ArrayList<>();
	private CqnPredicate search;
	private CqnPredicate having;
	/**
	 * -1 for top and 0 for skip are the unset values, as in the expand builder.
	 */
	private long top = -1;
	private long skip = 0;
	/**
	 * distinct and inlineCount are only ever switched on by their setters; only copy can set them
	 * from a value, which it takes from the modifier.
	 */
	private boolean distinct;
	private boolean inlineCount;
	/**
	 * Null means no lock. lock() and lock(int) always set an exclusive lock, so a shared lock can
	 * only arrive through copy.
	 */
	private CqnLock lock;

	private SelectBuilder(CqnSource source, T entity) {
		this.source = source;
		this.entity = entity;
	}

	public static <T extends StructuredType<?>> SelectBuilder<T> from(T entity) {
		return new SelectBuilder<>(null, entity);
	}

	public static SelectBuilder<StructuredType<?>> from(String entityName) {
		return new SelectBuilder<>(null, StructuredTypeImpl.structuredType(entityName));
	}

	public static SelectBuilder<StructuredType<?>> from(CqnStructuredTypeRef ref) {
		return new SelectBuilder<>(null, StructuredTypeImpl.structuredType(ref));
	}

	/**
	 * A select from a ref, a subquery or a join, as the query of a view in CSN.
	 */
	public static SelectBuilder<StructuredType<?>> from(CqnSource source) {
		// A ref source goes through from(CqnStructuredTypeRef), so source stays null and ref() is
		// built from the entity. Any other source is stored as it is and paired with the type from
		// StructuredTypeImpl.builder().
		return source.isRef() ? from(source.asRef()) : new SelectBuilder<>(source, StructuredTypeImpl.builder());
	}

	public static <T extends StructuredType<T>> SelectBuilder<T> from(Class<T> type) {
		// The proxy created for the class becomes the entity whose getType() the lambda form of
		// columns later works on.
		return from(StructuredTypeProxy.create(type));
	}

	public static SelectBuilder<StructuredType<?>> copy(CqnSelect select) {
		// Copies with ExpressionVisitor.COPY as the modifier.
		return copy(select, ExpressionVisitor.COPY);
	}

	/**
	 * Copies the select, handing each part to its hook of the modifier.
	 */
	public static SelectBuilder<StructuredType<?>> copy(CqnSelect select, Modifier modifier) {
		ExpressionVisitor visitor = new ExpressionVisitor(modifier);
		CqnSource from = select.from();
		// The source is copied by kind. A ref goes through the modifier, a nested select is copied
		// recursively with the same modifier, and any other source, such as a join, is reused
		// unchanged.
		SelectBuilder<StructuredType<?>> copy = from(from.isRef() ? ExpressionVisitor.copy(from.asRef(), modifier)
				: from.isSelect() ? copy(from.asSelect(), modifier) : from);
		// An empty select list stands for all columns, so the modifier's selectAll() supplies the
		// items that its items hook then receives.
		List<CqnSelectListItem> items = select.items().isEmpty() ? modifier.selectAll() : visitor.items(select.items());
		copy.columns.addAll(modifier.items(items));
		copy.excluding.addAll(modifier.excluding(new LinkedHashSet<>(select.excluding())));
		// where is the filter field inherited from FilterableStatementBuilder. The copy writes
		// straight into it and into the other fields of the new builder, without going through the
		// setters.
		copy.where = modifier.where(ExpressionVisitor.copy(select.where(), modifier));
		copy.search = modifier.search(ExpressionVisitor.copy(select.search(), modifier));
		copy.groupBy.addAll(modifier.groupBy(select.groupBy().stream().map(visitor::value).collect(Collectors.toList())));
		copy.having = modifier.having(ExpressionVisitor.copy(select.having(), modifier));
		copy.orderBy.addAll(modifier.orderBy(visitor.orderBy(select.orderBy())));
		// top and skip each pass their own hook first, and the combined limit then passes the
		// limit hook. For example, top 10 and skip 20 left unchanged give a limit that is split
		// back into top 10 and skip 20.
		CqnLimit limit = modifier.limit(LimitImpl.create(modifier.top(select.top()), modifier.skip(select.skip())));
		copy.top = limit.top();
		copy.skip = limit.skip();
		copy.distinct = modifier.distinct(select.isDistinct());
		copy.inlineCount = modifier.inlineCount(select.hasInlineCount());
		// The lock is taken over unchanged; the modifier has no hook for it.
		copy.lock = select.getLock().orElse(null);
		copy.hints(select.hints());
		return copy;
	}

	@Override
	public SelectBuilder<T> columns(String... paths) {
		columns.clear();
		// Earlier columns are dropped first. Each path is parsed into an element ref and added as
		// a select list item with no alias.
		Arrays.stream(paths).forEach(p -> columns.add(SelectListValueBuilder.refToSlv(ElementRefImpl.parse(p))));
		return this;
	}

	@Override
	public SelectBuilder<T> columns(Selectable... items) {
		return columns(Arrays.asList(items));
	}

	/**
	 * Replaces the current columns instead of appending to them.
	 */
	@Override
	public SelectBuilder<T> columns(Iterable<? extends Selectable> items) {
		columns.clear();
		items.forEach(i -> columns.add(SelectListValueBuilder.refToSlv(i)));
		return this;
	}

	@SafeVarargs
	@Override
	public final SelectBuilder<T> columns(Function<T, ? extends Selectable>... items) {
		// Each function is applied to the type from getType(), so the lambdas pick their columns
		// from the entity's type; the results then replace the columns.
		return columns(Arrays.stream(items).map(f -> f.apply(getType())).collect(Collectors.toList()));
	}

	@Override
	public SelectBuilder<T> search(String term) {
		return search(new SearchPredicate(term));
	}

	@Override
	public SelectBuilder<T> search(CqnPredicate predicate) {
		this.search = predicate;
		return this;
	}

	@Override
	public SelectBuilder<T> groupBy(String... paths) {
		// Each path is parsed into an element ref, and the refs replace any earlier grouping.
		return groupBy(Arrays.stream(paths).map(ElementRefImpl::parse).collect(Collectors.toList()));
	}

	@Override
	public SelectBuilder<T> groupBy(List<? extends CqnValue> values) {
		// Earlier group-by values are dropped, so the last call wins.
		groupBy.clear();
		values.forEach(groupBy::add);
		return this;
	}

	@Override
	public SelectBuilder<T> having(CqnPredicate predicate) {
		this.having = predicate;
		return this;
	}

	/**
	 * Each string is parsed as a dotted path and sorted ascending.
	 */
	@Override
	public SelectBuilder<T> orderBy(String... paths) {
		return orderBy(Arrays.stream(paths)
				.map(p -> CQL.sort(ElementRefImpl.parse(p), CqnSortSpecification.Order.ASC))
				.collect(Collectors.toList()));
	}

	@Override
	public SelectBuilder<T> orderBy(List<CqnSortSpecification> sortSpecs) {
		orderBy.clear();
		orderBy.addAll(sortSpecs);
		return this;
	}

	@Override
	public SelectBuilder<T> orderBy(CqnSortSpecification... sortSpecs) {
		return orderBy(Arrays.asList(sortSpecs));
	}

	@Override
	public SelectBuilder<T> limit(long top) {
		// Setting only top also resets skip to 0, so limit(10) after limit(10, 20) drops the
		// earlier skip of 20.
		return limit(top, 0);
	}

	@Override
	public SelectBuilder<T> limit(long top, long skip) {
		this.top = top;
		this.skip = skip;
		return this;
	}

	@Override
	public SelectBuilder<T> distinct() {
		this.distinct = true;
		return this;
	}

	@Override
	public SelectBuilder<T> inlineCount() {
		this.inlineCount = true;
		return this;
	}

	@Override
	public SelectBuilder<T> excluding(String... names) {
		excluding.addAll(Arrays.asList(names));
		return this;
	}

	/**
	 * Locks the selected rows exclusively.
	 */
	@Override
	public SelectBuilder<T> lock() {
		this.lock = new LockImpl(CqnLock.Mode.EXCLUSIVE);
		return this;
	}

	@Override
	public SelectBuilder<T> lock(int timeout) {
		// Uses the same exclusive mode and hands the timeout to the lock, which writes it out in
		// toJson.
		this.lock = new LockImpl(CqnLock.Mode.EXCLUSIVE, timeout);
		return this;
	}

	@Override
	public CqnSource from() {
		// A stored non-ref source takes precedence; otherwise the source is the ref built from
		// entity.
		return source != null ? source : ref();
	}

	@Override
	public CqnStructuredTypeRef ref() {
		return source != null ? source.asRef() : StructuredTypeRefImpl.typeRef(entity);
	}

	@Override
	public List<CqnSelectListItem> items() {
		// A read-only view of the live list, so later setter calls show through it.
		return Collections.unmodifiableList(columns);
	}

	@Override
	public Set<String> excluding() {
		return Collections.unmodifiableSet(excluding);
	}

	@Override
	public Optional<CqnPredicate> search() {
		return Optional.ofNullable(search);
	}

	@Override
	public List<CqnValue> groupBy() {
		return Collections.unmodifiableList(groupBy);
	}

	@Override
	public Optional<CqnPredicate> having() {
		return Optional.ofNullable(having);
	}

	@Override
	public List<CqnSortSpecification> orderBy() {
		return Collections.unmodifiableList(orderBy);
	}

	@Override
	public long top() {
		return top;
	}

	@Override
	public long skip() {
		return skip;
	}

	@Override
	public boolean isDistinct() {
		return distinct;
	}

	@Override
	public boolean hasInlineCount() {
		return inlineCount;
	}

	@Override
	public Optional<CqnLock> getLock() {
		return Optional.ofNullable(lock);
	}

	@Override
	T getType() {
		// Delegates to the entity, which is the proxy when the builder was made by from(Class).
		return entity.getType();
	}

	/* Json Helpers */

	/**
	 * Writes {"SELECT": {...}} with "from" and each other key only when it is set or non-empty.
	 */
	@Override
	public String toJson() {
		// from is always written; the other keys follow in this fixed order, each only when set.
		Jsonizer cqn = Jsonizer.object("from", from());
		if (distinct) {
			cqn.put("distinct", true);
		}
		if (!columns.isEmpty()) {
			cqn.put("columns", columns);
		}
		if (!excluding.isEmpty()) {
			cqn.put("excluding", excluding);
		}
		tokens(cqn, "where", where);
		tokens(cqn, "search", search);
		if (!groupBy.isEmpty()) {
			cqn.put("groupBy", groupBy);
		}
		tokens(cqn, "having", having);
		if (!orderBy.isEmpty()) {
			cqn.put("orderBy", orderBy);
		}
		// The unset values are top -1 and skip 0. limit(10) writes top 10 with skip 0, limit(-1,
		// 5) writes a limit because skip is 5, and the defaults write no limit.
		if (top >= 0 || skip > 0) {
			cqn.put("limit", LimitImpl.create(top, skip));
		}
		if (inlineCount) {
			cqn.put("count", true);
		}
		if (lock != null) {
			// the mode decides the key, the lock writes its timeout
			cqn.put(lock.mode() == CqnLock.Mode.SHARED ? "forShareLock" : "forUpdate", lock);
		}
		return Jsonizer.object("SELECT", cqn).toJson();
	}

	private static void tokens(Jsonizer cqn, String key, CqnPredicate predicate) {
		// A null predicate writes nothing. Otherwise its tokens fill a new array under the key as
		// plain objects, which Jackson serializes.
		if (predicate != null) {
			ArrayNode tokens = cqn.array(key);
			predicate.tokens().forEach(tokens::addPOJO);
		}
	}

}
