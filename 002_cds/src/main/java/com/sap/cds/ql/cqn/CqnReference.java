package com.sap.cds.ql.cqn;

import com.sap.cds.JSONizable;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Represents a reference, that is a path of segments, to an element or a structured type.
 *
 */
public interface CqnReference {

	/**
	 * A segment of a reference: an identifier with an optional filter.
	 */
	interface Segment extends JSONizable {

		/**
		 * The identifier of the segment.
		 * @return the id
		 */
		String id();

		/**
		 * The filter of the segment.
		 * @return the filter, empty if the segment is not filtered
		 */
		Optional<CqnPredicate> filter();

	}

	/**
	 * The segments of the reference.
	 * @return the segments, from root to target
	 */
	List<? extends Segment> segments();

	/**
	 * The first segment of the reference.
	 * @return the root segment
	 */
	Segment rootSegment();

	/**
	 * The last segment of the reference.
	 * @return the target segment
	 */
	Segment targetSegment();

	/**
	 * The segments of the reference as a stream.
	 * @return the segments, from root to target
	 */
	default Stream<? extends Segment> stream() {
		return segments().stream();
	}

	/**
	 * The number of segments.
	 * @return the number of segments
	 */
	default int size() {
		return segments().size();
	}

	/**
	 * The ids of the segments, joined by dots.
	 * @return the path
	 */
	String path();

	/**
	 * The id of the root segment.
	 * @return the id of the first segment
	 */
	default String firstSegment() {
		return rootSegment().id();
	}

	/**
	 * The id of the target segment.
	 * @return the id of the last segment
	 */
	default String lastSegment() {
		return targetSegment().id();
	}

	/**
	 * The alias of the reference.
	 * @return the alias, empty if there is none
	 */
	Optional<String> alias();

}
