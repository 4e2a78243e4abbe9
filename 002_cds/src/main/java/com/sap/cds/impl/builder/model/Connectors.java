/*
 * Provides a stream collector that ANDs predicates through Predicate.and on a mutable container,
 * skipping null elements. An empty or all-null stream yields null rather than a boolean constant.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.ql.Predicate;

import java.util.stream.Collector;

public class Connectors {

	private Connectors() {}

	public static Collector<Predicate, ?, Predicate> and() {
		return Collector.of(PredicateContainer::new, PredicateContainer::and, PredicateContainer::and, PredicateContainer::get);
	}

	private static class PredicateContainer {
		Predicate p = null;

		PredicateContainer and(Predicate other) {
			if (other != null) {
				// The first non-null predicate is kept as it is, and each later one is chained
				// onto the result with and.
				p = p == null ? other : p.and(other);
			}
			return this;
		}

		public PredicateContainer and(PredicateContainer c2) {
			return and(c2.p);
		}

		Predicate get() {
			return p;
		}
	}

}
