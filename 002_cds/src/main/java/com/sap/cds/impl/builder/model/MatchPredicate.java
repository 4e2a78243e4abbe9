/*
 * Models an ANY or ALL condition over the rows a structured reference reaches, with an optional
 * predicate. It serializes as an EXISTS or NOT EXISTS expression over a copy of the reference
 * whose last segment carries the predicate, negated for ALL. In token streams the whole object
 * stands as a single token.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.cqn.CqnMatchPredicate;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.Modifier;
import com.sap.cds.ql.impl.ExpressionVisitor;
import com.sap.cds.ql.impl.LeanModifier;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

public class MatchPredicate extends AbstractPredicate implements CqnMatchPredicate {

	private final CqnStructuredTypeRef ref;
	private final CqnMatchPredicate.Quantifier quantifier;
	private final CqnPredicate predicate;

	private MatchPredicate(CqnStructuredTypeRef ref, CqnMatchPredicate.Quantifier quantifier, CqnPredicate pred) {
		this.ref = ref;
		this.quantifier = quantifier;

		// a filter expression must not be boolean
		predicate = (pred == CqnBoolLiteral.TRUE) ? null : pred;
	}

	public static MatchPredicate all(CqnStructuredTypeRef ref, CqnPredicate predicate) {
		return new MatchPredicate(ref, CqnMatchPredicate.Quantifier.ALL, predicate);
	}

	public static MatchPredicate any(CqnStructuredTypeRef ref, CqnPredicate predicate) {
		return new MatchPredicate(ref, CqnMatchPredicate.Quantifier.ANY, predicate);
	}

	public static MatchPredicate match(CqnStructuredTypeRef ref, Quantifier quantifier, CqnPredicate predicate) {
		return new MatchPredicate(ref, quantifier, predicate);
	}

	@Override
	public Stream<CqnToken> tokens() {
		return Stream.of(this);
	}

	/**
	 * For ALL, one row failing the predicate disproves the match, so the filter holds not(p):
	 * all(items, p) becomes NOT EXISTS items[not p]. An existing filter f on the target segment is
	 * kept as f and p, because filter() on the builder replaces the segment's filter. Without a
	 * predicate the reference is copied unfiltered.
	 */
	private CqnStructuredTypeRef filteredRef() {
		// add the (negated for ALL) match predicate to the filter of the target segment
		Modifier m = new LeanModifier() {

			@Override
			public CqnStructuredTypeRef ref(CqnStructuredTypeRef ref) {
				if (predicate != null) {
					Optional<CqnPredicate> targetFilter = ref.targetSegment().filter();
					CqnPredicate matchPred = quantifier == Quantifier.ALL ? CQL.not(predicate) : predicate;
					return StructuredTypeImpl.structuredType(ref)
							.filter(targetFilter.<CqnPredicate>map(f -> Conjunction.and(f, matchPred)).orElse(matchPred)).asRef();
				}
				return ref;
			}
		};
		// The modifier's ref hook builds a new reference through StructuredTypeImpl instead of
		// editing the one it receives.
		return ExpressionVisitor.copy(ref, m);
	}

	@Override
	public CqnStructuredTypeRef ref() {
		return ref;
	}

	@Override
	public CqnMatchPredicate.Quantifier quantifier() {
		return quantifier;
	}

	@Override
	public Optional<CqnPredicate> predicate() {
		return Optional.ofNullable(predicate);
	}

	@Override
	public String toJson() {

		if (quantifier == Quantifier.ANY) {
			return Jsonizer.object("xpr", Arrays.asList("EXISTS", filteredRef())).toJson();
		}
		else {
			return Jsonizer.object("xpr", Arrays.asList("NOT", "EXISTS", filteredRef())).toJson();
		}
	}
}
