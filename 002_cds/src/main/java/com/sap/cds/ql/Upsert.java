package com.sap.cds.ql;

import com.sap.cds.impl.builder.model.StructuredTypeProxy;
import com.sap.cds.impl.builder.model.StructuredTypeRefImpl;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnUpsert;
import com.sap.cds.ql.impl.XsertBuilder;

import java.util.Map;

/**
 * Builder of an UPSERT statement.
 */
public interface Upsert extends CqnUpsert {

	/**
	 * Creates an UPSERT into the entity with the given name.
	 *
	 * @param entityName
	 *          the qualified name of the entity
	 * @return the UPSERT statement
	 */
	static Upsert into(String entityName) {
		return XsertBuilder.upsert(StructuredTypeRefImpl.typeRef(entityName));
	}

	static Upsert into(CqnStructuredTypeRef ref) {
		return XsertBuilder.upsert(ref);
	}

	static <E extends StructuredType<E>> Upsert into(Class<E> entity) {
		return XsertBuilder.upsert(StructuredTypeProxy.create(entity));
	}

	static Upsert into(StructuredType<?> entity) {
		return XsertBuilder.upsert(entity);
	}

	/**
	 * Copies the given UPSERT statement.
	 *
	 * @param upsert
	 *          the statement
	 * @return the copy
	 */
	static Upsert copy(CqnUpsert upsert) {
		return XsertBuilder.copy(upsert);
	}

	/**
	 * Sets the entries, replacing those given before.
	 *
	 * @param entries
	 *          the entries
	 * @return this statement
	 */
	Upsert entries(Iterable<? extends Map<String, ?>> entries);

	/**
	 * Adds an entry.
	 *
	 * @param entry
	 *          the entry
	 * @return this statement
	 */
	Upsert entry(Map<String, ?> entry);

	Upsert entry(String elementName, Object value);

	Upsert hints(Map<String, ?> hints);

}
