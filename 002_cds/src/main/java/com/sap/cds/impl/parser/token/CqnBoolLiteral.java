/*
 * Boolean literal that is also a predicate, with one shared TRUE and one shared FALSE instance.
 * not, and and or return these constants when the result is fixed; otherwise the literal drops out
 * and the other operands are returned or combined.
 */
package com.sap.cds.impl.parser.token;

import com.sap.cds.impl.builder.model.Conjunction;
import com.sap.cds.impl.builder.model.Disjunction;
import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnBooleanLiteral;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 *
 * {@link CqnBooleanLiteral} implementation
 *
 */
public class CqnBoolLiteral extends LiteralImpl<Boolean> implements CqnBooleanLiteral, Predicate {

	public static final CqnBoolLiteral FALSE = new CqnBoolLiteral(false);
	public static final CqnBoolLiteral TRUE = new CqnBoolLiteral(true);

	private final boolean bool;

	private CqnBoolLiteral(boolean bool) {
		super(bool, false);
		this.bool = bool;
	}

	public static CqnBoolLiteral valueOf(boolean val) {
		return val ? TRUE : FALSE;
	}

	/**
	 * Returns the opposite shared instance, so TRUE.not() is FALSE.
	 */
	@Override
	public Predicate not() {
		return bool ? FALSE : TRUE;
	}

	/**
	 * FALSE.and(...) is FALSE without looking at the operands. TRUE.and(p) returns p itself, and
	 * TRUE.and(p, q) returns the conjunction of p and q. A non-Predicate operand makes the cast
	 * throw ClassCastException.
	 */
	@Override
	public Predicate and(CqnPredicate other, CqnPredicate... more) {
		if(!bool)
			return FALSE;
		if(more.length == 0)
			return (Predicate) other;
		return (Predicate) Stream.concat(Stream.of(other), Stream.of(more)).collect(Conjunction.and());
	}

	/**
	 * The mirror of and: TRUE.or(...) is TRUE, FALSE.or(p) is p, and FALSE.or(p, q) collects p and
	 * q into a disjunction.
	 */
	@Override
	public Predicate or(CqnPredicate other, CqnPredicate... more) {
		if(bool)
			return TRUE;
		if(more.length == 0)
			return (Predicate) other;
		return (Predicate) list(other, more).stream().collect(Disjunction.or());
	}

	@Override
	public Value<Boolean> type(String cdsType) {
		return this; // type is ignored
	}

	@Override
	public void accept(CqnVisitor visitor) {
		// Calls the default accept of CqnBooleanLiteral rather than the one inherited from
		// LiteralImpl.
		CqnBooleanLiteral.super.accept(visitor);
	}


	/**
	 * Keeps other first, followed by more in order, sized for exactly that many entries.
	 */
	private static List<CqnPredicate> list(CqnPredicate other, CqnPredicate... more) {
		List<CqnPredicate> predicates = new ArrayList<>(more.length +1);
		predicates.add(other);
		predicates.addAll(Arrays.asList(more));
		return predicates;
	}
}
