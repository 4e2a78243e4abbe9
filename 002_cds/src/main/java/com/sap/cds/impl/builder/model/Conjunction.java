/*
 * Combines predicates with AND and simplifies against the boolean constants. A null operand is
 * read as TRUE, a FALSE operand makes the result FALSE, and TRUE operands drop out. Nested
 * conjunctions are flattened into one operand array through Connective.predicatesOf. The
 * collectors reduce from TRUE, so an empty stream yields TRUE. Negation uses De Morgan's law: it
 * ORs the negated operands.
 */
package com.sap.cds.impl.builder.model;

import static com.sap.cds.ql.cqn.CqnConnectivePredicate.Operator.AND;

import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnToken;

import java.util.Optional;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Conjunction extends Connective {

	private Conjunction(CqnPredicate[] ps) {
		super(AND, ps);
	}

	public static CqnPredicate and(CqnPredicate p1, CqnPredicate p2) {
		p1 = (p1 == null) ? CqnBoolLiteral.TRUE : p1;
		p2 = (p2 == null) ? CqnBoolLiteral.TRUE : p2;
		// This is an identity check, so and(p, p) returns p, but two equal yet distinct objects
		// still form a conjunction.
		if (p1 == p2) {
			return p1;
		} else if ((p1 == CqnBoolLiteral.FALSE) || (p2 == CqnBoolLiteral.FALSE)) {
			return CqnBoolLiteral.FALSE;
		} else if (p1 == CqnBoolLiteral.TRUE) {
			return p2;
		} else if (p2 == CqnBoolLiteral.TRUE) {
			return p1;
		} else {
			return new Conjunction(predicatesOf(AND, p1, p2));
		}

	}

	public static Predicate and(Predicate p1, Predicate p2) {
		return (Predicate) and((CqnPredicate) p1, (CqnPredicate) p2);
	}

	public static Collector<CqnPredicate, ?, CqnPredicate> and() {
		return Collectors.reducing(CqnBoolLiteral.TRUE, Conjunction::and);
	}

	public static Collector<Predicate, ?, Predicate> _and() {
		return Collectors.reducing(CqnBoolLiteral.TRUE, Conjunction::and);
	}

	/**
	 * Absent operands count as TRUE, and a TRUE result is reported as empty, so combining two
	 * empties gives empty.
	 */
	public static Optional<CqnPredicate> and(Optional<CqnPredicate> p1, Optional<CqnPredicate> p2) {
		CqnPredicate p = and(p1.orElse(CqnBoolLiteral.TRUE), p2.orElse(CqnBoolLiteral.TRUE));
		return (p == CqnBoolLiteral.TRUE) ? Optional.empty() : Optional.of(p);
	}

	@Override
	public Predicate not() {
		return negatedPredicates().collect(Disjunction._or());
	}

	@Override
	protected CqnToken identityToken() {
		return CqnBoolLiteral.TRUE;
	}

	@Override
	protected Stream<CqnToken> operatorTokens(CqnPredicate pred) {
		CqnTokenListBuilder tokenListBuilder = new CqnTokenListBuilder();
		// A disjunction operand is parenthesised because AND binds tighter than OR. Each operand
		// is prefixed with AND, and Connective.tokens drops the first token.
		if (pred instanceof Disjunction) {
			return tokenListBuilder.add(CqnPlainImpl.AND).add(CqnPlainImpl.LPAREN).add(pred).add(CqnPlainImpl.RPAREN).stream();
		} else {
			return tokenListBuilder.add(CqnPlainImpl.AND).add(pred).stream();
		}
	}

}
