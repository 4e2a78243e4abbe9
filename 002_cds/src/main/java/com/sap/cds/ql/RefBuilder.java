package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnReference;

import java.util.List;
import java.util.stream.Stream;

/**
 * Builds a new reference from changed segments, alias and type.
 *
 * @param <T>
 *          the type of the reference that is built
 */
public interface RefBuilder<T extends CqnReference> {

	/**
	 * The segments, which may be changed before {@link #build()}.
	 *
	 * @return the segments
	 */
	List<RefSegment> segments();

	RefSegment rootSegment();

	RefSegment targetSegment();

	Stream<RefSegment> stream();

	/**
	 * Sets the alias of the reference.
	 *
	 * @param alias
	 *          the alias
	 * @return this builder
	 */
	RefBuilder<T> as(String alias);

	/**
	 * Sets the CDS type of the reference.
	 *
	 * @param typeName
	 *          the CDS type name
	 * @return this builder
	 */
	RefBuilder<T> type(String typeName);

	/**
	 * Builds the reference.
	 *
	 * @return the new reference
	 */
	T build();

	/**
	 * A segment of a reference whose id and filter can be changed.
	 */
	interface RefSegment extends CqnReference.Segment {

		RefSegment id(String id);

		RefSegment filter(CqnPredicate filter);

	}

}
