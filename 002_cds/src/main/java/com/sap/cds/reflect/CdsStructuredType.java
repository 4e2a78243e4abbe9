package com.sap.cds.reflect;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * A structured type.
 */
public interface CdsStructuredType extends CdsType {

    /**
     * Returns the element with the specified name.
     *
     * @param name The name of the element whose information is to be obtained, must not be {@code
     *     null} or blank.
     * @return An {@code CdsElement} object for the element with the specified {@code name}.
     */
    CdsElement getElement(String name);

    /**
     * Returns an OPTIONAL of the element with the specified name.
     *
     * @param name The name of the element whose information is to be obtained, must not be {@code
     *     null} or blank.
     * @return An {@code Optional<CdsElement>} containing the element definition if present,
     *     otherwise an empty {@code Optional}.
     */
    Optional<CdsElement> findElement(String name);

    /**
     * Returns the association with the specified name.
     *
     * @param name Name of the association to find, must not be blank or {@code null}.
     * @return An {@code CdsElement} object for the association with the specified {@code name}.
     */
    CdsElement getAssociation(String name);

    /**
     * Returns an OPTIONAL of the association with the specified name.
     *
     * @param name Name of the association to find, must not be blank or {@code null}.
     * @return An {@code Optional} containing the association element if present, otherwise an
     *     empty {@code Optional}
     */
    Optional<CdsElement> findAssociation(String name);

    /**
     * Returns the target definition of an association.
     *
     * @param name Name of the association to find, must not be blank or {@code null}.
     * @param <S> The actual expected definition type.
     * @return An {@code CdsStructuredType} object for the association with the specified {@code name}.
     */
    <S extends CdsStructuredType> S getTargetOf(String name);

    /**
     * Returns the {@link CdsElement} definitions of this {@code CdsStructuredType}.
     *
     * @return Stream of {@link CdsElement CdsElements} assigned to this entity.
     */
    Stream<CdsElement> elements();

    /**
     * Filters lazily; every call re-streams all elements, so cache results on hot paths.
     */
    default Stream<CdsElement> keyElements() {
        return elements().filter(CdsElement::isKey);
    }

    default Stream<CdsElement> virtualElements() {
        return elements().filter(CdsElement::isVirtual);
    }

    default Stream<CdsElement> concreteElements() {
        // Virtual elements are excluded, leaving only those that are not marked virtual.
        return elements().filter(e -> !e.isVirtual());
    }

    default Stream<CdsElement> nonAssociationElements() {
        // Relies on each element type's isAssociation; association types return true by default.
        return elements().filter(e -> !e.getType().isAssociation());
    }

    default Stream<CdsElement> concreteNonAssociationElements() {
        // Combines both filters: drops associations and virtual elements in one pass.
        return elements().filter(e -> !e.getType().isAssociation() && !e.isVirtual());
    }

    /**
     * Returns the association type elements for this {@code CdsStructuredType}.
     *
     * @return Stream of association type {@link CdsElement} objects assigned to this {@code
     *     CdsStructuredType}.
     */
    default Stream<CdsElement> associations() {
        // Matches by runtime class, so any type implementing CdsAssociationType, including
        // compositions, is included.
        return elementsOfType(CdsAssociationType.class);
    }

    /**
     * Returns the composition type elements for this {@code CdsStructuredType}.
     *
     * @return Stream of composition type {@link CdsElement} objects assigned to this {@code
     *     CdsStructuredType}.
     */
    default Stream<CdsElement> compositions() {
        // The as call is safe to narrow here because associations already filtered to association
        // types.
        return associations().filter(a -> a.getType().as(CdsAssociationType.class).isComposition());
    }

    /**
     * Returns a Stream of {@link CdsElement CdsElements} whose type is of the given class.
     *
     * @param type Type class used to filter elements.
     * @param <T> Actual type to find.
     * @return Filtered Stream of {@link CdsElement CdsElements}, must not be {@code null}.
     */
    default <T extends CdsType> Stream<CdsElement> elementsOfType(Class<T> type) {
        // Compares the implementation class of each element type, so a subinterface class also
        // matches a parent type argument.
        return elements().filter(e -> type.isAssignableFrom(e.getType().getClass()));
    }

    /**
     * Returns {@code true} if the type is an inline declaration.
     *
     * @return {@code true} if the type is an inline declaration, otherwise {@code false}.
     * @deprecated Use {@link #isAnonymous()} instead.
     */
    @Deprecated
    default boolean isInlineDefined() {
        return isAnonymous();
    }

    /**
     * Returns {@code true} if this definition has no qualified name.
     *
     * @return {@code true} if this definition is an anonymous definition.
     */
    default boolean isAnonymous() {
        // Both null and empty qualified names count as anonymous, as inline declarations have no
        // name.
        return getQualifiedName() == null || getQualifiedName().isEmpty();
    }

    @Override
    default boolean isStructured() {
        return true;
    }

    @Override
    default void accept(CdsVisitor visitor) {
        // Elements are visited first, then the type itself, matching the entity order.
        elements().forEach(e -> e.accept(visitor));

        visitor.visit(this);
    }
}
