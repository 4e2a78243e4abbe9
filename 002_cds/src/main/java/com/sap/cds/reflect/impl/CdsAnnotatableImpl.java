/*
 * Holds a definition's annotations in a name-keyed StreamableMap together with its optional doc
 * text. Lookups and stored names are both normalized by removeAt, so "@title" and "title" find the
 * same annotation.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotatable;
import com.sap.cds.reflect.CdsAnnotation;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Base class for annotatable CDS objects ({@link CdsDefinition definition}s and {@link CdsElement
 * element}s). Implements methods related to annotations and provides access to the annotations.
 */
public abstract class CdsAnnotatableImpl implements CdsAnnotatable {

  private final StreamableMap<CdsAnnotation<?>> annotations;
  private final String doc;

  protected CdsAnnotatableImpl(Collection<CdsAnnotation<?>> annos, String doc) {
    this.doc = doc;
    annotations = StreamableMapFactory.create(annos);
  }

  @Override
  public Stream<CdsAnnotation<?>> annotations() {
    return annotations.stream();
  }

  @Override
  public <T> Optional<CdsAnnotation<T>> findAnnotation(String name) {
    // The cast is unchecked, so the caller's T must match the stored value type or a later use of
    // getValue fails. An unknown name gives an empty Optional.
    return Optional.ofNullable((CdsAnnotation<T>) annotations.get(removeAt(name)));
  }

  public static String removeAt(String name) {
    if (name.startsWith("@")) {
      name = name.substring(1);
    }
    return name;
  }

  public Optional<String> getDoc() {
    return Optional.ofNullable(doc);
  }

  public static class CdsAnnotationImpl<T> implements CdsAnnotation<T> {

    private final String name;
    private final T value;

    private CdsAnnotationImpl(String name, T value) {
      // Interned so that equal annotation names, which repeat across many definitions, share one
      // String instance.
      this.name = name.intern();
      this.value = value;
    }

    public static <T> CdsAnnotation<T> annotation(String name, T value) {
      return new CdsAnnotationImpl<T>(removeAt(name), value);
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public T getValue() {
      return value;
    }
  }

}
