package com.sap.cds.ql.cqn;

/**
 * Represents a reference to a structured type, such as an entity, or to the target of an
 * association path.
 *
 */
public interface CqnStructuredTypeRef extends CqnReference, CqnSource {

	/**
	 * A {@link CqnStructuredTypeRef} is always a ref.
	 */
	@Override
	default boolean isRef() {
		return true;
	}

	@Override
	default CqnStructuredTypeRef asRef() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
