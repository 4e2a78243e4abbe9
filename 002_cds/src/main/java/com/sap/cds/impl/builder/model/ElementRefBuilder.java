/*
 * Mutable builder for element references. It holds a non-empty list of segments plus an optional
 * alias and type, and build() seals the segments into an element reference. copy creates a builder
 * from an existing reference and carries over the alias and type if present. seal accepts either a
 * builder or a finished value and returns a value that is not this builder. The constructor stores
 * the given list itself, and segments() returns that same list.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.RefSegmentBuilder;
import com.sap.cds.ql.ElementRef;
import com.sap.cds.ql.RefBuilder;
import com.sap.cds.ql.cqn.CompatibilityDefaults;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ElementRefBuilder<T> implements RefBuilder<ElementRef<T>>, CompatibilityDefaults.SPI<ElementRef<T>> {

	private final List<RefSegment> segments;
	private String alias;
	private String type;

	private ElementRefBuilder(List<RefSegment> segments) {
		// rootSegment and targetSegment index into the list, so an empty list is rejected with
		// CqnSyntaxException.
		if (segments.isEmpty())
			throw new CqnSyntaxException("Reference segments must not be empty");
		this.segments = segments;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> RefBuilder<ElementRef<T>> copy(CqnElementRef ref) {
		List<RefSegment> segments = (List<RefSegment>) (List) RefSegmentBuilder.copy(ref.segments());
		ElementRefBuilder<T> copy = new ElementRefBuilder<>(segments);
		// Alias and type are set only when present and otherwise stay null.
		ref.alias().ifPresent(copy::as);
		ref.type().ifPresent(copy::type);
		return copy;
	}

	@SuppressWarnings("unchecked")
	public static <T extends CqnValue> T seal(T val) {
		// A builder is replaced by the result of its build(); any other value passes through
		// unchanged.
		if (val instanceof ElementRefBuilder) {
			return (T) ((ElementRefBuilder<?>) val).build();
		} else {
			return val;
		}
	}

	@Override
	public List<RefSegment> segments() {
		return segments;
	}

	@Override
	public RefSegment rootSegment() {
		return segments().get(0);
	}

	@Override
	public RefSegment targetSegment() {
		// For segments a, b, c, rootSegment returns a and targetSegment returns c.
		return segments().get(segments.size() - 1);
	}

	@Override
	public Stream<RefSegment> stream() {
		return segments.stream();
	}

	@Override
	public RefBuilder<ElementRef<T>> as(String alias) {
		this.alias = alias;
		return this;
	}

	@Override
	public RefBuilder<ElementRef<T>> type(String typeName) {
		this.type = typeName;
		return this;
	}

	@Override
	public ElementRef<T> build() {
		List<CqnReference.Segment> sealedSegments = RefSegmentBuilder.seal(segments);
		// A single segment uses the single-segment factory and a longer path uses the list
		// factory; alias and type may be null.
		if (sealedSegments.size() == 1) {
			return ElementRefImpl.elementRef(sealedSegments.get(0), alias, type);
		} else {
			return ElementRefImpl.elementRef(sealedSegments, alias, type);
		}
	}

	@Override
	@Deprecated
	public ElementRef<T> mutableRef() {
		// Copies the segments into a new list, so the mutable reference does not share the
		// builder's list.
		MutableElementRefImpl<T> mutableRef = new MutableElementRefImpl<>(new ArrayList<>(segments));
		mutableRef.as(alias).type(type);
		return mutableRef;
	}
}
