package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnPredicate;

/**
 * A segment of a reference: an id and an optional filter.
 */
public interface RefSegment extends RefBuilder.RefSegment {

	@Override
	RefSegment id(String id);

	@Override
	RefSegment filter(CqnPredicate filter);

}
