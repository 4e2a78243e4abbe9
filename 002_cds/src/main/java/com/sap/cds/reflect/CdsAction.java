package com.sap.cds.reflect;

import java.util.Optional;

/** An action of a service, unbound, or bound to an entity. */
public interface CdsAction extends CdsOperation {

  /**
   * Returns the return type of this action.
   *
   * @return {@link Optional} containing the return type or {@link Optional#empty()}.
   */
  Optional<CdsType> returnType();

  @Override
  default CdsKind getKind() {
    return CdsKind.ACTION;
  }

  /** Parameters are visited before the action itself, as elements are before an entity. */
  @Override
  default void accept(CdsVisitor visitor) {
    parameters().forEach(p -> visitor.visit(p));

    visitor.visit(this);
  }
}
