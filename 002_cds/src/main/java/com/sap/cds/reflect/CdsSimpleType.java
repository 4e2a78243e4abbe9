package com.sap.cds.reflect;

/** A simple type such as {@code cds.String} or a named type derived from it. */
public interface CdsSimpleType extends CdsType {

  /**
   * Returns the {@link CdsBaseType} of this simple type.
   *
   * @return the {@link CdsBaseType} of this simple type.
   */
  CdsBaseType getType();

  @Override
  default boolean isSimple() {
    return true;
  }

  @Override
  default CdsKind getKind() {
    return CdsKind.TYPE;
  }

  @Override
  default void accept(CdsVisitor visitor) {
    visitor.visit(this);
  }
}
