package com.sap.cds.impl.builder.model;

import static com.sap.cds.ql.cqn.CqnConnectivePredicate.Operator.OR;

import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnToken;

import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Disjunction extends Connective {

	private Disjunction(CqnPredicate[] ps) {
		super(OR, ps);
	}

	/**
	 * A null argument counts as FALSE, the identity for OR. TRUE on either side wins, FALSE on
	 * either side is dropped, and identical instances collapse to one.
	 */
	public static CqnPredicate or(CqnPredicate p1, CqnPredicate p2) {
		p1 = (p1 == null) ? CqnBoolLiteral.FALSE : p1;
		p2 = (p2 == null) ? CqnBoolLiteral.FALSE : p2;
		if (p1 == p2) {
			return p1;
		} else if ((p1 == CqnBoolLiteral.TRUE) || (p2 == CqnBoolLiteral.TRUE)) {
			return CqnBoolLiteral.TRUE;
		} else if (p1 == CqnBoolLiteral.FALSE) {
			return p2;
		} else if (p2 == CqnBoolLiteral.FALSE) {
			return p1;
		} else {
			// Nested OR operands are flattened, so (a OR b) OR c keeps three operands.
			return new Disjunction(predicatesOf(OR, p1, p2));
		}
	}

	public static Predicate or(Predicate p1, Predicate p2) {
		return (Predicate) or((CqnPredicate) p1, (CqnPredicate) p2);
	}

	public static Collector<CqnPredicate, ?, CqnPredicate> or() {
		// Reduces from FALSE, so an empty stream yields FALSE and a single element comes back
		// unchanged.
		return Collectors.reducing(CqnBoolLiteral.FALSE, Disjunction::or);
	}

	public static Collector<Predicate, ?, Predicate> _or() {
		return Collectors.reducing(CqnBoolLiteral.FALSE, Disjunction::or);
	}

	@Override
	public Predicate not() {
		// De Morgan: NOT(a OR b) becomes NOT a AND NOT b.
		return negatedPredicates().collect(Conjunction._and());
	}

	@Override
	protected CqnToken identityToken() {
		return CqnBoolLiteral.FALSE;
	}

	@Override
	protected Stream<CqnToken> operatorTokens(CqnPredicate pred) {
		// AND binds tighter than OR, so no operand needs parentheses.
		return new CqnTokenListBuilder().add(CqnPlainImpl.OR).add(pred).stream();
	}

}
