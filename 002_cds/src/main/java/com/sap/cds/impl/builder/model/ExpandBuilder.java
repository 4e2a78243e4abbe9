/*
 * Builds an expand item of a select list for a structured type and renders it as CQN JSON. It
 * collects selected items, a sort order and an optional top/skip limit. The static expand
 * factories wrap the type in a structured type reference and hand it to SelectList with type
 * EXPAND. Setters change this builder and return it for chaining, so one instance builds up state
 * over several calls. The function-based orderBy overloads apply each function to the type taken
 * from typeRef, then replace the sort list through orderBy(List).
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.builder.LimitImpl;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Expand;
import com.sap.cds.ql.Selectable;
import com.sap.cds.ql.StructuredType;
import com.sap.cds.ql.cqn.CqnLimit;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ExpandBuilder<T extends StructuredType<T>> extends SelectList implements Expand<T> {

	/**
	 * Holds the current sort specifications. Every orderBy overload replaces them rather than
	 * appending.
	 */
	private final List<CqnSortSpecification> orderBy = new ArrayList<>();
	private final T typeRef;
	private boolean lazy;
	/**
	 * The defaults are top -1 and skip 0. hasLimit(), used by limit() and toJson, decides from
	 * these whether a limit is reported.
	 */
	private long top = -1;
	private long skip = 0;

	private ExpandBuilder(T typeRef, boolean lazy) {
		// The reference passed to SelectList is derived from typeRef. typeRef itself is kept so
		// that sort functions can be applied to its type.
		super(StructuredTypeRefImpl.typeRef(typeRef), SelectList.Type.EXPAND);
		this.typeRef = typeRef;
		this.lazy = lazy;
	}

	/**
	 * Wraps a plain type reference in a structured type and always creates a non-lazy expand.
	 */
	public static ExpandBuilder<StructuredTypeImpl> expand(CqnStructuredTypeRef ref) {
		return new ExpandBuilder<>(StructuredTypeImpl.structuredType(ref), false);
	}

	public static <T extends StructuredType<T>> ExpandBuilder<T> expand(T entity) {
		return expand(entity, false);
	}

	public static <T extends StructuredType<T>> ExpandBuilder<T> expand(T entity, boolean lazy) {
		return new ExpandBuilder<>(entity, lazy);
	}

	@Override
	public ExpandBuilder<T> all() {
		super.all();
		return this;
	}

	@Override
	public ExpandBuilder<T> items(Selectable item) {
		super.items(item);
		return this;
	}

	@Override
	public ExpandBuilder<T> items(Iterable<? extends Selectable> items) {
		super.items(items);
		return this;
	}

	@Override
	public Expand<T> limit(long top, long skip) {
		this.top = top;
		this.skip = skip;
		return this;
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public Optional<CqnLimit> limit() {
		// Builds a limit object from the current top and skip only when hasLimit() reports one.
		if (hasLimit()) {
			return Optional.of(LimitImpl.create(top, skip));
		} else {
			return Optional.empty();
		}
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
	public Expand<T> orderBy(List<CqnSortSpecification> sortSpec) {
		// Clears the list first so that the new list replaces any earlier ordering.
		orderBy.clear();
		orderBy.addAll(sortSpec);
		return this;
	}

	@Override
	public Expand<T> orderBy(String... refs) {
		orderBy.clear();
		for (String ref : refs) {
			// Each string is parsed as a dotted path and sorted ascending. For example,
			// orderBy("a.b", "c") gives a.b ASC followed by c ASC.
			orderBy.add(CQL.sort(ElementRefImpl.<Object>parse(ref), CqnSortSpecification.Order.ASC));
		}
		return this;
	}

	@Override
	public List<CqnSortSpecification> orderBy() {
		// Returns a read-only view of the live list, so later orderBy calls show through it.
		return Collections.unmodifiableList(orderBy);
	}

	@Override
	public String displayName() {
		// Uses the alias when one is set, otherwise the reference's lastSegment().
		return alias().orElse(ref().lastSegment());
	}

	@Override
	public ExpandBuilder<T> as(String alias) {
		// Reassigns the inherited ref with the aliased reference, so the alias is stored on the
		// reference and alias() reads it back from there.
		ref = ref().as(alias);
		return this;
	}

	@Override
	public Optional<String> alias() {
		return ref().alias();
	}

	@Override
	public CqnToken token() {
		// The builder serves as its own token.
		return this;
	}

	public boolean lazy() {
		return lazy;
	}

	public void lazy(boolean lazy) {
		this.lazy = lazy;
	}

	@Override
	public String toJson() {
		// Writes the reference, then the items under the key given by type(). The limit and
		// orderBy entries are added only when present.
		Jsonizer cqn = Jsonizer.object(ref());
		cqn.put(type().toString(), items());
		if (hasLimit()) {
			cqn.put("limit", LimitImpl.create(top, skip));
		}
		if (!orderBy.isEmpty()) {
			cqn.put("orderBy", orderBy);
		}
		return cqn.toJson();
	}

	@Override
	public Expand<T> orderBy(Function<T, CqnSortSpecification> sort) {
		return orderBy(list(sort));
	}

	@Override
	public Expand<T> orderBy(Function<T, CqnSortSpecification> sort1, Function<T, CqnSortSpecification> sort2) {
		return orderBy(list(sort1, sort2));
	}

	@Override
	public Expand<T> orderBy(Function<T, CqnSortSpecification> sort1, Function<T, CqnSortSpecification> sort2,
			Function<T, CqnSortSpecification> sort3) {
		return orderBy(list(sort1, sort2, sort3));
	}

	@Override
	public Expand<T> orderBy(Function<T, CqnSortSpecification> sort1, Function<T, CqnSortSpecification> sort2,
			Function<T, CqnSortSpecification> sort3, Function<T, CqnSortSpecification> sort4) {
		return orderBy(list(sort1, sort2, sort3, sort4));
	}

	@Override
	public Expand<T> orderBy(Function<T, CqnSortSpecification> sort1, Function<T, CqnSortSpecification> sort2,
			Function<T, CqnSortSpecification> sort3, Function<T, CqnSortSpecification> sort4,
			Function<T, CqnSortSpecification> sort5) {
		return orderBy(list(sort1, sort2, sort3, sort4, sort5));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Expand<T> orderBy(Function<T, CqnSortSpecification>... sortSpec) {
		return orderBy(list(sortSpec));
	}

	@SafeVarargs
	private final <R> List<R> list(Function<T, R>... functions) {
		// Applies every function to typeRef.getType() and collects the results in argument order.
		return Arrays.stream(functions).map(f -> f.apply(typeRef.getType())).collect(Collectors.toList());
	}
}
