package com.sap.cds.ql;

import com.sap.cds.impl.builder.model.StructuredTypeProxy;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnUpdate;
import com.sap.cds.ql.impl.UpdateBuilder;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

/**
 * Builder of an UPDATE statement.
 *
 * @param <T>
 *          the structured type of the updated entity
 */
public interface Update<T extends StructuredType<?>> extends CqnUpdate {

	/**
	 * Creates an UPDATE of the entity with the given name.
	 *
	 * @param entityName
	 *          the qualified name of the entity
	 * @return the UPDATE statement
	 */
	static Update<StructuredType<?>> entity(String entityName) {
		return UpdateBuilder.entity(entityName);
	}

	static Update<StructuredType<?>> entity(CqnStructuredTypeRef ref) {
		return UpdateBuilder.entity(ref);
	}

	static <E extends StructuredType<E>> Update<E> entity(Class<E> entity) {
		return UpdateBuilder.entity(StructuredTypeProxy.create(entity));
	}

	static <E extends StructuredType<?>> Update<E> entity(E entity) {
		return UpdateBuilder.entity(entity);
	}

	/**
	 * Copies the given UPDATE statement.
	 *
	 * @param update
	 *          the statement
	 * @return the copy
	 */
	static Update<StructuredType<?>> copy(CqnUpdate update) {
		return UpdateBuilder.copy(update);
	}

	/**
	 * Sets the data, replacing the entries given before.
	 *
	 * @param data
	 *          the element values
	 * @return this statement
	 */
	Update<T> data(Map<String, ?> data);

	Update<T> data(String elementName, Object value);

	Update<T> entry(Map<String, ?> entry);

	Update<T> entries(Iterable<? extends Map<String, ?>> entries);

	Update<T> where(CqnPredicate predicate);

	Update<T> where(Function<T, CqnPredicate> predicate);

	Update<T> matching(Map<String, ?> values);

	Update<T> byParams(Collection<String> elementRefs);

	Update<T> byId(Object value);

	Update<T> hints(Map<String, ?> hints);

}
