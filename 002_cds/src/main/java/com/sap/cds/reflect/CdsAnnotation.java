package com.sap.cds.reflect;

/**
 * A CDS annotation with its name, which never starts with {@code @}, and its value.
 *
 * @param <T> Native Java type of the value of the annotation.
 */
public interface CdsAnnotation<T> extends CdsNamed {

  /**
   * Returns the name of this annotation without leading {@code @}.
   *
   * @return Name of this annotation.
   */
  String getName();

  /**
   * Returns the value of this annotation.
   *
   * @return Value of this annotation.
   */
  T getValue();

  @Override
  default String getKey() {
    // Annotations are keyed by their name, so a definition holds one value per annotation name.
    return getName();
  }
}
