package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSelectList;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnSource;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Access to an entity or structured type: its elements, associations, filters, expands and
 * inlines. Interfaces extending it give type-safe access through {@link CdsName}.
 *
 * @param <T>
 *          the type itself
 */
public interface StructuredType<T extends StructuredType<T>> extends CqnSource {

	StructuredType<T> as(String alias);

	/**
	 * A reference to the element at the given path.
	 *
	 * @param path
	 *          the path, segments separated by dots
	 * @return the element reference
	 */
	<E> ElementRef<E> get(String path);

	<E> ElementRef<E> get(String path, Class<E> type);

	/**
	 * The target of the association at the given path.
	 *
	 * @param path
	 *          the path, segments separated by dots
	 * @return the target
	 */
	StructuredType<?> to(String path);

	<U extends StructuredType<U>> U to(String path, Class<U> type);

	T filter(CqnPredicate predicate);

	T filter(Function<T, CqnPredicate> predicate);

	T filterByParams(Collection<String> parameters);

	T matching(Map<String, ?> values);

	Expand<T> expand();

	Expand<T> expand(List<Function<T, ? extends Selectable>> items);

	Expand<T> expand(String... paths);

	Expand<T> expand(Selectable... items);

	Expand<T> expand(Iterable<? extends Selectable> items);

	CqnSelectList inline();

	CqnSelectList inline(List<Function<T, ? extends Selectable>> items);

	CqnSelectList inline(String... paths);

	CqnSelectList inline(Selectable... items);

	CqnSelectList inline(Iterable<? extends Selectable> items);

	/**
	 * The type to build paths in lambdas with.
	 *
	 * @return the type
	 */
	<E extends StructuredType<?>> E getType();

	/**
	 * The select list item of all elements.
	 *
	 * @return the star item
	 */
	CqnSelectListItem _all();

	@Override
	StructuredTypeRef asRef();

	Predicate exists(Function<T, Select<?>> subQuery);

	Predicate exists();

	Predicate anyMatch(Function<T, CqnPredicate> predicate);

	Predicate anyMatch(CqnPredicate predicate);

	Predicate allMatch(Function<T, CqnPredicate> predicate);

	Predicate allMatch(CqnPredicate predicate);

}
