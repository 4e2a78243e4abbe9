package com.sap.cds.reflect;

/** The kinds of {@link CdsDefinition definitions} of a CDS model. */
public enum CdsKind {
  SERVICE,
  ENTITY,
  TYPE,
  ASPECT,
  EVENT,
  ACTION,
  FUNCTION
}
