/*
 * Creates immutable reference segments: a plain one that holds only an id, or a filtered one when
 * a real predicate is given. Both kinds throw UnsupportedOperationException from the id and filter
 * setters and render themselves as JSON, which toString also returns.
 */
package com.sap.cds.impl.parser.token;

import com.sap.cds.ql.RefSegment;
import com.sap.cds.ql.cqn.CqnPredicate;

import java.util.Optional;

/**
 * Factory for reference segments.
 */
public class RefSegmentImpl {

	public static RefSegment refSegment(String id, Optional<CqnPredicate> filter) {
		return refSegment(id, filter.orElse(null));
	}

	public static RefSegment refSegment(String id, CqnPredicate filter) {
		// A null filter and the TRUE literal both give the plain segment, so filter() on the
		// result is empty in either case.
		if ((filter == null) || (filter == CqnBoolLiteral.TRUE)) {
			return refSegment(id);
		} else {
			return new FilteredSegmentImpl(id, filter);
		}
	}

	public static RefSegment refSegment(String id) {
		return new SegmentImpl(id);
	}

	/**
	 * Immutable segment without a filter; id is protected so the filtered subclass can reuse it
	 * for its JSON.
	 */
	private static class SegmentImpl implements RefSegment {

		protected final String id;

		SegmentImpl(String id) {
			this.id = id;
		}

		@Override
		public String id() {
			return id;
		}

		@Override
		public Optional<CqnPredicate> filter() {
			return Optional.empty();
		}

		@Override
		public String toJson() {
			return Jsonizer.json(id);
		}

		@Override
		public String toString() {
			// toString is the JSON form, so an id books prints as "books" with the quotes.
			return toJson();
		}

		@Override
		public RefSegment id(String id) {
			throw new UnsupportedOperationException("Ref segment is immutable");
		}

		@Override
		public RefSegment filter(CqnPredicate filter) {
			throw new UnsupportedOperationException("Ref segment is immutable");
		}

	}

	private static final class FilteredSegmentImpl extends SegmentImpl {

		private final CqnPredicate filter;

		private FilteredSegmentImpl(String id, CqnPredicate filter) {
			super(id);
			this.filter = filter;
		}

		@Override
		public Optional<CqnPredicate> filter() {
			return Optional.of(filter);
		}

		@Override
		public String toJson() {
			// Delegates to the builder's shared toJson, so sealed and unsealed segments with the
			// same id and filter print the same JSON.
			return RefSegmentBuilder.toJson(id, filter);
		}

	}

}
