/*
 * Builds immutable references to query elements from one or more path segments and serializes them
 * as CQN JSON. The static factories turn a dotted path, an id array or a segment list into
 * segments and pass them to the list-based factory. That factory uses SingleSeg when there is
 * exactly one segment and MultiSeg otherwise. Both variants keep the alias and cast type in the
 * base fields. as and type leave the receiver unchanged and return a new instance that carries
 * over the other settings.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.impl.parser.token.RefSegmentImpl;
import com.sap.cds.ql.ElementRef;
import com.sap.cds.ql.RefSegment;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class ElementRefImpl<T> extends AbstractValue<T> implements ElementRef<T> {
	/**
	 * Shared single-segment reference whose only segment id is "$key". key() returns this same
	 * instance on every call, cast to whatever value type the caller asks for.
	 */
	private static final CqnElementRef KEY_REF = elementRef("$key");

	protected final String alias;
	protected final String type;

	@SuppressWarnings("unchecked")
	public static <T> Value<T> key() {
		return (Value<T>) KEY_REF;
	}

	/**
	 * The regex escape makes the split happen only at literal dots, since an unescaped dot matches
	 * any character. For example, "author.name" yields the segments author and name, and a path
	 * without dots becomes a SingleSeg.
	 */
	public static <T> ElementRef<T> parse(String path) {
		return elementRef(path.split("\\."));
	}

	@Deprecated
	public static <T> ElementRef<T> element(String... ids) {
		return elementRef(ids);
	}

	/**
	 * Creates one segment per id, keeping the order, and sets no alias or type. One id gives a
	 * SingleSeg, any other count gives a MultiSeg.
	 */
	public static <T> ElementRef<T> elementRef(String... ids) {
		List<CqnReference.Segment> segments = new ArrayList<>(ids.length);
		for (String id : ids) {
			segments.add(RefSegmentImpl.refSegment(id));
		}
		return elementRef(segments, null, null);
	}

	/**
	 * The segment is cast to RefSegment, so the caller must pass a RefSegment instance or the cast
	 * throws ClassCastException.
	 */
	public static final <T> ElementRef<T> elementRef(CqnReference.Segment segment, String alias, String cdsType) {
		return new SingleSeg<>((RefSegment) segment, alias, cdsType);
	}

	@Deprecated
	public static <T> ElementRef<T> element(List<? extends CqnReference.Segment> segments) {
		return elementRef(segments);
	}

	public static <T, S extends CqnReference.Segment> ElementRef<T> elementRef(List<S> segments) {
		return elementRef(segments, null, null);
	}

	/**
	 * A list of size one yields a SingleSeg holding its only element, and every other size yields
	 * a MultiSeg over the list. In both cases the elements are expected to be RefSegment
	 * instances.
	 */
	public static final <T, S extends CqnReference.Segment> ElementRef<T> elementRef(List<S> segments, String alias, String cdsType) {
		if (segments.size() == 1) {
			return new SingleSeg<>((RefSegment) segments.get(0), alias, cdsType);
		} else {
			return new MultiSeg<>((List<RefSegment>) segments, alias, cdsType);
		}
	}

	/**
	 * The constructor is private, so only the two nested variants can extend this class.
	 */
	private ElementRefImpl(String alias, String type) {
		this.alias = alias;
		this.type = type;
	}

	@Override
	public Value<?> type(String cdsType) {
		return super.type(cdsType);
	}

	@Override
	public Optional<String> alias() {
		return Optional.ofNullable(alias);
	}

	@Override
	public Optional<String> type() {
		// The factories pass null when no alias or type is given, and both getters report null as
		// empty.
		return Optional.ofNullable(type);
	}

	@Override
	public String toJson() {
		// Writes segments() as the ref array. An "as" entry is added only when an alias is set,
		// and a nested cast object with a type entry is added only when a type is set.
		Jsonizer cqn = Jsonizer.object("ref", segments());
		if (alias != null) {
			cqn.put("as", alias);
		}
		if (type != null) {
			cqn.object("cast").put("type", type);
		}
		return cqn.toJson();
	}

	@Override
	protected Jsonizer json() {
		throw new UnsupportedOperationException();
	}

	@Override
	public abstract ElementRef<T> as(String alias);

	/**
	 * Variant for a one-segment path: the root and target are the same segment, and the path is
	 * that segment's id.
	 */
	private static final class SingleSeg<T> extends ElementRefImpl<T> {
		private final RefSegment segment;
		private final String displayName;

		private SingleSeg(RefSegment segment, String alias, String cdsType) {
			super(alias, cdsType);
			this.segment = segment;
			// The display name is computed once from final fields. It is the alias when one is
			// set, otherwise the segment id.
			this.displayName = alias == null ? segment.id() : alias;
		}

		@Override
		public int size() {
			return 1;
		}

		@Override
		public RefSegment rootSegment() {
			return segment;
		}

		@Override
		public RefSegment targetSegment() {
			return segment;
		}

		@Override
		public List<RefSegment> segments() {
			return Collections.singletonList(segment);
		}

		@Override
		public Stream<RefSegment> stream() {
			return Stream.of(segment);
		}

		@Override
		public String displayName() {
			return displayName;
		}

		@Override
		public String path() {
			return segment.id();
		}

		@Override
		public ElementRef<T> as(String alias) {
			// Replaces the alias while keeping the current cast type.
			return new SingleSeg<>(segment, alias, type);
		}

		@Override
		public ElementRef<T> type(String cdsType) {
			return new SingleSeg<>(segment, alias, cdsType);
		}
	}

	/**
	 * Variant for paths with any segment count other than one. It holds a read-only view of the
	 * segments and a dotted path computed once at construction.
	 */
	private static final class MultiSeg<T> extends ElementRefImpl<T> {
		private final List<RefSegment> segments;
		private final String path;
		private final String displayName;

		private MultiSeg(List<RefSegment> segments, String alias, String cdsType) {
			super(alias, cdsType);
			// The unmodifiable wrapper stops callers of segments() from changing the list through
			// this object.
			this.segments = Collections.unmodifiableList(segments);
			// Joins the segment ids with dots, so segments author and name give the path
			// author.name.
			path = segments.stream().map(CqnReference.Segment::id).collect(Collectors.joining("."));
			// Without an alias, the display name falls back to the inherited lastSegment().
			this.displayName = (alias == null) ? lastSegment() : alias;
		}

		@Override
		public List<RefSegment> segments() {
			return segments;
		}

		@Override
		public RefSegment rootSegment() {
			// The root is the first list element and the target is the last one, at index size() -
			// 1.
			return segments.get(0);
		}

		@Override
		public RefSegment targetSegment() {
			return segments.get(size() - 1);
		}

		@Override
		public String path() {
			return path;
		}

		@Override
		public String displayName() {
			return displayName;
		}

		@Override
		public ElementRef<T> as(String alias) {
			// Reuses the segment list and current type. The new constructor recomputes the path
			// and display name for the new alias.
			return new MultiSeg<>(segments, alias, type);
		}

		@Override
		public ElementRef<?> type(String cdsType) {
			return new MultiSeg<>(segments, alias, cdsType);
		}
	}
}
