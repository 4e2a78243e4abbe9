package com.sap.cds.reflect;

import java.util.function.Predicate;

/** A named definition of a CDS model, such as a service, an entity, a type or an operation. */
public interface CdsDefinition extends CdsAnnotatable {

  /**
   * Returns the fully qualified name of this definition.
   *
   * @return Qualified name of this definition.
   */
  String getQualifiedName();

  /**
   * Returns the unqualified name of this definition.
   *
   * @return Name of this definition.
   */
  String getName();

  /**
   * Returns the qualifier of this definition, which is the qualified name without the name.
   *
   * @return Qualifier of this definition, empty if the definition has no qualifier.
   */
  String getQualifier();

  /**
   * The {@link CdsKind} of this definition.
   *
   * @return {@code CdsKind} of this definition.
   */
  CdsKind getKind();

  /**
   * Dispatches the visitor.
   *
   * @param visitor the {@link CdsVisitor}
   */
  void accept(CdsVisitor visitor);

  /**
   * Returns a predicate that can be used with a stream to filter for definitions in a namespace.
   *
   * @param namespace Namespace to filter for, a {@code null} or empty namespace matches all.
   * @return A predicate that checks if the {@link CdsDefinition} is in the given namespace.
   */
  static Predicate<CdsDefinition> byNamespace(String namespace) {
    if (namespace != null && !namespace.isEmpty()) {
      // The trailing dot stops "my.ns" from matching "my.nsx.Foo".
      return d -> d.getQualifiedName().startsWith(namespace + ".");
    }
    return d -> true;
  }
}
