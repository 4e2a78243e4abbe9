package com.sap.cds.ql.cqn;

/**
 * Represents an UPSERT CQN statement.
 *
 */
public interface CqnUpsert extends CqnXsert {

	/**
	 * @deprecated
	 */
	@Deprecated
	@Override
	default Kind getKind() {
		return Kind.UPSERT;
	}

}
