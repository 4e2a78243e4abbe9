package com.sap.cds.reflect;

/** Is implemented by everything that is looked up by a key in a collection of its kind. */
public interface CdsNamed {

  /**
   * Returns the key under which this object is found among the objects of its kind.
   *
   * @return the key of this object.
   */
  String getKey();
}
