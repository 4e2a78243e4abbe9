/*
 * Fluent builder around a structured-type reference: it navigates along paths, filters the last
 * segment, creates element references, builds expand and inline select lists, and produces ANY,
 * ALL and EXISTS predicates. Lambdas passed to the builder methods receive the shared BUILDER,
 * whose empty, non-relative reference makes element paths inside them stand on their own rather
 * than carry this type's path. as and filter replace the held reference in place, while to returns
 * a new instance.
 */
package com.sap.cds.impl.builder.model;

import com.google.common.annotations.Beta;
import com.google.common.collect.Iterables;
import com.sap.cds.impl.parser.PathParser;
import com.sap.cds.impl.parser.token.RefSegmentImpl;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.ElementRef;
import com.sap.cds.ql.Expand;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Select;
import com.sap.cds.ql.Selectable;
import com.sap.cds.ql.StructuredType;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.cqn.CqnExistsSubquery;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class StructuredTypeImpl implements StructuredType<StructuredTypeImpl> {

	private StructuredTypeRef ref;
	/**
	 * When true, get prefixes element paths with this reference's segments; when false, paths are
	 * parsed on their own.
	 */
	private final boolean relative;
	/**
	 * Returned by every getType call, so lambdas never see the instance they are called on.
	 */
	private static final StructuredTypeImpl BUILDER = new StructuredTypeImpl(StructuredTypeRefImpl.typeRef(Collections.emptyList()), false);

	private StructuredTypeImpl(StructuredTypeRef ref, boolean relative) {
		this.ref = ref;
		this.relative = relative;
	}

	/**
	 * Returns the shared, non-relative builder instance with an empty reference.
	 *
	 * @return the builder instance
	 */
	public static StructuredTypeImpl builder() {
		return BUILDER;
	}

	public static StructuredTypeImpl structuredType(String entityName) {
		return new StructuredTypeImpl(StructuredTypeRefImpl.typeRef(entityName), false);
	}

	public static StructuredTypeImpl structuredType(CqnStructuredTypeRef ref) {
		String alias = ref.alias().orElse(null);
		StructuredTypeRef struct = StructuredTypeRefImpl.typeRef(ref.segments(), alias);
		return new StructuredTypeImpl(struct, true);
	}

	public static StructuredTypeImpl structuredType(StructuredTypeRef ref) {
		return new StructuredTypeImpl(ref, true);
	}

	@Override
	public StructuredType<StructuredTypeImpl> as(String alias) {
		this.ref = ref.as(alias);
		return this;
	}

	@Override
	public final <E> ElementRef<E> get(String path) {
		// Example: with reference segments Books, author and a path parsing to the single segment
		// name, the result is an element reference with segments Books, author, name.
		if (relative) {
			List<CqnReference.Segment> pathSegments = PathParser.segments(path);
			List<CqnReference.Segment> segments = new ArrayList<>(ref.size() + pathSegments.size());
			segments.addAll(ref.segments());
			segments.addAll(pathSegments);
			return ElementRefImpl.elementRef(segments);
		}
		return ElementRefImpl.parse(path);
	}

	@Override
	public final <E> ElementRef<E> get(String path, Class<E> type) {
		return this.<E>get(path);
	}

	@Override
	public <T extends StructuredType<T>> T to(String path, Class<T> type) {
		return StructuredTypeProxy.create(to(path), type);
	}

	@Override
	public StructuredTypeImpl to(String path) {
		return to(PathParser.segments(path));
	}

	private StructuredTypeImpl to(Iterable<? extends CqnReference.Segment> path) {
		// Copies the segments so this instance's reference is not changed; the new instance is
		// relative, so its get calls are prefixed.
		List<CqnReference.Segment> segments = new ArrayList<>(ref.segments());
		Iterables.addAll(segments, path);
		return new StructuredTypeImpl(StructuredTypeRefImpl.typeRef(segments), true);
	}

	@Override
	public final StructuredTypeImpl filter(CqnPredicate pred) {
		// Needs at least one segment, since on an empty reference subList(0, -1) throws. Every
		// segment but the last is kept and the last is rebuilt with the same id and the new
		// predicate, which replaces any filter it already had.
		List<CqnReference.Segment> segments = new ArrayList<>(ref.size());
		segments.addAll(ref.segments().subList(0, ref.size() - 1));
		segments.add(RefSegmentImpl.refSegment(ref.targetSegment().id(), pred));
		ref = StructuredTypeRefImpl.typeRef(segments);
		return this;
	}

	@Override
	public final StructuredTypeImpl filter(Function<StructuredTypeImpl, CqnPredicate> p) {
		// The predicate lambda receives BUILDER, so element references it builds are not prefixed
		// with this reference's path.
		return filter(p.apply(getType()));
	}

	@Override
	public StructuredTypeImpl filterByParams(Collection<String> parameters) {
		return filter(ExpressionImpl.byParams(parameters));
	}

	@Override
	public StructuredTypeImpl matching(Map<String, ?> values) {
		return filter(ExpressionImpl.matching(values));
	}

	@Beta
	public final Expand<StructuredTypeImpl> lazy() {
		return ExpandBuilder.expand(this, true).all();
	}

	@Override
	public final Expand<StructuredTypeImpl> expand() {
		return ExpandBuilder.expand(this).all();
	}

	@Override
	public final Expand<StructuredTypeImpl> expand(List<Function<StructuredTypeImpl, ? extends Selectable>> items) {
		List<Selectable> slis = items
				.stream()
				.map(f -> f.apply(getType()))
				.collect(Collectors.toList());
		return expand(slis);
	}

	@Override
	public final Expand<StructuredTypeImpl> expand(String... paths) {
		// Each path is parsed on its own by slis, without this type's prefix.
		return expand(slis(paths));
	}

	@Override
	public Expand<StructuredTypeImpl> expand(Selectable... items) {
		return expand(Arrays.asList(items));
	}

	@Override
	public Expand<StructuredTypeImpl> expand(Iterable<? extends Selectable> items) {
		return ExpandBuilder.expand(this).items(items);
	}

	@Override
	public final SelectList inline() {
		// Inline builders take the reference rather than this instance, unlike the expand
		// builders.
		return InlineBuilder.inline(ref).all();
	}

	@Override
	public final SelectList inline(List<Function<StructuredTypeImpl, ? extends Selectable>> items) {
		List<Selectable> slis = items
				.stream()
				.map(f -> f.apply(getType()))
				.collect(Collectors.toList());
		return inline(slis);
	}

	@Override
	public final SelectList inline(String... paths) {
		return inline(slis(paths));
	}

	private static List<Selectable> slis(String... paths) {
		List<Selectable> slis = new ArrayList<>(paths.length);
		for (String path : paths) {
			slis.add(ElementRefImpl.parse(path));
		}
		return slis;
	}

	@Override
	public SelectList inline(Selectable... items) {
		return inline(Arrays.asList(items));
	}

	@Override
	public SelectList inline(Iterable<? extends Selectable> items) {
		return InlineBuilder.inline(ref).items(items);
	}

	@Override
	public final StructuredTypeImpl getType() {
		return BUILDER;
	}

	@Override
	public final CqnSelectListItem _all() {
		return CQL.star();
	}

	@Override
	public void accept(CqnVisitor visitor) {
		ref.accept(visitor);
	}

	@Override
	public String toJson() {
		return ref.toJson();
	}

	@Override
	public String toString() {
		return toJson();
	}

	@Override
	public boolean isRef() {
		return true;
	}

	@Override
	public StructuredTypeRef asRef() {
		return ref;
	}

	@Override
	public Predicate exists(Function<StructuredTypeImpl, Select<?>> query) {
		// The subquery lambda gets a relative type rooted at the CqnExistsSubquery.OUTER segment,
		// so its get calls produce references prefixed with that segment.
		StructuredTypeImpl outer = getType().to(CqnExistsSubquery.OUTER);
		Select<?> subQuery = query.apply(outer);
		return new ExistsSubquery(subQuery);
	}

	@Override
	public Predicate anyMatch(Function<StructuredTypeImpl, CqnPredicate> p) {
		return anyMatch(p.apply(getType()));
	}

	@Override
	public Predicate anyMatch(CqnPredicate p) {
		return MatchPredicate.any(asRef(), p);
	}

	@Override
	public Predicate exists() {
		// A null predicate makes MatchPredicate serialize as a plain EXISTS over this reference
		// without an added filter.
		return anyMatch((CqnPredicate)null);
	}

	@Override
	public Predicate allMatch(Function<StructuredTypeImpl, CqnPredicate> p) {
		return allMatch(p.apply(getType()));
	}

	@Override
	public Predicate allMatch(CqnPredicate p) {
		// Serializes as NOT EXISTS over this reference filtered by not(p).
		return MatchPredicate.all(asRef(), p);
	}
}
