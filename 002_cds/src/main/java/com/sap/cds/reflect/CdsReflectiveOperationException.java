package com.sap.cds.reflect;

import com.sap.cds.CdsException;

/** Exception is thrown if a reflective operation on the {@link CdsModel model} fails. */
public class CdsReflectiveOperationException extends CdsException {

  private static final long serialVersionUID = 1L;

  public CdsReflectiveOperationException(String message) {
    super(message);
  }
}
