package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnSelectListValue;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.reflect.CdsBaseType;

import java.util.List;
import java.util.Optional;

/**
 * A typed value of a query, from which comparisons, arithmetic, functions, aggregates, sort
 * specifications and select list items are built.
 *
 * @param <T>
 *          the Java type of the value
 */
public interface Value<T> extends CqnValue, Selectable {

	Predicate eq(T v);

	Predicate eq(Value<T> v);

	Predicate ne(T v);

	Predicate ne(Value<T> v);

	Predicate is(T v);

	Predicate is(Value<T> v);

	Predicate isNot(T v);

	Predicate isNot(Value<T> v);

	Predicate isNull();

	Predicate isNotNull();

	Predicate gt(T v);

	Predicate gt(Value<T> v);

	Predicate ge(T v);

	Predicate ge(Value<T> v);

	Predicate lt(T v);

	Predicate lt(Value<T> v);

	Predicate le(T v);

	Predicate le(Value<T> v);

	@SuppressWarnings("unchecked")
	Predicate in(T... vs);

	@SuppressWarnings("unchecked")
	Predicate in(Value<T>... vs);

	Predicate in(List<? extends T> vs);

	Predicate in(Iterable<Value<? extends T>> vs);

	Predicate between(T low, T high);

	Predicate between(Value<T> low, T high);

	Predicate between(T low, Value<T> high);

	Predicate between(Value<T> low, Value<T> high);

	/**
	 * A predicate of this value followed by the given plain tokens.
	 *
	 * @param os
	 *          the tokens, written as plain text
	 * @return the predicate
	 */
	Predicate plain(Object... os);

	Predicate contains(String substring);

	Predicate contains(Value<String> substring);

	Predicate contains(Value<String> substring, boolean caseInsensitive);

	Predicate startsWith(String prefix);

	Predicate startsWith(Value<String> prefix);

	Predicate endsWith(String suffix);

	Predicate endsWith(Value<String> suffix);

	/**
	 * A boolean function with this value as first argument.
	 *
	 * @param functionName
	 *          the name of the function
	 * @param args
	 *          the further arguments
	 * @return the predicate
	 */
	Predicate func(String functionName, Value<?>... args);

	Value<Number> plus(Number v);

	Value<Number> plus(Value<? extends Number> v);

	Value<Number> minus(Number v);

	Value<Number> minus(Value<? extends Number> v);

	Value<Number> times(Number v);

	Value<Number> times(Value<? extends Number> v);

	Value<Number> dividedBy(Number v);

	Value<Number> dividedBy(Value<? extends Number> v);

	Value<String> substring(Value<Integer> start, Value<Integer> length);

	Value<String> substring(int start, int length);

	Value<String> substring(Value<Integer> start);

	Value<String> substring(int start);

	Value<String> toUpper();

	Value<String> toLower();

	Value<T> min();

	Value<T> max();

	Value<Number> sum();

	Value<Number> average();

	Value<Long> countDistinct();

	CqnSortSpecification asc();

	CqnSortSpecification ascNullsLast();

	CqnSortSpecification desc();

	CqnSortSpecification descNullsFirst();

	/**
	 * A select list item of this value with the given alias.
	 *
	 * @param alias
	 *          the alias
	 * @return the select list item
	 */
	CqnSelectListValue as(String alias);

	/**
	 * A select list item of this value without alias.
	 *
	 * @return the select list item
	 */
	CqnSelectListValue withoutAlias();

	/**
	 * Casts this value to the CDS type of the given Java type.
	 *
	 * @param javaType
	 *          the Java type
	 * @return the value with the cast
	 */
	<U> Value<U> type(Class<U> javaType);

	Value<?> type(CdsBaseType cdsType);

	/**
	 * Casts this value to the given CDS type.
	 *
	 * @param cdsType
	 *          the name of the CDS type
	 * @return the value with the cast
	 */
	<U> Value<U> type(String cdsType);

	@Override
	Optional<String> type();

}
