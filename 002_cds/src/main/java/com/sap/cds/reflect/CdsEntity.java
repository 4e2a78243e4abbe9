package com.sap.cds.reflect;

import com.sap.cds.ql.cqn.CqnSelect;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Definition of a CAP entity.
 *
 * <p>Entities are also used to project data from, or expose CRUD operations for, persistent
 * entities in a database.
 *
 * <p>CDS entities can be abstract. If an entity is abstract you can only use it as a base of
 * another entity.
 *
 * <pre>
 * entity Vehicle abstract {
 *   key ID: UUID;
 *   licensePlate: String(20);
 * }
 * entity Car: Vehicle {
 *   batteryPower: Integer;
 * }
 * </pre>
 *
 * <p>You can use views to store complex queries and use the view name as a database query when
 * querying with CQL.
 */
public interface CdsEntity extends CdsStructuredType {

  /**
   * Returns true if this entity is abstract.
   *
   * @return {@code true} if this entity is abstract.
   */
  boolean isAbstract();

  /**
   * Returns {@code true} if this entity is a view.
   *
   * @return True if entity is a view.
   */
  boolean isView();

  /**
   * Returns {@code true} if this entity is a projection.
   *
   * @return {@code true} if entity is a projection.
   */
  boolean isProjection();

  /**
   * Returns a CQL select statement if this entity has been defined as a view or projection.
   *
   * @return CQL select statement if this entity has been defined as a view or projection.
   */
  Optional<CqnSelect> query();

  /**
   * Returns a stream of the parameters of this entity.
   *
   * @return The parameters
   */
  Stream<CdsParameter> params();

  /**
   * Returns the bound actions of this entity.
   *
   * @return Actions of the entity.
   */
  Stream<CdsAction> actions();

  /**
   * Returns the bound action of this entity.
   *
   * @param name Name of the action.
   * @return Action of the entity.
   */
  CdsAction getAction(String name);

  /**
   * Returns the bound action of this entity.
   *
   * @param name Name of the action.
   * @return Action of the entity.
   */
  Optional<CdsAction> findAction(String name);

  /**
   * Returns the bound functions of this entity.
   *
   * @return Functions of the entity.
   */
  Stream<CdsFunction> functions();

  /**
   * Returns the bound function of this entity.
   *
   * @param name Name of the function.
   * @return Function of the entity.
   */
  CdsFunction getFunction(String name);

  /**
   * Returns the bound function of this entity.
   *
   * @param name Name of the function.
   * @return Function of the entity.
   */
  Optional<CdsFunction> findFunction(String name);

  /**
   * The {@link CdsKind} of this definition.
   *
   * @return {@code CdsKind} of this definition.
   */
  @Override
  default CdsKind getKind() {
    // Entities always report ENTITY, even when they are views or projections; use isView or
    // isProjection to tell them apart.
    return CdsKind.ENTITY;
  }

  /**
   * Elements are visited before the entity itself, so a visitor sees all children first and can
   * aggregate them in visit(CdsEntity).
   */
  @Override
  default void accept(CdsVisitor visitor) {
    // Only elements are visited; parameters, bound actions and functions of the entity are not
    // traversed here.
    elements().forEach(e -> e.accept(visitor));

    visitor.visit(this);
  }
}
