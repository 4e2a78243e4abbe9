/*
 * Visitor over the CDS reflection model, with an empty default for each visit overload so
 * implementers override only the kinds they care about. Which overload runs is fixed by the static
 * type at each accept call, as in CdsEntity.accept, which visits elements first.
 */
package com.sap.cds.reflect;

public interface CdsVisitor {

  default void visit(CdsModel model) {}

  default void visit(CdsService service) {}

  default void visit(CdsType type) {}

  default void visit(CdsSimpleType type) {}

  default void visit(CdsEnumType<?> type) {}

  default void visit(CdsStructuredType type) {}

  default void visit(CdsArrayedType type) {}

  default void visit(CdsAssociationType association) {}

  default void visit(CdsEntity entity) {}

  default void visit(CdsElement element) {}

  default void visit(CdsAction action) {}
  
  default void visit(CdsFunction function) {}
  
  default void visit(CdsParameter cdsParameter) {}

  default void visit(CdsEvent cdsEvent) {}
}
