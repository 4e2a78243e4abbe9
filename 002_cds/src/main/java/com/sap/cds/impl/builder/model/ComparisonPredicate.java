/*
 * Builds comparison predicates between two values and folds them to a constant TRUE or FALSE when
 * both sides are literals whose values have the same class and implement Comparable. Every factory
 * method goes through pred. pred either evaluates the comparison with compareTo or wraps the
 * operands in an instance whose fields never change. not() goes back through pred with the
 * complementary operator, so negating a foldable comparison is folded as well. tokens() emits the
 * left operand, the operator symbol and the right operand, in that order.
 */
package com.sap.cds.impl.builder.model;

import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.EQ;
import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.GE;
import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.GT;
import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.IS;
import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.IS_NOT;
import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.LE;
import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.LT;
import static com.sap.cds.ql.cqn.CqnComparisonPredicate.Operator.NE;

import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.cqn.CqnComparisonPredicate;
import com.sap.cds.ql.cqn.CqnLiteral;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.EnumMap;
import java.util.stream.Stream;

public class ComparisonPredicate extends AbstractPredicate implements CqnComparisonPredicate {

	/**
	 * Maps each operator to its logical complement, e.g. GT to LE rather than LT, since not(a > b)
	 * is a <= b. Every pair is entered in both directions.
	 */
	private static EnumMap<Operator, CqnComparisonPredicate.Operator> NEGATION = new EnumMap<>(Operator.class);
	static {
		NEGATION.put(EQ, NE);
		NEGATION.put(NE, EQ);

		NEGATION.put(GT, LE);
		NEGATION.put(LE, GT);

		NEGATION.put(LT, GE);
		NEGATION.put(GE, LT);

		NEGATION.put(IS, IS_NOT);
		NEGATION.put(IS_NOT, IS);
	}

	private final CqnValue lhs;
	private final CqnComparisonPredicate.Operator op;
	private final CqnValue rhs;

	private ComparisonPredicate(CqnValue lhs, CqnComparisonPredicate.Operator op, CqnValue rhs) {
		this.lhs = lhs;
		this.op = op;
		this.rhs = rhs;
	}

	public static Predicate eq(CqnValue lhs, CqnValue rhs) {
		return pred(lhs, EQ, rhs);
	}

	public static Predicate ne(CqnValue lhs, CqnValue rhs) {
		return pred(lhs, NE, rhs);
	}

	public static Predicate is(CqnValue lhs, CqnValue rhs) {
		return pred(lhs, IS, rhs);
	}

	public static Predicate isNot(CqnValue lhs, CqnValue rhs) {
		return pred(lhs, IS_NOT, rhs);
	}

	public static Predicate gt(CqnValue lhs, CqnValue rhs) {
		return pred(lhs, GT, rhs);
	}

	public static Predicate lt(CqnValue lhs, CqnValue rhs) {
		return pred(lhs, LT, rhs);
	}

	public static Predicate ge(CqnValue lhs, CqnValue rhs) {
		return pred(lhs, GE, rhs);
	}

	public static Predicate le(CqnValue lhs, CqnValue rhs) {
		return pred(lhs, LE, rhs);
	}

	public static Predicate pred(CqnValue lhs, Operator op, CqnValue rhs) {
		// Folding needs both sides to be Comparable literals of exactly the same class. For
		// example, literal 3 and literal 5 (both Integer) with LT fold to TRUE, while Integer 3
		// and Long 5 stay a predicate. The literal checks come first because ofSameType calls
		// asLiteral on both values.
		if (isComparableLiteral(lhs) && isComparableLiteral(rhs) && ofSameType(lhs, rhs)) {
			return evaluateComparablePredicate(lhs.asLiteral(), op, rhs.asLiteral());
		}
		return new ComparisonPredicate(lhs, op, rhs);
	}

	@Override
	public CqnValue left() {
		return lhs;
	}

	@Override
	public CqnValue right() {
		return rhs;
	}

	@Override
	public CqnComparisonPredicate.Operator operator() {
		return op;
	}

	@Override
	public Predicate not() {
		return pred(lhs, NEGATION.get(op), rhs);
	}

	@Override
	public Stream<CqnToken> tokens() {
		CqnTokenListBuilder tokens = new CqnTokenListBuilder();
		tokens.add(lhs);
		tokens.add(op.symbol);
		tokens.add(rhs);
		return tokens.stream();
	}

	/**
	 * Compares runtime classes exactly, so different boxed numeric types count as different. It is
	 * called only after both sides are known to be literals.
	 */
	private static boolean ofSameType(CqnValue v1, CqnValue v2) {
		return v1
				.asLiteral()
				.value()
				.getClass()
				.equals(v2.asLiteral().value().getClass());
	}

	/**
	 * Non-literals, such as element references, are never treated as comparable here, so
	 * comparisons that involve them stay unevaluated predicates.
	 */
	private static boolean isComparableLiteral(CqnValue val) {
		if (val.isLiteral()) {
			return val.asLiteral().value() instanceof Comparable;
		}
		return false;
	}

	/**
	 * The unchecked cast holds only because pred has already ensured that both values share one
	 * Comparable class. IS and IS_NOT are evaluated exactly like EQ and NE on the compared values.
	 * Any other operator falls through to an unevaluated predicate.
	 */
	private static Predicate evaluateComparablePredicate(CqnLiteral<?> lhs, CqnComparisonPredicate.Operator op, CqnLiteral<?> rhs) {
		@SuppressWarnings("unchecked")
		Comparable<Object> lv = (Comparable<Object>) lhs.value();

		Object rv = rhs.value();
		switch (op) {
		case EQ:
		case IS:
			return CqnBoolLiteral.valueOf(lv.compareTo(rv) == 0);
		case GT:
			return CqnBoolLiteral.valueOf(lv.compareTo(rv) > 0);
		case LT:
			return CqnBoolLiteral.valueOf(lv.compareTo(rv) < 0);
		case GE:
			return CqnBoolLiteral.valueOf(lv.compareTo(rv) >= 0);
		case LE:
			return CqnBoolLiteral.valueOf(lv.compareTo(rv) <= 0);
		case NE:
		case IS_NOT:
			return CqnBoolLiteral.valueOf(lv.compareTo(rv) != 0);
		default:
			return new ComparisonPredicate(lhs, op, rhs);
		}
	}

}
