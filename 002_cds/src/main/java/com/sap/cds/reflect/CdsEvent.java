package com.sap.cds.reflect;

/** An event of a service, structured by its elements. */
public interface CdsEvent extends CdsStructuredType {

  @Override
  default CdsKind getKind() {
    return CdsKind.EVENT;
  }

  /** Elements are visited before the event itself, as for an entity. */
  @Override
  default void accept(CdsVisitor visitor) {
    elements().forEach(e -> e.accept(visitor));

    visitor.visit(this);
  }
}
