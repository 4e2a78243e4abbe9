package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.cqn.Modifier;
import com.sap.cds.ql.impl.SelectBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Builder of a SELECT statement.
 *
 * @param <T>
 *          the structured type that is selected from
 */
public interface Select<T extends StructuredType<?>> extends CqnSelect {

	/**
	 * Creates a SELECT from the entity with the given name.
	 *
	 * @param entityName
	 *          the qualified name of the entity
	 * @return the SELECT statement
	 */
	static Select<StructuredType<?>> from(String entityName) {
		return SelectBuilder.from(entityName);
	}

	static Select<StructuredType<?>> from(CqnStructuredTypeRef ref) {
		return SelectBuilder.from(ref);
	}

	static <E extends StructuredType<E>> Select<E> from(Class<E> entity) {
		return SelectBuilder.from(entity);
	}

	static <E extends StructuredType<?>> Select<E> from(E entity) {
		return SelectBuilder.from(entity);
	}

	/**
	 * Copies the given SELECT statement.
	 *
	 * @param select
	 *          the statement
	 * @return the copy
	 */
	static Select<?> copy(CqnSelect select) {
		return SelectBuilder.copy(select);
	}

	static Select<?> copy(CqnSelect select, Modifier modifier) {
		return SelectBuilder.copy(select, modifier);
	}

	Select<T> columns(String... paths);

	Select<T> columns(Selectable... items);

	Select<T> columns(Iterable<? extends Selectable> items);

	@SuppressWarnings("unchecked")
	Select<T> columns(Function<T, ? extends Selectable>... items);

	Select<T> where(CqnPredicate predicate);

	Select<T> where(Function<T, CqnPredicate> predicate);

	Select<T> matching(Map<String, ?> values);

	Select<T> byParams(Collection<String> elementRefs);

	Select<T> byId(Object value);

	Select<T> search(String searchTerm);

	Select<T> search(CqnPredicate searchPredicate);

	Select<T> groupBy(String... paths);

	Select<T> groupBy(List<? extends CqnValue> values);

	Select<T> having(CqnPredicate predicate);

	Select<T> orderBy(String... paths);

	Select<T> orderBy(CqnSortSpecification... sortSpecs);

	Select<T> orderBy(List<CqnSortSpecification> sortSpecs);

	Select<T> limit(long top);

	Select<T> limit(long top, long skip);

	Select<T> distinct();

	Select<T> inlineCount();

	Select<T> excluding(String... elementNames);

	/**
	 * Locks the selected rows for update.
	 *
	 * @return this statement
	 */
	Select<T> lock();

	Select<T> lock(int timeout);

	Select<T> hints(Map<String, ?> hints);

}
