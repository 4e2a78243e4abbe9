package com.sap.cds.ql.impl;

import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.ResolvedSegment;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsEntity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A path of resolved segments, from the root to the target.
 */
public class PathImpl {

	private final LinkedList<ResolvedSegment> segments;

	public PathImpl(LinkedList<ResolvedSegment> segments) {
		this.segments = segments;
	}

	/**
	 * The first segment of the path.
	 */
	public ResolvedSegment root() {
		return segments.getFirst();
	}

	/**
	 * The last segment of the path.
	 */
	public ResolvedSegment target() {
		return segments.getLast();
	}

	/**
	 * A resolved segment whose keys are taken from the values of its filter.
	 */
	public abstract static class ResolvedSegImpl implements ResolvedSegment {

		private final CqnReference.Segment segment;
		private final CdsEntity entity;

		protected ResolvedSegImpl(CqnReference.Segment segment, CdsEntity entity) {
			this.segment = segment;
			this.entity = entity;
		}

		@Override
		public CqnReference.Segment segment() {
			return segment;
		}

		@Override
		public CdsEntity entity() {
			return entity;
		}

		@Override
		public Map<String, Object> keys() {
			Map<String, Object> values = values();
			Map<String, Object> keys = new LinkedHashMap<>();
			entity.keyElements().map(CdsElement::getName).forEach(k -> keys.put(k, values.get(k)));
			return keys;
		}

		@Override
		public Map<String, Object> keyValues() {
			Map<String, Object> values = values();
			Map<String, Object> keyValues = new LinkedHashMap<>();
			entity.keyElements().map(CdsElement::getName).filter(values::containsKey)
					.forEach(k -> keyValues.put(k, values.get(k)));
			return keyValues;
		}

	}

}
