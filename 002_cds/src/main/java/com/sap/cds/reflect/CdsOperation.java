package com.sap.cds.reflect;

import java.util.stream.Stream;

/** Represents an operation on a CDS service. */
public interface CdsOperation extends CdsDefinition {

    /**
     * Returns this operation's {@code parameters}.
     *
     * @return this operation's {@code parameters}.
     */
    Stream<CdsParameter> parameters();

}
