package com.sap.cds.ql;

/**
 * An item that can be selected in the select list of a query or of an expand or inline.
 */
public interface Selectable {

}
