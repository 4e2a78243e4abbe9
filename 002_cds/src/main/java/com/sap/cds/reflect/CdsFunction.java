package com.sap.cds.reflect;

/** A function of a service, unbound, or bound to an entity. */
public interface CdsFunction extends CdsOperation {

  /**
   * Returns the return type of this function.
   *
   * @return {@link CdsType} returned by this function.
   */
  CdsType getReturnType();

  @Override
  default CdsKind getKind() {
    return CdsKind.FUNCTION;
  }

  /** Parameters are visited before the function itself, as elements are before an entity. */
  @Override
  default void accept(CdsVisitor visitor) {
    parameters().forEach(p -> visitor.visit(p));

    visitor.visit(this);
  }
}
