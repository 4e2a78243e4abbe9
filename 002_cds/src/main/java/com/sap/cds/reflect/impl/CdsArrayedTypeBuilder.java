/*
 * Builds an array type around the builder of its items type. Builders made by the single-node
 * constructor get their items type later via setItemsType. build() creates the immutable
 * CdsArrayedTypeImpl once and caches it.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsArrayedType;
import com.sap.cds.reflect.CdsKind;
import com.sap.cds.reflect.CdsType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CdsArrayedTypeBuilder extends CdsTypeBuilder<CdsArrayedType> {

  /**
   * Null when the single-node constructor is used, until setItemsType is called.
   */
  private CdsTypeBuilder<?> itemsType; // set later for single node arrays
  /**
   * Cached result of the first build().
   */
  private CdsArrayedType impl;

  /**
   * Constructor for all usages except single node arrays.
   */
  public CdsArrayedTypeBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName, String name,
      CdsTypeBuilder<?> itemsType) {
    super(annotations, qualifiedName, name);
    this.itemsType = itemsType;
  }

  /**
   * Constructor for single node arrays.
   */
  public CdsArrayedTypeBuilder(List<CdsAnnotation<?>> annotations, String qualifiedName, String name) {
    this(annotations, qualifiedName, name, null);
  }

  /**
   * Builds an anonymous array type with no annotations and an empty qualified name and name.
   */
  public static CdsArrayedType arrayedType(CdsTypeBuilder<?> itemsType) {
    return new CdsArrayedTypeBuilder(Collections.emptyList(), "", "", itemsType).build();
  }

  public void setItemsType(CdsTypeBuilder<?> type) {
    this.itemsType = type;
  }

  @Override
  public String getQualifiedName() {
    return qualifiedName;
  }

  @Override
  public CdsArrayedType build() {
    // Builds only on the first call. itemsType must be set by then, and a later setItemsType has
    // no effect on the cached instance.
    if (impl == null) {
      CdsType immutableType = itemsType.build();
      impl = new CdsArrayedTypeImpl(annotations, qualifiedName, getName(), immutableType);
    }
    return impl;
  }

  @Override
  public boolean isArrayed() {
    return true;
  }

  private static class CdsArrayedTypeImpl extends CdsDefinitionImpl implements CdsArrayedType {

    private final CdsType itemsType;

    private CdsArrayedTypeImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName,
        String name, CdsType itemsType) {
      super(annotations, qualifiedName, name, null);
      this.itemsType = itemsType;
    }

    @Override
    public CdsType getItemsType() {
      return itemsType;
    }

    @Override
    public CdsKind getKind() {
      return CdsKind.TYPE;
    }
  }
}
