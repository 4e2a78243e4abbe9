/*
 * Builds NOT predicates, folding the boolean constants at construction time and rendering a
 * negation as a token sequence.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.cqn.CqnConnectivePredicate;
import com.sap.cds.ql.cqn.CqnNegation;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnToken;

import java.util.stream.Stream;

public class Negation extends AbstractPredicate implements CqnNegation {

	private final CqnPredicate predicate;

	private Negation(CqnPredicate p) {
		this.predicate = p;
	}

	private static Predicate eval(CqnPredicate p) {
		// A null predicate is treated like TRUE, so not(null) yields FALSE.
		if (p == null || p == CqnBoolLiteral.TRUE)
			return CqnBoolLiteral.FALSE;

		if (p == CqnBoolLiteral.FALSE)
			return CqnBoolLiteral.TRUE;

		return new Negation(p);
	}

	public static Predicate not(CqnPredicate p) {
		return eval(p);
	}

	@Override
	public CqnPredicate predicate() {
		return predicate;
	}

	@Override
	public Predicate not() {
		// Negating a negation returns the wrapped predicate itself; it must be a Predicate or the
		// cast fails.
		return (Predicate) predicate;
	}

	@Override
	public Stream<CqnToken> tokens() {
		if(predicate instanceof CqnNegation) {
			// eliminate double negation
			return new CqnTokenListBuilder().add(((CqnNegation) predicate).predicate()).stream();
		}
		// For not(a and b) the output is NOT ( a and b ); without the parentheses NOT would apply
		// only to a.
		if(predicate instanceof CqnConnectivePredicate) {
			// parentheses needed
			return new CqnTokenListBuilder().add(CqnPlainImpl.NOT).add(CqnPlainImpl.LPAREN).add(predicate)
					.add(CqnPlainImpl.RPAREN).stream();
		}
		return new CqnTokenListBuilder().add(CqnPlainImpl.NOT).add(predicate).stream();
	}
}
