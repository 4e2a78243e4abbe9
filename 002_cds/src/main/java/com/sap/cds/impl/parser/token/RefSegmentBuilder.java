/*
 * Mutable reference segment used while a query is built: it holds an id and an optional filter
 * predicate, and a TRUE filter is stored as no filter. seal turns a builder into an immutable
 * segment from RefSegmentImpl, and unseal turns an immutable segment back into a builder through
 * copy; the list variants convert whole reference paths in either direction and keep their order.
 * The static toJson is shared with the immutable filtered segment, so both render the same JSON.
 */
package com.sap.cds.impl.parser.token;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sap.cds.ql.RefSegment;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.impl.ExpressionVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class RefSegmentBuilder extends AbstractJSONizable implements RefSegment {

	private String id;
	private CqnPredicate filter; // the filter field must NOT be set to
																// cds.boolean(true)

	private RefSegmentBuilder(String id) {
		this.id = id;
	}

	public static RefSegment refSegment(String id) {
		return new RefSegmentBuilder(id);
	}

	public static RefSegment copy(CqnReference.Segment segment) {
		// The filter is deep-copied through ExpressionVisitor.copy, so the new builder shares no
		// predicate objects with the source.
		CqnPredicate filter = segment.filter().map(ExpressionVisitor::copy).orElse(null);
		return refSegment(segment.id()).filter(filter);
	}

	public static List<RefSegment> copy(List<? extends CqnReference.Segment> segments) {
		List<RefSegment> copy = new ArrayList<>(segments.size());
		segments.forEach(s -> copy.add(copy(s)));
		return copy;
	}

	public static RefSegment seal(CqnReference.Segment segment) {
		if (segment instanceof RefSegmentBuilder) {
			return ((RefSegmentBuilder) segment).seal();
		} else {
			// already sealed
			return (RefSegment) segment;
		}
	}

	public static RefSegment unseal(CqnReference.Segment segment) {
		if (segment instanceof RefSegmentBuilder) {
			// Builders come back as the same instance, not copied, so changes made through the
			// result affect the original.
			return (RefSegment) segment;
		} else {
			// already sealed
			return copy(segment);
		}
	}

	public static List<CqnReference.Segment> seal(List<? extends CqnReference.Segment> segments) {
		List<CqnReference.Segment> sealedRefs = new ArrayList<>(segments.size());
		for(CqnReference.Segment segment : segments) {
			sealedRefs.add(seal(segment));
		}
		return sealedRefs;
	}

	public static List<RefSegment> unseal(List<? extends CqnReference.Segment> segments) {
		List<RefSegment> unsealedRefs = new ArrayList<>(segments.size());
		for(CqnReference.Segment segment : segments) {
			unsealedRefs.add(unseal(segment));
		}
		return unsealedRefs;
	}

	public RefSegment seal() {
		return RefSegmentImpl.refSegment(id, filter);
	}

	@Override
	public Optional<CqnPredicate> filter() {
		return Optional.ofNullable(filter);
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public RefSegment id(String id) {
		this.id = id;
		return this;
	}

	@Override
	public RefSegment filter(CqnPredicate filter) {
		// Identity check against the TRUE constant: that literal is stored as null, so filter()
		// then returns empty.
		this.filter = filter == CqnBoolLiteral.TRUE ? null : filter;
		return this;
	}

	@Override
	public String toJson() {
		return toJson(id, filter);
	}

	static String toJson(String id, CqnPredicate filter) {
		// With a filter the form is {"id": id, "where": [tokens]}; without one it is just the id
		// as a JSON string, so books becomes "books".
		if (filter != null) {
			Jsonizer cqn = Jsonizer.object("id", id);
			ArrayNode where = cqn.array("where");
			// Tokens are added as POJOs and rendered by the Jsonizer mapper when toJson runs.
			filter.tokens().forEach(where::addPOJO);
			return cqn.toJson();
		}
		return Jsonizer.json(id);
	}

}
