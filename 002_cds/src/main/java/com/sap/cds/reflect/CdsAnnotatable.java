package com.sap.cds.reflect;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Is implemented by all entities that can be annotated with CDS annotations. PLEASE, DO NOT
 * IMPLEMENT THAT INTERFACE OUTSIDE OF CDSJ!
 */
public interface CdsAnnotatable {

  /**
   * Returns the annotations of this definition.
   *
   * @return Annotations of this definition.
   */
  Stream<CdsAnnotation<?>> annotations();

  /**
   * Returns the value of an annotation with given name.
   *
   * @param name Name of annotation to find, must not be blank.
   * @param <T> Native Java type of the value of the annotation.
   * @return {@link Optional} that is empty if the annotation is not found.
   */
  <T> Optional<CdsAnnotation<T>> findAnnotation(String name);

  /**
   * Returns the value of an annotation with given name or a default value if not found.
   *
   * @param name Name of annotation to find, must not be blank.
   * @param defaultValue Default value to return if annotation is not found.
   * @param <T> Native Java type of the value of the annotation.
   * @return The value of the annotation or {@code defaultValue} if not found.
   */
  default <T> T getAnnotationValue(String name, T defaultValue) {
    // The cast to T is unchecked; a stored value of another type surfaces as a ClassCastException
    // only where the caller uses the result.
    return this.<T>findAnnotation(name).map(CdsAnnotation::getValue).orElse(defaultValue);
  }

  /**
   * Returns a predicate that can be used with a stream to filter for a certain annotation.
   *
   * @param annotation Annotation to filter for, this can be passed with or without leading {@code
   *     @}.
   * @return A predicate that checks if the {@link CdsDefinition} has the given annotation.
   */
  static Predicate<CdsAnnotatable> byAnnotation(String annotation) {
    // The name is passed through unchanged, so implementations that strip a leading @ make "@foo"
    // and "foo" match alike.
    return a -> a.findAnnotation(annotation).isPresent();
  }
}
