package com.sap.cds.ql.cqn;

/**
 * Represents a plain token, such as a keyword or an operator, that is written without quoting.
 *
 */
public interface CqnPlain extends CqnValue {

	/**
	 * The text of the token.
	 * @return the plain text
	 */
	String plain();

	/**
	 * A {@link CqnPlain} is always plain.
	 */
	@Override
	default boolean isPlain() {
		return true;
	}

	@Override
	default CqnPlain asPlain() {
		return this;
	}

	@Override
	default void accept(CqnVisitor visitor) {
		visitor.visit(this);
	}

}
