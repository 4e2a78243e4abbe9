package com.sap.cds.ql.cqn;

import com.sap.cds.ql.CQL;
import com.sap.cds.ql.ElementRef;
import com.sap.cds.ql.Expand;
import com.sap.cds.ql.Limit;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Default implementations bridging {@link Modifier} to the deprecated method signatures.
 * 
 * @deprecated Used internally only. Never implement this by yourself!
 */
@Deprecated
public interface CompatibilityDefaults {

	/**
	 * Default implementation that returns the untouched ref.
	 *
	 * @param ref
	 *          the ref
	 * @return the value
	 * @deprecated
	 */
	@Deprecated
	default Value<?> ref(ElementRef<?> ref) {
		return ref;
	}

	/**
	 * Default implementation that returns the untouched ref.
	 *
	 * @param ref
	 *          the ref
	 * @return the ref
	 * @deprecated
	 */
	@Deprecated
	default CqnStructuredTypeRef ref(StructuredTypeRef ref) {
		return ref;
	}

	/**
	 * Default implementation that delegates to {@link CQL}
	 *
	 * @param value
	 *          the value
	 * @param list
	 *          the list
	 * @return the predicate
	 * @deprecated
	 */
	@Deprecated
	default Predicate in(Value<?> value, Collection<Value<?>> list) {
		return CQL.in(value, list);
	}

	/**
	 * Default implementation that delegates to {@link CQL}
	 *
	 * @param ref
	 *          the ref
	 * @param pred
	 *          the pred
	 * @param quantifier
	 *          the quantifier
	 * @return the predicate
	 * @deprecated
	 */
	@Deprecated
	default Predicate match(StructuredTypeRef ref, Predicate pred, CqnMatchPredicate.Quantifier quantifier) {
		return CQL.match(ref, pred, quantifier);
	}

	/**
	 * Default implementation that delegates to {@link #selectListValue(Value, String)}
	 *
	 * @param value
	 *          the value
	 * @param as
	 *          the as
	 * @return the cqn select list item
	 * @deprecated
	 */
	@Deprecated
	default CqnSelectListItem selectListItem(Value<?> value, String as) {
		return selectListValue(value, as);
	}

	/**
	 * Creates a select list item from the given value and alias.
	 * 
	 * @param item
	 *          the {@link Value} object
	 * @param as
	 *          the alias
	 */
	CqnSelectListItem selectListValue(Value<?> item, String as);

	/**
	 * Default implementation that delegates to {@link CQL}
	 *
	 * @param ref
	 *          the ref
	 * @param items
	 *          the items
	 * @return the cqn select list item
	 * @deprecated
	 */
	@Deprecated
	default CqnSelectListItem inline(StructuredTypeRef ref, List<CqnSelectListItem> items) {
		// The new item is built from the ref's segments only, so any alias on the ref is not
		// carried over.
		return CQL.to(ref.segments()).inline(items);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	default CqnSelectListItem expand(StructuredTypeRef ref, List<CqnSelectListItem> items, List<CqnSortSpecification> orderBy,
			CqnLimit limit) {
		// Unlike inline, the alias is copied; an absent alias becomes null, which as() receives
		// directly.
		Expand<?> expand = CQL.to(ref.segments()).as(ref.alias().orElse(null)).expand(items).orderBy(orderBy);
		// A null limit leaves the expand without top or skip.
		if (limit != null) {
			expand.limit(limit.top(), limit.skip());
		}
		return expand;
	}

	/**
	 * Default implementation that delegates to {@link #expand(StructuredTypeRef, List, List, CqnLimit)} with arguments from intermediate expand.
	 *
	 * @param expand
	 *          the expand
	 * @return the cqn select list item
	 * @deprecated
	 */
	@Deprecated
	default CqnSelectListItem expand(Expand<?> expand) {
		// The items and orderBy lists are copied into new ArrayLists, so an override of the
		// deprecated method can change them without touching the source expand.
		return expand(_mutableCopy(expand.ref()), new ArrayList<>(expand.items()), new ArrayList<>(expand.orderBy()),
				expand.limit().orElse(null));
	}

	/**
	 * Default implementation that returns the passed limit.
	 *
	 * @param limit
	 *          the limit
	 * @return the limit
	 * @deprecated
	 */
	@Deprecated
	default CqnLimit limit(Limit limit) {
		return limit;
	}

	/**
	 * This default implementation bridges to the deprecated immutable {@link #ref(ElementRef)}.
	 */
	default CqnValue ref(CqnElementRef ref) {
		// The CQL.copy result is cast to SPI to reach a mutable ElementRef; this cast fails with
		// ClassCastException if the copy does not implement SPI.
		return ref(((CompatibilityDefaults.SPI<ElementRef<?>>) CQL.copy(ref)).mutableRef());
	}

	/**
	 * This default implementation bridges to the deprecated immutable {@link #ref(StructuredTypeRef)}.
	 */
	default CqnStructuredTypeRef ref(CqnStructuredTypeRef ref) {
		return ref(_mutableCopy(ref));
	}

	/**
	 * This default implementation bridges to the potentially deprecated {@link #in(Value, Collection)}. Don't forget to override this method if you overrode
	 * {@link #in(Value, Collection)}.
	 */
	default Predicate in(Value<?> v, CqnValue vs) {
		// List values are unpacked so an overridden in(Value, Collection) still sees the elements;
		// any other value set goes straight to CQL.in.
		if (vs.isList()) {
			// Each element is cast to Value, which throws if a list element is a CqnValue that is
			// not a Value.
			return in(v, vs.asList().values().<Value<?>>map(Value.class::cast).collect(Collectors.toList()));
		}
		return CQL.in(v, vs);
	}

	/**
	 * This default implementation bridges to the deprecated immutable {@link #match(StructuredTypeRef, Predicate, CqnMatchPredicate.Quantifier)}.
	 */
	default CqnPredicate match(CqnMatchPredicate match) {
		StructuredTypeRef ref = _mutableCopy(match.ref());
		// An absent predicate is passed on as null.
		Predicate pred = match.predicate().map(CQL::copy).orElse(null);
		return match(ref, pred, match.quantifier());
	}

	/**
	 * This default implementation bridges to the deprecated {@link #inline(StructuredTypeRef, List)}.
	 */
	default CqnSelectListItem inline(CqnInline inline) {
		StructuredTypeRef ref = _mutableCopy(inline.ref());
		return inline(ref, new ArrayList<>(inline.items()));
	}

	/**
	 * This default implementation bridges to the (potentially deprecated) {@link #expand(Expand)}. Don't forget to override this method if you overrode
	 * {@link #expand(Expand)}.
	 */
	default CqnSelectListItem expand(CqnExpand expand) {
		// The CqnExpand is copied first so the deprecated expand(Expand) works on a copy rather
		// than the input.
		return expand(CQL.copy(expand));
	}

	@Deprecated
	static StructuredTypeRef _mutableCopy(CqnStructuredTypeRef ref) {
		// Same SPI cast as in ref(CqnElementRef): the copy must implement SPI, or this throws
		// ClassCastException.
		return ((CompatibilityDefaults.SPI<StructuredTypeRef>) CQL.copy(ref)).mutableRef();
	}

	/**
	 * Provides access to a mutable ref.
	 *
	 * @param <T>
	 *          the generic type
	 * @deprecated
	 */
	@Deprecated
	interface SPI<T> {
		/**
		 * Mutable ref.
		 *
		 * @return the t
		 * @deprecated
		 */
		@Deprecated
		T mutableRef();
	}

}
