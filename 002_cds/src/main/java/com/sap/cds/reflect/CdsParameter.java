package com.sap.cds.reflect;

import java.util.Optional;

/** A parameter of an operation or of an entity. */
public interface CdsParameter extends CdsAnnotatable {

  /**
   * Returns the name of this parameter.
   *
   * @return Name of this parameter.
   */
  String getName();

  /**
   * Returns the type of this parameter.
   *
   * @return {@link CdsType} of this parameter.
   */
  CdsType getType();

  /**
   * Returns the default value of this parameter.
   *
   * @return {@link Optional} containing the default value or {@link Optional#empty()}.
   */
  Optional<Object> getDefaultValue();

  /**
   * Returns {@code true} if this parameter must not be null.
   *
   * @return {@code true} if this parameter is not null.
   */
  boolean isNotNull();
}
