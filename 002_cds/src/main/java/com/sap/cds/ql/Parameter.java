package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnParameter;

/**
 * A parameter {@link Value} of a statement.
 *
 * @param <T>
 *          the Java type of the parameter
 */
public interface Parameter<T> extends Value<T>, CqnParameter {

}
