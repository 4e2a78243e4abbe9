/*
 * Base for select-list items that either inline or expand a structured reference into a list of
 * selected items. create picks the inline or expand builder by type, and the item methods fill a
 * mutable list that callers only see read-only.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Selectable;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.cqn.CqnSelectList;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.impl.SelectListValueBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class SelectList implements CqnSelectList {

	protected StructuredTypeRef ref;
	private final List<CqnSelectListItem> items = new ArrayList<>();

	public enum Type {
		INLINE, EXPAND;

		@Override
		public String toString() {
			// Locale.US keeps the lower-casing independent of the default locale, so INLINE always
			// prints as inline.
			return name().toLowerCase(Locale.US);
		}
	}

	SelectList(StructuredTypeRef ref, Type type) {
		// An expand over a reference without segments becomes an expand of *.
		this.ref = (type == Type.EXPAND && ref.segments().isEmpty())
			// expand: expand all
			? StructuredTypeRefImpl.typeRef("*")
			: ref;
		this.type = type;
	}

	public static SelectList create(StructuredTypeRef ref, Type type) {
		if (type == Type.INLINE) {
			return InlineBuilder.inline(ref);
		} else {
			return ExpandBuilder.expand(ref);
		}
	}

	private final Type type;

	public Type type() {
		return type;
	}

	@Override
	public StructuredTypeRef ref() {
		return ref;
	}

	@Override
	public List<CqnSelectListItem> items() {
		return Collections.unmodifiableList(items);
	}

	public SelectList all() {
		this.items.clear();
		this.items.add(CQL.star());
		return this;
	}

	public SelectList items(Selectable item) {
		// Appends one item converted by refToSlv; the Iterable overload and all() instead replace
		// the whole list.
		this.items.add(SelectListValueBuilder.refToSlv(item));
		return this;
	}

	public SelectList items(Iterable<? extends Selectable> items) {
		this.items.clear();
		items.forEach(this::items);
		return this;
	}

	@Override
	public boolean isInline() {
		return type == Type.INLINE;
	}

	@Override
	public boolean isExpand() {
		return type == Type.EXPAND;
	}

	@Override
	public String toString() {
		return toJson();
	}
}
