package com.sap.cds.ql.impl;

import com.sap.cds.impl.builder.model.ExpressionImpl;
import com.sap.cds.ql.StatementBuilder;
import com.sap.cds.ql.StructuredType;
import com.sap.cds.ql.cqn.CqnPredicate;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Base of the statement builders that have a where clause.
 *
 * @param <T>
 *          the structured type that the where lambdas receive
 * @param <S>
 *          the type of the statement that the builder methods return
 */
public abstract class FilterableStatementBuilder<T extends StructuredType<?>, S> extends StatementBuilder<S> {

	protected CqnPredicate where;

	/**
	 * Replaces the where clause.
	 */
	@SuppressWarnings("unchecked")
	public S where(CqnPredicate predicate) {
		this.where = predicate;
		return (S) this;
	}

	public S where(Function<T, CqnPredicate> predicate) {
		return where(predicate.apply(getType()));
	}

	public S matching(Map<String, ?> values) {
		return where(ExpressionImpl.matching(values));
	}

	public S byParams(Collection<String> elementRefs) {
		return where(ExpressionImpl.byParams(elementRefs));
	}

	public S byId(Object value) {
		return where(ExpressionImpl.byId(value));
	}

	public Optional<CqnPredicate> where() {
		return Optional.ofNullable(where);
	}

	/**
	 * The structured type that the where lambdas receive.
	 */
	abstract T getType();

}
