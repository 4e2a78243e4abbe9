package com.sap.cds.ql.cqn;

import com.sap.cds.reflect.CdsEntity;

import java.util.Map;

/**
 * The result of analyzing a statement or ref: the root and target entity of its path, and the
 * values that its filters and where clause determine.
 *
 */
public interface AnalysisResult {

	/**
	 * The entity of the first segment of the path.
	 * @return the root entity
	 */
	CdsEntity rootEntity();

	/**
	 * The keys of the root entity, with the values that the filter of the first segment determines.
	 * @return the root keys
	 * @see ResolvedSegment#keys()
	 */
	Map<String, Object> rootKeys();

	/**
	 * The entity of the last segment of the path.
	 * @return the target entity
	 */
	CdsEntity targetEntity();

	/**
	 * The keys of the target entity, with the values that the filter of the last segment and the
	 * where clause determine.
	 * @return the target keys
	 * @see ResolvedSegment#keys()
	 */
	Map<String, Object> targetKeys();

	/**
	 * The keys of the target entity whose values the filter of the last segment and the where
	 * clause determine.
	 * @return the determined target keys
	 * @see ResolvedSegment#keyValues()
	 */
	Map<String, Object> targetKeyValues();

	/**
	 * The elements of the target entity whose values the filter of the last segment and the where
	 * clause determine.
	 * @return the determined values
	 * @see ResolvedSegment#values()
	 */
	Map<String, Object> targetValues();

}
