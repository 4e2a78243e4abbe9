/*
 * Builds structured type references step by step, keeping a modifiable list of RefSegment and an
 * optional alias. Factories copy an existing reference, unseal given segments or create segments
 * from ids. build seals the segments and hands them to StructuredTypeRefImpl, which returns an
 * immutable reference.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.RefSegmentBuilder;
import com.sap.cds.ql.RefBuilder;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.cqn.CompatibilityDefaults;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class StructuredTypeRefBuilder
		implements RefBuilder<StructuredTypeRef>, CompatibilityDefaults.SPI<StructuredTypeRef> {
	
	private final List<RefSegment> segments;
	private String alias;
	
	private StructuredTypeRefBuilder(List<RefSegment> segments, String alias) {
		this.segments = segments;
		this.alias = alias;
	}
	
	public static RefBuilder<StructuredTypeRef> copy(CqnStructuredTypeRef ref) {		
		@SuppressWarnings("unchecked")
		List<RefSegment> segmentList = (List<RefSegment>) (List<?>) RefSegmentBuilder.copy(ref.segments());
		return new StructuredTypeRefBuilder(segmentList, ref.alias().orElse(null));
	}
	
	public static RefBuilder<StructuredTypeRef> typeRef(List<? extends CqnReference.Segment> segments) {
		@SuppressWarnings("unchecked")
		List<RefSegment> segmentList = (List<RefSegment>) (List<?>) RefSegmentBuilder.unseal(segments);
		return new StructuredTypeRefBuilder(segmentList, null);
	}

	public static RefBuilder<StructuredTypeRef> typeRef(String... ids) {
		List<RefSegment> segments = new ArrayList<>(ids.length);
		for (final String id : ids) {
			segments.add(RefSegmentBuilder.refSegment(id));
		}
		return new StructuredTypeRefBuilder(segments, null);
	}
	
	public static CqnStructuredTypeRef seal(CqnStructuredTypeRef ref) {
		// Only builders are built into immutable references; any other reference is returned
		// unchanged.
		if (ref instanceof StructuredTypeRefBuilder) {
			return ((StructuredTypeRefBuilder) ref).build();
		}
		return ref;
	}
	
	@Override
	public StructuredTypeRef build() {
		List<CqnReference.Segment> segs = RefSegmentBuilder.seal(segments);
		// A single unaliased segment takes the compact single-segment form.
		if (segs.size() == 1 && alias == null) {
			return StructuredTypeRefImpl.typeRef(segs.get(0));
		}
		return StructuredTypeRefImpl.typeRef(segs, alias);
	}
	
	@Override
	public RefBuilder<StructuredTypeRef> as(String alias) {
		// Unlike the immutable references, this sets the alias on this builder and returns the
		// same instance.
		this.alias = alias;
		return this;
	}

	@Override
	public List<RefSegment> segments() {
		// This returns the live list, so changes made through it affect the next build.
		return segments;
	}
	
	@Override
	public Stream<RefSegment> stream() {
		return segments.stream();
	}

	@Override
	public RefSegment rootSegment() {
		// rootSegment and targetSegment require at least one segment; an empty list throws
		// IndexOutOfBoundsException.
		return segments().get(0);
	}

	@Override
	public RefSegment targetSegment() {
		return segments().get(segments.size() - 1);
	}
	
	@Override
	@Deprecated
	public StructuredTypeRef mutableRef() {
		// The segment list is copied, so later structural changes to this builder are not seen;
		// the segment objects themselves are shared.
		StructuredTypeRef mutableRef = new MutableStructuredTypeRefImpl(new ArrayList<>(segments));
		mutableRef.as(alias);
		return mutableRef;
	}

	@Override
	public RefBuilder<StructuredTypeRef> type(String typeName) {
		throw new UnsupportedOperationException();
	}
	
}
