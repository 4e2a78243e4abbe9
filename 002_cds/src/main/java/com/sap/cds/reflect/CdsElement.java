package com.sap.cds.reflect;

import java.util.Optional;

/** Represents an element of a CDS entity. */
public interface CdsElement extends CdsAnnotatable, CdsNamed {

    /**
     * The name of this definition.
     *
     * @return Name of this definition.
     */
    String getName();

    /** Returns the qualified name of this element. */
    default String getQualifiedName() {
        // The qualified name joins the declaring definition's name and this element's name with a
        // colon.
        return getDeclaringType().getQualifiedName() + ":" + getName();
    }

    /**
     * Returns the {@link CdsType type definition} of this {@code CdsElement}.
     *
     * @param <T> The actual expected type.
     * @return {@link CdsType} of this {@code CdsElement}.
     */
    <T extends CdsType> T getType();

    /**
     * Returns the {@link CdsDefinition} of the definition this element is declared in.
     *
     * @param <T> The actual expected definition type of the declaring entity.
     * @return {@link CdsDefinition} of the declaring entity.
     */
    <T extends CdsDefinition> T getDeclaringType();

    /**
     * Returns {@code true} if this element is part of the keys of the declaring {@link
     * CdsStructuredType}.
     *
     * @return {@code true} if this elements is part of the entity's keys, else {@code false}.
     */
    boolean isKey();

    /**
     * Returns {@code true} if this element is virtual.
     *
     * @return {@code true} if this element is virtual, else {@code false}.
     */
    boolean isVirtual();

    /**
     * Returns {@code true} if this element is unique.
     *
     * @return {@code true} if element is unique.
     */
    boolean isUnique();

    /**
     * Returns {@code true} if this element must not be null.
     *
     * @return {@code true} if element is not null.
     */
    boolean isNotNull();

    /**
     * Returns {@code true} if this element is localized.
     *
     * @return {@code true} if element is localized.
     */
    boolean isLocalized();

    /**
     * Returns the default value of this {@code CdsElement}.
     *
     * @return {@link Optional} containing the default value or {@link Optional#empty()}.
     */
    Optional<Object> defaultValue();

    /**
     * Elements are leaves for visitors; annotations and the element type are not visited from
     * here.
     */
    default void accept(CdsVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    default String getKey() {
        // Elements are keyed by their simple name, so two elements of one definition with the same
        // name would collide in a keyed lookup.
        return getName();
    }

}
