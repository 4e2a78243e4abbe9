package com.sap.cds.ql.cqn;

/**
 * Represents an INSERT CQN statement.
 *
 */
public interface CqnInsert extends CqnXsert {

	/**
	 * @deprecated
	 */
	@Deprecated
	@Override
	default Kind getKind() {
		return Kind.INSERT;
	}

}
