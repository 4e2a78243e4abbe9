package com.sap.cds.ql.cqn;

import com.sap.cds.JSONizable;

import java.util.stream.Stream;

/**
 * A token of a CQN statement or expression.
 *
 */
public interface CqnToken extends JSONizable {

	/**
	 * The tokens this token stands for in an expression.
	 * @return the tokens, by default only this token
	 */
	default Stream<CqnToken> tokens() {
		return Stream.of(this);
	}

	/**
	 * Traverses this token with the given {@link CqnVisitor}.
	 * @param visitor
	 *          the {@link CqnVisitor}
	 */
	void accept(CqnVisitor visitor);

}
