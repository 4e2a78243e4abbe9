package com.sap.cds.reflect;

/** The type of an element, a parameter or the return type of an operation. */
public interface CdsType extends CdsDefinition {

  /**
   * Returns {@code true} if this is a simple type.
   *
   * @return {@code true} if this is a {@link CdsSimpleType}.
   */
  default boolean isSimple() {
    return false;
  }

  /**
   * Returns {@code true} if this is a structured type.
   *
   * @return {@code true} if this is a {@link CdsStructuredType}.
   */
  default boolean isStructured() {
    return false;
  }

  /**
   * Returns {@code true} if this is an arrayed type.
   *
   * @return {@code true} if this is a {@link CdsArrayedType}.
   */
  default boolean isArrayed() {
    return false;
  }

  /**
   * Returns {@code true} if this is an association type.
   *
   * @return {@code true} if this is a {@link CdsAssociationType}.
   */
  default boolean isAssociation() {
    return false;
  }

  /**
   * Casts this type to the given type.
   *
   * @param type the expected type class
   * @param <T> the expected type
   * @return this type cast to {@code T}
   * @throws ClassCastException if this type is not a {@code T}
   */
  default <T extends CdsType> T as(Class<T> type) {
    return type.cast(this);
  }

  @Override
  default void accept(CdsVisitor visitor) {
    visitor.visit(this);
  }
}
