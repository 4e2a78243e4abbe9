package com.sap.cds.ql;

import com.sap.cds.ql.cqn.CqnLiteral;

/**
 * A literal {@link Value}.
 *
 * @param <T>
 *          the Java type of the literal
 */
public interface Literal<T> extends Value<T>, CqnLiteral<T> {

}
