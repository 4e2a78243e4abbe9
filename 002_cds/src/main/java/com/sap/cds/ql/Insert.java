package com.sap.cds.ql;

import com.sap.cds.impl.builder.model.StructuredTypeProxy;
import com.sap.cds.impl.builder.model.StructuredTypeRefImpl;
import com.sap.cds.ql.cqn.CqnInsert;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.impl.XsertBuilder;

import java.util.Map;

/**
 * Builder of an INSERT statement.
 */
public interface Insert extends CqnInsert {

	/**
	 * Creates an INSERT into the entity with the given name.
	 *
	 * @param entityName
	 *          the qualified name of the entity
	 * @return the INSERT statement
	 */
	static Insert into(String entityName) {
		return XsertBuilder.insert(StructuredTypeRefImpl.typeRef(entityName));
	}

	static Insert into(CqnStructuredTypeRef ref) {
		return XsertBuilder.insert(ref);
	}

	static <E extends StructuredType<E>> Insert into(Class<E> entity) {
		return XsertBuilder.insert(StructuredTypeProxy.create(entity));
	}

	static Insert into(StructuredType<?> entity) {
		return XsertBuilder.insert(entity);
	}

	/**
	 * Copies the given INSERT statement.
	 *
	 * @param insert
	 *          the statement
	 * @return the copy
	 */
	static Insert copy(CqnInsert insert) {
		return XsertBuilder.copy(insert);
	}

	/**
	 * Sets the entries, replacing those given before.
	 *
	 * @param entries
	 *          the entries
	 * @return this statement
	 */
	Insert entries(Iterable<? extends Map<String, ?>> entries);

	/**
	 * Adds an entry.
	 *
	 * @param entry
	 *          the entry
	 * @return this statement
	 */
	Insert entry(Map<String, ?> entry);

	Insert entry(String elementName, Object value);

	Insert hints(Map<String, ?> hints);

}
