package com.sap.cds.reflect;

import java.util.Map;

/**
 * A simple type that restricts its values to a fixed set of named values.
 *
 * @param <T> Native Java type of the values.
 */
public interface CdsEnumType<T> extends CdsSimpleType {

  /**
   * Returns the values of this enum by their name.
   *
   * @return the values of this enum by their name.
   */
  Map<String, T> enumerals();

  @Override
  default void accept(CdsVisitor visitor) {
    visitor.visit(this);
  }
}
