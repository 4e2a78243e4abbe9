/*
 * Gives every CQN node type a no-op visit hook. Many specific overloads forward to a more general
 * one by casting: comparison → predicate → expression, any typed literal → literal, star → select
 * list item, select → entity selector. An override of a general method therefore also receives
 * every subtype whose own overload is not overridden.
 */
package com.sap.cds.ql.cqn;

/**
 * Visitor of a CQN Object model
 */
public interface CqnVisitor {

	// "service" elements

	default void visit(CqnFunc func) {
	}

	default void visit(CqnStructuredTypeRef typeRef) {
	}

	// "select list" elements

	default void visit(CqnElementRef elementRef) {
	}

	default void visit(CqnPlain plain) {
	}

	@Deprecated
	default void visit(CqnReference.Segment seg) {
	}

	default void visit(CqnStar star) {
		// The cast picks the general overload. Without it, overload resolution would choose this
		// same method and recurse forever.
		visit((CqnSelectListItem)star);
	}

	default void visit(CqnSelectListValue slv) {
		visit((CqnSelectListItem)slv);
	}

	default void visit(CqnSelectListItem sli) {
	}

	default void visit(CqnSortSpecification sortSpec) {
	}

	// "expressions" elements

	default void visit(CqnExpression expr) {
	}

	default void visit(CqnArithmeticExpression expr) {
		visit((CqnExpression)expr);
	}

	default void visit(CqnArithmeticNegation neg) {
		visit((CqnExpression)neg);
	}

	// "predicates" elements

	default void visit(CqnPredicate pred) {
		// Predicate overloads end here. Overriding visit(CqnExpression) alone therefore also sees
		// comparison, connective, in, negation, search, exists and match predicates.
		visit((CqnExpression)pred);
	}

	default void visit(CqnComparisonPredicate comparison) {
		visit((CqnPredicate)comparison);
	}

	default void visit(CqnSearchPredicate search) {
		visit((CqnPredicate)search);
	}

	default void visit(CqnConnectivePredicate cp) {
		visit((CqnPredicate)cp);
	}

	default void visit(CqnInPredicate in) {
		visit((CqnPredicate)in);
	}

	default void visit(CqnNegation neg) {
		visit((CqnPredicate)neg);
	}

	default void visit(CqnContainmentTest test) {
		// A containment test is routed to the function hook, not to the predicate hook.
		visit((CqnFunc)test);
	}

	// "literals" elements

	default void visit(CqnLiteral<?> literal) {
	}

	default void visit(CqnStringLiteral string) {
		visit((CqnLiteral<?>)string);
	}

	default void visit(CqnBooleanLiteral l) {
		visit((CqnLiteral<?>)l);
	}

	default void visit(CqnNumericLiteral<?> number) {
		visit((CqnLiteral<?>)number);
	}

	default void visit(CqnTemporalLiteral<?> temporal) {
		visit((CqnLiteral<?>)temporal);
	}

	default void visit(CqnNullValue nil) {
	}

	default void visit(CqnParameter param) {
	}

	default void visit(CqnInline inline) {
	}

	default void visit(CqnExpand expand) {
		visit((CqnEntitySelector)expand);
	}

	default void visit(CqnExistsSubquery exists) {
		visit((CqnPredicate)exists);
	}

	default void visit(CqnMatchPredicate match) {
		visit((CqnPredicate)match);
	}

	default void visit(CqnListValue expandedList) {
	}

	// <=> select statement
	default void visit(CqnSelect select) {
		// Expand and select both reach visit(CqnEntitySelector).
		visit((CqnEntitySelector)select);
	}

	default void visit(CqnEntitySelector selector) {
	}
}
