/*
 * Base for AND and OR predicates, holding an ordered array of operand predicates. Subclasses
 * supply the operator and the leading tokens for each operand. tokens() concatenates those
 * per-operand streams and skips the first token, which removes the operator in front of the first
 * operand. predicatesOf flattens operands that are connectives with the same operator, so a AND (b
 * AND c) stores three operands. create picks the AND or OR collector and reduces the iterable
 * through it.
 */
package com.sap.cds.impl.builder.model;

import static com.sap.cds.ql.cqn.CqnConnectivePredicate.Operator.AND;

import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.cqn.CqnConnectivePredicate;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public abstract class Connective extends AbstractPredicate implements CqnConnectivePredicate {

	protected final CqnPredicate[] predicates;
	private final CqnConnectivePredicate.Operator operator;

	protected Connective(CqnConnectivePredicate.Operator operator, CqnPredicate[] ps) {
		this.operator = operator;
		// Copies the array so that later writes to the caller's array do not change this
		// predicate.
		this.predicates = new CqnPredicate[ps.length];
		System.arraycopy(ps, 0, predicates, 0, ps.length);
	}

	protected static CqnPredicate[] predicatesOf(CqnConnectivePredicate.Operator operator, CqnPredicate p1, CqnPredicate p2) {
		CqnPredicate[] p1s = predicatesOf(operator, p1);
		CqnPredicate[] p2s = predicatesOf(operator, p2);
		CqnPredicate[] arr = new CqnPredicate[p1s.length + p2s.length];
		System.arraycopy(p1s, 0, arr, 0, p1s.length);
		System.arraycopy(p2s, 0, arr, p1s.length, p2s.length);
		return arr;
	}

	/**
	 * Only an operand with the same operator is spliced in; flattening for AND keeps an OR operand
	 * as one element. The nested array is returned as it is, and the two-operand overload copies
	 * it into a new array.
	 */
	private static CqnPredicate[] predicatesOf(CqnConnectivePredicate.Operator operator, CqnPredicate p) {
		if (p instanceof Connective) {
			Connective conn = (Connective) p;
			if (conn.operator == operator) {
				return conn.predicates;
			}
		}
		return new CqnPredicate[] {p};
	}

	@Override
	public List<CqnPredicate> predicates() {
		// Gives a read-only list view over the internal array.
		return Collections.unmodifiableList(Arrays.<CqnPredicate> asList(predicates));
	}

	Stream<Predicate> negatedPredicates() {
		// Casts every operand to Predicate. The subclasses' not() uses this to negate via De
		// Morgan's law.
		return stream().map(p -> ((Predicate) p).not());
	}

	@Override
	public CqnConnectivePredicate.Operator operator() {
		return operator;
	}

	@Override
	public final Stream<CqnToken> tokens() {
		return stream().flatMap(this::operatorTokens).skip(1);
	}

	private Stream<CqnPredicate> stream() {
		return Arrays.stream(predicates);
	}

	protected abstract CqnToken identityToken();

	protected abstract Stream<CqnToken> operatorTokens(CqnPredicate pred);

	public static Predicate create(Operator operator, Iterable<? extends CqnPredicate> predicates) {

		// Uses a sequential stream. Any operator other than AND gets the OR collector, and for AND
		// an empty iterable yields TRUE.
		Stream<? extends CqnPredicate> stream = StreamSupport.stream(predicates.spliterator(), false);
		Collector<CqnPredicate, ?, CqnPredicate> collector;

		if (operator == AND) {
			collector = Conjunction.and();
		} else {
			collector = Disjunction.or();
		}

		return (Predicate) stream.collect(collector);
	}

}
