package com.sap.cds.reflect;

import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnPredicate;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * An association type. Associations are used to express relationships between entity definitions.
 *
 * <p>There are two kinds of associations:
 *
 * <ul>
 *   <li>When using unmanaged associations, you need to specify the join conditions as part of the
 *       association definition.
 *   <li>When using managed associations, there is a well-known approach of
 *       resolving the join conditions based on the keys of the associated entity.
 * </ul>
 */
public interface CdsAssociationType extends CdsType {

  /**
   * Bounds are exposed as strings as read from the model, so callers must parse them themselves.
   */
  interface Cardinality {

    /**
     * Property <i>sourceMax</i> of the association.
     *
     * @return Value of <i>sourceMax</i> property.
     */
    String getSourceMax();

    /**
     * Property <i>targetMin</i> of the association.
     *
     * @return Value of <i>targetMin</i> property.
     */
    String getTargetMin();

    /**
     * Property <i>targetMax</i> of the association.
     *
     * @return Value of <i>targetMax</i> property.
     */
    String getTargetMax();
  }

  /**
   * Returns the {@link CdsEntity} that is associated.
   *
   * @return {@link CdsEntity} that is associated.
   */
  CdsEntity getTarget();

  /**
   * Returns the {@link CdsType} of the <code>targetAspect</code>.
   *
   * @return {@link CdsType} of the <code>targetAspect</code> if defined, else {@link
   *     Optional#empty()}
   */
  Optional<CdsType> getTargetAspect();

  /**
   * Object containing the cardinality of the association.
   *
   * @return Cardinality of association.
   */
  Cardinality getCardinality();

  /** @return True if the association is a composition. */
  boolean isComposition();

  /**
   * Returns a stream of referenced elements.
   *
   * @return List of references of the association.
   */
  Stream<CqnElementRef> refs();

  /**
   * Returns the keys of the target type of the definition.
   *
   * @return Stream of keys of the target definition.
   * @deprecated To access keys, please visit the target entity instead.
   */
  @Deprecated
  Stream<CdsElement> keys();

  /**
   * Returns the &quot;<i>on</i>&quot;-condition of this association.
   *
   * @return Optional containing the predicate or {@link Optional#empty()}.
   */
  Optional<CqnPredicate> onCondition();

  /**
   * Every association type reports true here, letting element filters skip associations without a
   * class check.
   */
  @Override
  default boolean isAssociation() {
    return true;
  }

  @Override
  default String getQualifiedName() {
    // All association types share this one fixed qualified name regardless of target, so it cannot
    // distinguish two associations.
    return "cds.Association";
  }

  @Override
  default void accept(CdsVisitor visitor) {
    // Only this visitor overload is called; an association is not descended into its target, which
    // keeps visiting finite for cyclic models.
    visitor.visit(this);
  }
}
