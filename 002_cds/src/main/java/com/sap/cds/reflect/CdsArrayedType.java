package com.sap.cds.reflect;

/** An arrayed type, whose values are lists of values of its items type. */
public interface CdsArrayedType extends CdsType {

  /**
   * Returns the type of the items of this arrayed type.
   *
   * @return {@link CdsType} of the items.
   */
  CdsType getItemsType();

  @Override
  default boolean isArrayed() {
    return true;
  }

  @Override
  default void accept(CdsVisitor visitor) {
    visitor.visit(this);
  }
}
