package com.sap.cds.reflect;

/** An action that is bound to an entity. */
public interface CdsBoundAction extends CdsAction {

  /**
   * Returns the binding parameter, that is the parameter typed {@code $self}.
   *
   * @return the binding parameter, {@code null} if the action declares none.
   */
  CdsParameter getBindingParameter();
}
