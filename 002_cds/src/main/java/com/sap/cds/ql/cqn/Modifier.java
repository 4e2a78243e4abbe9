package com.sap.cds.ql.cqn;

import com.google.common.annotations.Beta;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Select;
import com.sap.cds.ql.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * {@link Modifier} allows to modify the tokens of CQN statements; by default the tokens are kept unchanged.
 *
 */
@Beta
public interface Modifier extends CompatibilityDefaults {

	/**
	 * Modifies a {@link CqnStructuredTypeRef}; by default delegates to {@link CompatibilityDefaults}.
	 *
	 * @param ref
	 *          the {@link CqnStructuredTypeRef} for modification
	 * @return the modified {@link CqnStructuredTypeRef}
	 */
	@Override
	default CqnStructuredTypeRef ref(CqnStructuredTypeRef ref) {
		// These explicit overrides keep the bridge to the deprecated CompatibilityDefaults
		// methods, so older Modifier subclasses still take effect.
		return CompatibilityDefaults.super.ref(ref);
	}

	/**
	 * Modifies a {@link CqnElementRef}; by default delegates to {@link CompatibilityDefaults}.
	 *
	 * @param ref
	 *          the {@link CqnElementRef} for modification
	 * @return the modified {@link CqnValue}
	 */
	@Override
	default CqnValue ref(CqnElementRef ref) {
		return CompatibilityDefaults.super.ref(ref);
	}

	/**
	 * Modifies a literal; by default returns it unchanged.
	 *
	 * @param value
	 *          the {@link CqnLiteral} for modification
	 * @return the modified {@link CqnValue}
	 */
	default CqnValue literal(CqnLiteral<?> value) {
		// This default returns the literal unchanged, but CqnModifier overrides it to route
		// through its typed literal methods.
		return value;
	}

	/**
	 *
	 * @param name
	 * @param cdsType
	 * @return The parameter value modified by the provided {@code name} and {@code cdsType}.
	 */
	@Beta
	default Value<?> parameter(String name, String cdsType) {
		// A null cdsType is passed on to type() unchanged.
		return CQL.param(name).type(cdsType);
	}

	/**
	 *
	 * @param plain
	 * @param cdsType
	 * @return The plain value modified by the provided {@code plain} and {@code cdsType}.
	 */
	@Beta
	default Value<?> plain(String plain, String cdsType) {
		return CQL.plain(plain).type(cdsType);
	}

	/**
	 *
	 * @param values
	 * @return The list value containing the values.
	 */
	default CqnValue list(List<Value<?>> values) {
		return CQL.list(values);
	}

	/**
	 * Creates an arithmetic expression instance.
	 *
	 * @param x
	 *          the left operand
	 * @param operator
	 *          the arithemtic operator
	 * @param y
	 *          the right operand
	 * @param type
	 *          the type
	 * @return the expression {@code x operator y}
	 */
	default Value<?> expression(Value<Number> x, CqnArithmeticExpression.Operator operator, Value<Number> y, String type) {
		return CQL.expression(x, operator, y).type(type);
	}

	/**
	 * Function.
	 *
	 * @param name
	 *          the name
	 * @param args
	 *          the args
	 * @param type
	 *          the type
	 * @return the value
	 */
	default Value<?> function(String name, List<Value<?>> args, String type) {
		return CQL.func(name, args).type(type);
	}

	/**
	 * CQN token for functions showing {@link CqnPredicate} semantics.
	 *
	 * @param name
	 *          the name of the function
	 * @param args
	 *          the arguments of the function
	 * @return the predicate
	 */
	default Predicate booleanFunction(String name, List<Value<?>> args) {
		return CQL.booleanFunc(name, args);
	}

	/**
	 * Creates a comparison instance.
	 *
	 * @param x
	 *          the left operand
	 * @param operator
	 *          the comparison operator
	 * @param y
	 *          the right operand
	 * @return the comparison between {@code x} and {@code y}
	 */
	default Predicate comparison(Value<?> x, CqnComparisonPredicate.Operator operator, Value<?> y) {
		return CQL.comparison(x, operator, y);
	}

	/**
	 * Evaluates the membership of a value.
	 *
	 * @param v
	 *          the value
	 * @param vs
	 *          the value set
	 * @return the in predicate
	 */
	@Override
	default Predicate in(Value<?> v, CqnValue vs) {
		// List value sets are routed through the deprecated in(Value, Collection), so an override
		// there still applies.
		return CompatibilityDefaults.super.in(v, vs);
	}

	/**
	 * Connective predicate for predicate concatenation.
	 *
	 * @param operator
	 *          is the connective that should be used such as AND/OR ...
	 * @param predicates
	 *          is the list of predicates that should be concatenated
	 * @return the concatenated predicate
	 */
	default Predicate connective(CqnConnectivePredicate.Operator operator, List<Predicate> predicates) {
		return CQL.connect(operator, predicates);
	}

	/**
	 * Negates a predicate.
	 *
	 * @param predicate
	 *          to negate
	 * @return the negated predicate
	 */
	default Predicate negation(Predicate predicate) {
		return CQL.not(predicate);
	}

	/**
	 * Exists.
	 *
	 * @param subQuery
	 *          the sub query
	 * @return the predicate
	 */
	default Predicate exists(Select<?> subQuery) {
		return CQL.exists(subQuery);
	}

	/**
	 * Match predicate.
	 *
	 * @param match
	 *          the match predicate
	 * @return the predicate
	 */
	@Override
	default CqnPredicate match(CqnMatchPredicate match) {
		return CompatibilityDefaults.super.match(match);
	}

	/**
	 * Containment test.
	 *
	 * @param position
	 *          the position
	 * @param value
	 *          the value
	 * @param term
	 *          the term
	 * @param ignoreCase
	 *          whether the test is case insensitive
	 * @return the predicate
	 */
	default Predicate containment(CqnContainmentTest.Position position, CqnValue value, CqnValue term, boolean ignoreCase) {
		return CQL.containment(position, value, term, ignoreCase);
	}

	/**
	 * Search predicate.
	 *
	 * @param searchTerm
	 *          the search term
	 * @return the predicate
	 */
	default Predicate search(String searchTerm) {
		return CQL.search(searchTerm);
	}

	/**
	 * Modifies the where predicate.
	 * @param predicate the provided {@link Predicate} object
	 * @return The modified passed {@link Predicate} object.
	 */
	default Predicate where(Predicate predicate) {
		return predicate;
	}

	/**
	 * Modifies the search predicate.
	 * @param search the provided {@link Predicate} object
	 */
	default Predicate search(Predicate search) {
		return search;
	}

	/**
	 * Modifies the searchable elements; a Modifier can filter out elements that shall not be searched.
	 * @param searchableElements the names of the searchable elements
	 * @return The (potentially restricted) set of element names.
	 */
	default Set<String> searchableElements(Set<String> searchableElements) {
		return searchableElements;
	}

	/**
	 * Modifies a {@link CqnInline}.
	 * @param inline the provided {@link CqnInline} object
	 * @return The modified {@link CqnSelectListItem} object.
	 */
	@Override
	default CqnSelectListItem inline(CqnInline inline) {
		return CompatibilityDefaults.super.inline(inline);
	}

	/**
	 * Modifies a {@link CqnExpand}.
	 * @param expand the provided {@link CqnExpand} object
	 * @return The modified {@link CqnSelectListItem} object.
	 */
	@Override
	default CqnSelectListItem expand(CqnExpand expand) {
		return CompatibilityDefaults.super.expand(expand);
	}

	/**
	 * Creates a select list item from the value with the given alias, using {@link Value#as(String)}.
	 * @param value the provided {@link Value} object
	 * @param alias the alias
	 * @return The select list item.
	 */
	@Beta
	@Override
	default CqnSelectListItem selectListValue(Value<?> value, String alias) {
		// The default builds the item with value.as(alias), so the deprecated selectListItem
		// reaches the same result.
		return value.as(alias);
	}

	/**
	 * To modify an empty selection.
	 *
	 * @return the new list of modified items
	 */
	default List<CqnSelectListItem> selectAll() {
		// Returns a new empty list on each call, so callers may add items to it.
		return new ArrayList<>(0);
	}

	/**
	 * To modify the selection.
	 *
	 * @param items
	 *          the selected items
	 * @return the new list of modified items
	 */
	default List<CqnSelectListItem> items(List<CqnSelectListItem> items) {
		return items;
	}

	/**
	 * To modify the excluded elements.
	 *
	 * @param excluded
	 *          the excluded items
	 * @return the new set of modified items
	 */
	default Set<String> excluding(Set<String> excluded) {
		return excluded;
	}

	/**
	 * Modifies the elements used for aggregation.
	 *
	 * @param groupBy
	 *          the aggregation elements
	 * @return the group by
	 */
	default List<CqnValue> groupBy(List<CqnValue> groupBy) {
		return groupBy;
	}

	/**
	 * Modifies the having predicate.
	 *
	 * @param having
	 *          the having predicate
	 * @return the having predicate
	 */
	@Beta
	default CqnPredicate having(Predicate having) {
		return having;
	}

	/**
	 * Modifies the sort specifications used for ordering.
	 *
	 * @param orderBy
	 *          the sort specifications that determine the ordering
	 * @return the order by
	 */
	default List<CqnSortSpecification> orderBy(List<CqnSortSpecification> orderBy) {
		return orderBy;
	}

	/**
	 * Creates a sort specification.
	 *
	 * @param key
	 *          the key
	 * @param sortOrder
	 *          the sort order
	 * @return the sort specification
	 */
	default CqnSortSpecification sort(Value<?> key, CqnSortSpecification.Order sortOrder) {
		return CQL.sort(key, sortOrder);
	}

	/**
	 * Modifies the distinct flag.
	 *
	 * @param distinct
	 *          if the results should have no duplicates
	 * @return the distinct flag
	 */
	default boolean distinct(boolean distinct) {
		// Identity defaults: each hook returns its input, so by default the statement is left
		// unchanged.
		return distinct;
	}

	/**
	 * Determines if a separate count is performed.
	 *
	 * @param inlineCount
	 *          <code>true</code> if a separate count is performed
	 * @return the inline count flag
	 */
	default boolean inlineCount(boolean inlineCount) {
		return inlineCount;
	}

	/**
	 * Modifies the top value.
	 *
	 * @param top
	 *          the top value as given
	 * @return the top value
	 */
	default long top(long top) {
		// Returns top as given.
		return top;
	}

	/**
	 * Modifies the skip value.
	 *
	 * @param skip
	 *          the skip value as given
	 * @return the skip value
	 */
	default long skip(long skip) {
		return skip;
	}

}
