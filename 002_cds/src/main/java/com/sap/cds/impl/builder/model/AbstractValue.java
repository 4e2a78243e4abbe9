/*
 * Shared behaviour for typed query values. Comparison, range, text-match and function methods wrap
 * this value and their argument into predicate objects, arithmetic and scalar methods into new
 * values, and sort and select-list methods into their own specifications. Plain Java arguments are
 * turned into literals first, and the comparisons map null to the shared null value. The optional
 * CDS type set by the type methods is shared state: min and max carry it over, and toJson writes
 * it as a cast around the subclass's JSON.
 */
package com.sap.cds.impl.builder.model;

import static com.sap.cds.impl.builder.model.LiteralImpl.val;

import com.sap.cds.CdsException;
import com.sap.cds.impl.parser.builder.ExpressionBuilder;
import com.sap.cds.impl.parser.builder.SortSpecificationImpl;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnSelectListValue;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.impl.SelectListValueBuilder;
import com.sap.cds.reflect.CdsBaseType;
import com.sap.cds.util.CdsTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.StreamSupport;

public abstract class AbstractValue<T> implements Value<T> {
	
	/**
	 * CDS type name set through type(...) and null until then; toJson adds a cast only when it is
	 * set, and min and max copy it onto their result.
	 */
	protected String cdsType;
	
	protected AbstractValue() {
	}

	@Override
	public Predicate eq(T t) {
		return ComparisonPredicate.eq(this, value(t));
	}

	@Override
	public Predicate eq(Value<T> t) {
		return ComparisonPredicate.eq(this, value(t));
	}

	@Override
	public Predicate ne(T t) {
		return ComparisonPredicate.ne(this, value(t));
	}

	@Override
	public Predicate ne(Value<T> t) {
		return ComparisonPredicate.ne(this, value(t));
	}

	@Override
	public Predicate is(T t) {
		return ComparisonPredicate.is(this, value(t));
	}

	@Override
	public Predicate is(Value<T> t) {
		return ComparisonPredicate.is(this, value(t));
	}

	@Override
	public Predicate isNot(T t) {
		// isNot is built as the negation of is rather than as its own comparison, so isNot(null)
		// becomes the negation of "this is null".
		return is(t).not();
	}

	@Override
	public Predicate isNot(Value<T> t) {
		return is(t).not();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Predicate isNull() {
		// The shared null value is cast to Value<T> only to fit the is overload, so this gives the
		// same predicate as passing a null argument to is.
		return is((Value<T>) CqnNull.getInstance());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Predicate isNotNull() {
		return isNot((Value<T>) CqnNull.getInstance());
	}
	
	@Override
	public Predicate gt(T t) {
		return ComparisonPredicate.gt(this, value(t));
	}

	@Override
	public Predicate gt(Value<T> t) {
		return ComparisonPredicate.gt(this, value(t));
	}

	@Override
	public Predicate ge(T t) {
		return ComparisonPredicate.ge(this, value(t));
	}

	@Override
	public Predicate ge(Value<T> t) {
		return ComparisonPredicate.ge(this, value(t));
	}

	@Override
	public Predicate lt(T t) {
		return ComparisonPredicate.lt(this, value(t));
	}

	@Override
	public Predicate lt(Value<T> t) {
		return ComparisonPredicate.lt(this, value(t));
	}

	@Override
	public Predicate le(T t) {
		return ComparisonPredicate.le(this, value(t));
	}

	@Override
	public Predicate le(Value<T> t) {
		return ComparisonPredicate.le(this, value(t));
	}

	@Override
	public Predicate in(T... vs) {
		// Each element is wrapped with LiteralImpl.val directly, without the null and CqnValue
		// checks that value() applies for the comparisons.
		return InPredicate.in(this, Arrays.stream(vs).map(LiteralImpl::val));
	}

	@Override
	public Predicate in(Value<T>... vs) {
		return InPredicate.in(this, Arrays.stream(vs));
	}

	@Override
	public Predicate in(List<? extends T> vs) {
		return InPredicate.in(this, vs.stream().map(LiteralImpl::val));
	}

	@Override
	public Predicate in(Iterable<Value<? extends T>> ts) {
		// The iterable becomes a sequential stream, and its values are passed on without wrapping.
		return InPredicate.in(this, StreamSupport.stream(ts.spliterator(), false));
	}

	@Override
	public Predicate between(T low, T high) {
		// All between overloads end in the value-and-value form, wrapping plain bounds as literals
		// first.
		return between(val(low), val(high));
	}

	@Override
	public Predicate between(Value<T> low, T high) {
		return between(low, val(high));
	}

	@Override
	public Predicate between(T low, Value<T> high) {
		return between(val(low), high);
	}

	@Override
	public Predicate between(Value<T> low, Value<T> high) {
		return BetweenPredicate.between(this, low, high);
	}
	
	@Override
	public Predicate plain(Object...os) {
		// The builder starts with this value and appends each object in order through plain; the
		// finished token list becomes the predicate.
		ExpressionBuilder builder = ExpressionBuilder.create(this);
		for (Object o : os) {
			builder.plain(o);
		}
		return builder.predicate();
	}
	
	@Override
	public Predicate contains(String substring) {
		return contains(val(substring));
	}

	@Override
	public Predicate contains(Value<String> val) {
		// The single-argument contains is case-sensitive.
		return contains(val, false);
	}
	
	@Override
	public Predicate contains(Value<String> val, boolean caseInsensitive) {
		return ContainmentTest.contains(this, val, caseInsensitive);
	}

	@Override
	public Predicate startsWith(String prefix) {
		return startsWith(val(prefix));
	}

	@Override
	public Predicate startsWith(Value<String> val) {
		return ContainmentTest.startsWith(this, val);
	}

	@Override
	public Predicate endsWith(String suffix) {
		return endsWith(val(suffix));
	}

	@Override
	public Predicate endsWith(Value<String> val) {
		return ContainmentTest.endsWith(this, val);
	}
	
	@Override
	public Predicate func(String functionName, Value<?>...args) {
		// This value becomes the first function argument, ahead of args, which is why the capacity
		// has one extra slot.
		List<CqnValue> allArgs = new ArrayList<>(args.length + 1);
		allArgs.add(this);
		allArgs.addAll(Arrays.asList(args));
		return BooleanFunctionCall.create(functionName, allArgs);
	}
	
	@Override
	public Value<Number> plus(Number s) {
		return plus(val(s));
	}

	@Override
	public Value<Number> plus(Value<? extends Number> s) {
		return ArithmeticExpr.plus(this, s);
	}

	@Override
	public Value<Number> minus(Number s) {
		return minus(val(s));
	}

	@Override
	public Value<Number> minus(Value<? extends Number> s) {
		return ArithmeticExpr.minus(this, s);
	}

	@Override
	public Value<Number> times(Number f) {
		return times(val(f));
	}

	@Override
	public Value<Number> times(Value<? extends Number> f) {
		return ArithmeticExpr.times(this, f);
	}

	@Override
	public Value<Number> dividedBy(Number d) {
		return dividedBy(val(d));
	}

	@Override
	public Value<Number> dividedBy(Value<? extends Number> d) {
		return ArithmeticExpr.dividedBy(this, d);
	}

	@Override
	public Value<String> substring(Value<Integer> start, Value<Integer> length) {
		// This value is followed by start and length as the function arguments; the int overloads
		// below reject negative numbers before calling here.
		return ScalarFunctionCall.create("substring", this, start, length);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Value<String> toUpper() {
		try {
			return CQL.toUpper((Value<String>) this);
		} catch (ClassCastException e) {
			throw new CdsException("toUpper can only be called on String values. ", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Value<String> toLower() {
		try {
			return CQL.toLower((Value<String>) this);
		} catch (ClassCastException e) {
			throw new CdsException("toLower can only be called on String values. ", e);
		}
	}
	
	@Override
	public Value<T> min() {
		// min and max copy this value's CDS type onto the aggregate so the result keeps the
		// column's type; sum, average and countDistinct do not.
		return CQL.min(this).type(cdsType);
	}

	@Override
	public Value<T> max() {
		return CQL.max(this).type(cdsType);
	}

	@Override
	public Value<Number> sum() {
		return CQL.sum(this);
	}

	@Override
	public Value<Number> average() {
		return CQL.average(this);
	}

	@Override
	public Value<Long> countDistinct() {
		return CQL.countDistinct(this);
	}
	
	@Override
	public Value<String> substring(int start, int length) {
		// Both checks run before any literal is built, and zero is accepted for either argument,
		// so substring(0, 0) passes.
		if (start < 0) {
			throw new IllegalArgumentException("The start position of a substring must not be negative");
		}
		if (length < 0) {
			throw new IllegalArgumentException("The length of a substring must not be negative");
		}
		return substring(val(start), val(length));
	}

	@Override
	public Value<String> substring(Value<Integer> start) {
		return ScalarFunctionCall.create("substring", this, start);
	}

	@Override
	public Value<String> substring(int start) {
		if (start < 0) {
			throw new IllegalArgumentException("The start position of a substring must not be negative");
		}
		return substring(val(start));
	}
	
	@Override
	public CqnSortSpecification asc() {
		return SortSpecificationImpl.sort(this, CqnSortSpecification.Order.ASC);
	}

	@Override
	public CqnSortSpecification ascNullsLast() {
		return SortSpecificationImpl.sort(this, CqnSortSpecification.Order.ASC_NULLS_LAST);
	}

	@Override
	public CqnSortSpecification desc() {
		return SortSpecificationImpl.sort(this, CqnSortSpecification.Order.DESC);
	}

	@Override
	public CqnSortSpecification descNullsFirst() {
		return SortSpecificationImpl.sort(this, CqnSortSpecification.Order.DESC_NULLS_FIRST);
	}
	
	@Override
	public CqnSelectListValue as(String alias) {
		return SelectListValueBuilder.select(this).as(alias).build();
	}
	
	@Override
	public CqnSelectListValue withoutAlias() {
		return SelectListValueBuilder.select(this).build();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <U> Value<U> type(Class<U> javaType) {
		// The Java class is mapped to its CDS base type and then to that type's name, so all three
		// setters end in type(String).
		return (Value<U>) type(CdsTypeUtils.cdsType(javaType).cdsName());
	}

	@Override
	public Value<?> type(CdsBaseType cdsType) {
		return type(cdsType.cdsName());
	}

	@Override
	public Value<?> type(String cdsType) {
		// This changes the object in place and returns the same instance, so the type stays on it
		// wherever else it is referenced.
		this.cdsType = cdsType;
		return this;
	}
	
	@Override
	public Optional<String> type() {
		return Optional.ofNullable(cdsType);
	}
	
	@Override
	public String toJson() {
		// The subclass JSON comes first; only when a type is set is a cast object holding that
		// type name added to it.
		Jsonizer cqn = json();
		if (cdsType != null) {
			cqn.object("cast").put("type", cdsType);
		}
		return cqn.toJson();
	}
	
	protected abstract Jsonizer json();
	
	@Override
	public String toString() {
		return toJson();
	}
	
	private static CqnValue value(Object t) {
		// Null maps to the shared null value, any CqnValue (including Value instances) passes
		// unchanged, and anything else is wrapped as a literal.
		if (t == null) {
			return CqnNull.getInstance();
		}
		return t instanceof CqnValue 
				? (CqnValue) t
				: val(t);
	}
}
