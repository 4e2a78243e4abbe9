package com.sap.cds.ql.cqn;

import com.sap.cds.reflect.CdsEntity;

import java.util.Map;

/**
 * A segment of a path, resolved to the entity it points to.
 *
 */
public interface ResolvedSegment {

	/**
	 * The segment of the path.
	 * @return the segment
	 */
	CqnReference.Segment segment();

	/**
	 * The entity that the segment points to.
	 * @return the entity
	 */
	CdsEntity entity();

	/**
	 * The key elements of the entity with the values that the filter of the segment determines.
	 * @return the name of each key element, mapped to its value or to {@code null} if the filter
	 *         does not determine it
	 */
	Map<String, Object> keys();

	/**
	 * The key elements whose values the filter of the segment determines.
	 * @return the name of each determined key element, mapped to its value
	 */
	Map<String, Object> keyValues();

	/**
	 * The elements whose values the filter of the segment determines.
	 * @return the name of each determined element, mapped to its value
	 */
	Map<String, Object> values();

}
