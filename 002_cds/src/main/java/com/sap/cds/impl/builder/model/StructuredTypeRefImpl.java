/*
 * Provides the immutable StructuredTypeRef forms: SingleSeg for one segment without an alias, and
 * MultiSeg for everything else. The typeRef factories choose between the two forms, and
 * typeRef(CqnSource) converts references, structured types and proxies into a reference. Both
 * forms implement as by returning a new instance whenever the alias changes.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.CdsException;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.impl.parser.token.RefSegmentImpl;
import com.sap.cds.ql.RefSegment;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StructuredTypeRefImpl {

	public static StructuredTypeRef typeRef(String... ids) {
		// The ids overload always produces MultiSeg, even for a single id.
		List<RefSegment> segments = new ArrayList<>(ids.length);
		for (final String id : ids) {
			segments.add(RefSegmentImpl.refSegment(id));
		}
		return new MultiSeg(segments, null);
	}
	
	public static StructuredTypeRef typeRef(CqnReference.Segment segment) {
		return new SingleSeg((RefSegment) segment);
	}
	
	public static <S extends CqnReference.Segment> StructuredTypeRef typeRef(List<S> segs) {
		return typeRef(segs, null);
	}
	
	@SuppressWarnings("unchecked")
	public static <S extends CqnReference.Segment> StructuredTypeRef typeRef(List<S> segs, String alias) {
		// One segment with no alias gives SingleSeg; two segments, or one segment with the alias
		// "b", give MultiSeg.
		if (segs.size() == 1 && alias == null) {
			return new SingleSeg((RefSegment) segs.get(0));
		}
		return new MultiSeg((List<RefSegment>) segs, alias);
	}
	
	public static StructuredTypeRef typeRef(CqnSource source) {
		// A proxy is unwrapped to its entity, and the recursive call then converts that entity
		// through the checks above.
		if (source instanceof StructuredTypeRef) {
			return (StructuredTypeRef) source;
		} if (source instanceof StructuredTypeImpl) {
			return ((StructuredTypeImpl) source).asRef();
		} else if (source instanceof Proxy) {
			return typeRef(StructuredTypeProxy.entity((Proxy) source));
		}
		throw new CdsException("Cannot convert " + source + " to StructuredTypeRef");
	}
	
	
	private static class SingleSeg implements StructuredTypeRef {
		
		/**
		 * SingleSeg has no alias field, so alias() is always empty and toJson never writes "as".
		 */
		private final RefSegment segment;

		private SingleSeg(RefSegment segment) {
			this.segment = segment;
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
		public RefSegment rootSegment() {
			return segment;
		}

		@Override
		public RefSegment targetSegment() {
			return segment;
		}
		
		@Override
		public String path() {
			return segment.id();
		}
		
		@Override
		public String toJson() {
			Jsonizer cqn = Jsonizer.object("ref", segments());
			return cqn.toJson();
		}
		
		@Override
		public String toString() {
			return toJson();
		}

		@Override
		public Optional<String> alias() {
			return Optional.empty();
		}

		@Override
		public StructuredTypeRef as(String alias) {
			// Setting an alias promotes the reference to MultiSeg because SingleSeg cannot hold
			// one; a null alias keeps this instance.
			if (alias != null) {
				return new MultiSeg(Collections.singletonList(segment), alias);
			}
			return this;
		}
	}
	
	private static class MultiSeg implements StructuredTypeRef {
		
		private final List<RefSegment> segments;
		private final String path;
		private final String alias;
		
		private MultiSeg(List<RefSegment> segments, String alias) {
			// The unmodifiable wrapper is a view of the caller's list, not a copy.
			this.segments = Collections.unmodifiableList(segments);
			this.alias = alias;
			// The path is computed once, at construction; segments "Books" and "author" give
			// "Books.author".
			this.path = segments.stream().map(CqnReference.Segment::id).collect(Collectors.joining("."));
		}

		@Override
		public List<RefSegment> segments() {
			return segments;
		}
		
		@Override
		public RefSegment rootSegment() {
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
		public String toJson() {
			Jsonizer cqn = Jsonizer.object("ref", segments);
			// The "as" key is written only when an alias is set.
			if (alias != null) cqn.put("as", alias);
			return cqn.toJson();
			
		}
		
		@Override
		public String toString() {
			return toJson();
		}

		@Override
		public Optional<String> alias() {
			return Optional.ofNullable(alias);
		}

		@Override
		public StructuredTypeRef as(String alias) {
			// An unchanged alias returns this; any other value, including null, creates a new
			// MultiSeg over the same segments.
			if (!Objects.equals(this.alias, alias)) {
				return new MultiSeg(segments, alias);
			}
			return this;
		}
		
	}
}
