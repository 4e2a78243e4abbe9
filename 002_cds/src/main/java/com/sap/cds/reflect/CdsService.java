package com.sap.cds.reflect;

import java.util.stream.Stream;

/** A service, which exposes the entities, events and operations of its namespace. */
public interface CdsService extends CdsDefinition {

  /**
   * Returns {@code true} if this service is abstract.
   *
   * @return {@code true} if this service is abstract.
   */
  boolean isAbstract();

  /**
   * Returns the entities of this service.
   *
   * @return {@link Stream} of {@link CdsEntity entities} in the namespace of this service.
   */
  Stream<CdsEntity> entities();

  /**
   * Returns the events of this service.
   *
   * @return {@link Stream} of {@link CdsEvent events} in the namespace of this service.
   */
  Stream<CdsEvent> events();

  /**
   * Returns the unbound actions of this service.
   *
   * @return {@link Stream} of {@link CdsAction actions} in the namespace of this service.
   */
  Stream<CdsAction> actions();

  /**
   * Returns the unbound functions of this service.
   *
   * @return {@link Stream} of {@link CdsFunction functions} in the namespace of this service.
   */
  Stream<CdsFunction> functions();

  @Override
  default CdsKind getKind() {
    return CdsKind.SERVICE;
  }

  /** The definitions of a service are visited by the model, not by the service. */
  @Override
  default void accept(CdsVisitor visitor) {
    visitor.visit(this);
  }
}
