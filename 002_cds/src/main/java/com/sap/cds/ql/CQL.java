package com.sap.cds.ql;

import com.sap.cds.impl.builder.model.ArithmeticExpr;
import com.sap.cds.impl.builder.model.BooleanFunctionCall;
import com.sap.cds.impl.builder.model.ComparisonPredicate;
import com.sap.cds.impl.builder.model.Conjunction;
import com.sap.cds.impl.builder.model.Connective;
import com.sap.cds.impl.builder.model.ContainmentTest;
import com.sap.cds.impl.builder.model.CqnNull;
import com.sap.cds.impl.builder.model.CqnParam;
import com.sap.cds.impl.builder.model.Disjunction;
import com.sap.cds.impl.builder.model.ElementRefBuilder;
import com.sap.cds.impl.builder.model.ElementRefImpl;
import com.sap.cds.impl.builder.model.ExistsSubquery;
import com.sap.cds.impl.builder.model.ExpressionImpl;
import com.sap.cds.impl.builder.model.InPredicate;
import com.sap.cds.impl.builder.model.ListValue;
import com.sap.cds.impl.builder.model.LiteralImpl;
import com.sap.cds.impl.builder.model.MatchPredicate;
import com.sap.cds.impl.builder.model.Negation;
import com.sap.cds.impl.builder.model.ScalarFunctionCall;
import com.sap.cds.impl.builder.model.StructuredTypeImpl;
import com.sap.cds.impl.builder.model.StructuredTypeRefBuilder;
import com.sap.cds.impl.builder.model.StructuredTypeRefImpl;
import com.sap.cds.impl.parser.builder.SortSpecificationImpl;
import com.sap.cds.impl.parser.token.AbstractJSONizable;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.cqn.CqnArithmeticExpression;
import com.sap.cds.ql.cqn.CqnComparisonPredicate;
import com.sap.cds.ql.cqn.CqnConnectivePredicate;
import com.sap.cds.ql.cqn.CqnContainmentTest;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnExpand;
import com.sap.cds.ql.cqn.CqnInsert;
import com.sap.cds.ql.cqn.CqnMatchPredicate;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnStar;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnUpdate;
import com.sap.cds.ql.cqn.CqnUpsert;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.cqn.Modifier;
import com.sap.cds.ql.impl.ExpressionVisitor;
import com.sap.cds.ql.impl.SelectBuilder;
import com.sap.cds.ql.impl.UpdateBuilder;
import com.sap.cds.ql.impl.XsertBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Static facade to build and copy CQN values, predicates, refs and select list items.
 */
public final class CQL {

	private static final CqnStar STAR = new Star();

	private CQL() {
	}

	/* refs */

	/**
	 * A reference to the element at the given path, segments separated by dots.
	 *
	 * @param path
	 *          the path
	 * @return the element reference
	 */
	public static <T> ElementRef<T> get(String path) {
		return ElementRefImpl.parse(path);
	}

	public static <T> ElementRef<T> get(List<? extends CqnReference.Segment> segments) {
		return ElementRefImpl.elementRef(segments);
	}

	/**
	 * The target of the given path, from which element refs and further paths are built; a
	 * segment may carry a filter in brackets.
	 *
	 * @param path
	 *          the path
	 * @return the structured type at the end of the path
	 */
	public static StructuredType<?> to(String path) {
		return StructuredTypeImpl.builder().to(path);
	}

	public static StructuredType<?> to(List<? extends CqnReference.Segment> segments) {
		return StructuredTypeImpl.structuredType(StructuredTypeRefImpl.typeRef(segments));
	}

	/**
	 * The select list item of all elements.
	 *
	 * @return the star
	 */
	public static CqnStar star() {
		return STAR;
	}

	/* values */

	/**
	 * A literal of the given value; {@code null} gives the null value.
	 *
	 * @param value
	 *          the value
	 * @return the value
	 */
	@SuppressWarnings("unchecked")
	public static <T> Value<T> val(T value) {
		if (value == null) {
			return (Value<T>) CqnNull.getInstance();
		}
		return LiteralImpl.val(value);
	}

	/**
	 * A literal that is written into the statement as a constant rather than bound as a parameter.
	 *
	 * @param value
	 *          the value
	 * @return the literal
	 */
	public static <T> Literal<T> constant(T value) {
		return LiteralImpl.constant(value);
	}

	public static <T> Parameter<T> param() {
		return CqnParam.param();
	}

	public static <T> Parameter<T> param(String name) {
		return CqnParam.param(name);
	}

	public static Value<?> plain(String plain) {
		return CqnPlainImpl.plain(plain);
	}

	/**
	 * A list of values, e.g. for an {@code in} predicate.
	 *
	 * @param values
	 *          the values
	 * @return the list value
	 */
	public static Value<?> list(List<? extends Value<?>> values) {
		return ListValue.of(values);
	}

	public static Value<?> list(Value<?>... values) {
		return list(Arrays.asList(values));
	}

	/* functions */

	public static <T> FunctionCall<T> func(String name, CqnValue... args) {
		return ScalarFunctionCall.create(name, args);
	}

	public static <T> FunctionCall<T> func(String name, List<? extends CqnValue> args) {
		return ScalarFunctionCall.create(name, args);
	}

	public static BooleanFunction booleanFunc(String name, List<? extends CqnValue> args) {
		return BooleanFunctionCall.create(name, args);
	}

	public static Value<String> toUpper(Value<String> value) {
		return func("toupper", value);
	}

	public static Value<String> toLower(Value<String> value) {
		return func("tolower", value);
	}

	public static <T> FunctionCall<T> min(Value<T> value) {
		return func("min", value);
	}

	public static <T> FunctionCall<T> max(Value<T> value) {
		return func("max", value);
	}

	public static FunctionCall<Number> sum(Value<?> value) {
		return func("sum", value);
	}

	public static FunctionCall<Number> average(Value<?> value) {
		return func("average", value);
	}

	public static FunctionCall<Long> countDistinct(Value<?> value) {
		return func("countDistinct", value);
	}

	/**
	 * The arithmetic expression {@code left operator right}.
	 *
	 * @param left
	 *          the left operand
	 * @param operator
	 *          the operator
	 * @param right
	 *          the right operand
	 * @return the expression
	 */
	public static Value<Number> expression(CqnValue left, CqnArithmeticExpression.Operator operator, CqnValue right) {
		return ArithmeticExpr.expression(left, operator, right);
	}

	/* predicates */

	/**
	 * The comparison {@code left operator right}; two literals of the same type are compared at
	 * once and give a boolean literal.
	 *
	 * @param left
	 *          the left operand
	 * @param operator
	 *          the operator
	 * @param right
	 *          the right operand
	 * @return the predicate
	 */
	public static Predicate comparison(CqnValue left, CqnComparisonPredicate.Operator operator, CqnValue right) {
		return ComparisonPredicate.pred(left, operator, right);
	}

	public static Predicate in(CqnValue value, Collection<? extends CqnValue> values) {
		return InPredicate.in(value, ListValue.of(values));
	}

	public static Predicate in(CqnValue value, CqnValue valueSet) {
		return InPredicate.in(value, valueSet);
	}

	public static Predicate and(CqnPredicate p1, CqnPredicate p2) {
		return (Predicate) Conjunction.and(p1, p2);
	}

	public static Predicate and(Iterable<? extends CqnPredicate> predicates) {
		return connect(CqnConnectivePredicate.Operator.AND, predicates);
	}

	public static Predicate or(CqnPredicate p1, CqnPredicate p2) {
		return (Predicate) Disjunction.or(p1, p2);
	}

	public static Predicate or(Iterable<? extends CqnPredicate> predicates) {
		return connect(CqnConnectivePredicate.Operator.OR, predicates);
	}

	/**
	 * Connects the predicates by the given operator; no predicates give the operator's identity,
	 * TRUE for AND and FALSE for OR.
	 *
	 * @param operator
	 *          AND or OR
	 * @param predicates
	 *          the predicates
	 * @return the predicate
	 */
	public static Predicate connect(CqnConnectivePredicate.Operator operator, Iterable<? extends CqnPredicate> predicates) {
		return Connective.create(operator, predicates);
	}

	public static Predicate not(CqnPredicate predicate) {
		return Negation.not(predicate);
	}

	public static Predicate exists(CqnSelect subQuery) {
		return new ExistsSubquery(subQuery);
	}

	public static Predicate match(CqnStructuredTypeRef ref, CqnPredicate predicate, CqnMatchPredicate.Quantifier quantifier) {
		return MatchPredicate.match(ref, quantifier, predicate);
	}

	public static Predicate containment(CqnContainmentTest.Position position, CqnValue value, CqnValue term,
			boolean caseInsensitive) {
		return ContainmentTest.create(position, value, term, caseInsensitive);
	}

	public static Predicate search(String searchTerm) {
		return ExpressionImpl.search(searchTerm);
	}

	public static CqnSortSpecification sort(CqnValue value, CqnSortSpecification.Order order) {
		return SortSpecificationImpl.sort(value, order);
	}

	/* copies */

	/**
	 * A builder of a new ref from a copy of the given one.
	 *
	 * @param ref
	 *          the ref
	 * @return the builder
	 */
	public static <T> RefBuilder<ElementRef<T>> copy(CqnElementRef ref) {
		return ElementRefBuilder.copy(ref);
	}

	public static RefBuilder<StructuredTypeRef> copy(CqnStructuredTypeRef ref) {
		return StructuredTypeRefBuilder.copy(ref);
	}

	public static Predicate copy(CqnPredicate predicate) {
		return ExpressionVisitor.copy(predicate);
	}

	/**
	 * Copies the predicate, calling the hooks of the modifier on its parts.
	 *
	 * @param predicate
	 *          the predicate
	 * @param modifier
	 *          the modifier
	 * @return the copy
	 */
	public static Predicate copy(CqnPredicate predicate, Modifier modifier) {
		return ExpressionVisitor.copy(predicate, modifier);
	}

	public static Expand<?> copy(CqnExpand expand) {
		return ExpressionVisitor.copy(expand, ExpressionVisitor.COPY);
	}

	public static Select<?> copy(CqnSelect select) {
		return SelectBuilder.copy(select);
	}

	public static Select<?> copy(CqnSelect select, Modifier modifier) {
		return SelectBuilder.copy(select, modifier);
	}

	public static Insert copy(CqnInsert insert) {
		return XsertBuilder.copy(insert);
	}

	public static Insert copy(CqnInsert insert, Modifier modifier) {
		return XsertBuilder.copy(insert, modifier);
	}

	public static Upsert copy(CqnUpsert upsert) {
		return XsertBuilder.copy(upsert);
	}

	public static Upsert copy(CqnUpsert upsert, Modifier modifier) {
		return XsertBuilder.copy(upsert, modifier);
	}

	public static Update<?> copy(CqnUpdate update) {
		return UpdateBuilder.copy(update);
	}

	public static Update<?> copy(CqnUpdate update, Modifier modifier) {
		return UpdateBuilder.copy(update, modifier);
	}

	/**
	 * The star item, written as "*".
	 */
	private static final class Star extends AbstractJSONizable implements CqnStar {

		@Override
		public String toJson() {
			return Jsonizer.json("*");
		}

	}

}
