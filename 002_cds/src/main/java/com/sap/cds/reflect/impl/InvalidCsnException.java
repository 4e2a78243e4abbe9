package com.sap.cds.reflect.impl;

import com.sap.cds.CdsException;

/**
 * Thrown when a part of the CSN cannot be read into the model, such as an element or parameter
 * whose type is missing or unknown.
 */
public class InvalidCsnException extends CdsException {

	private static final long serialVersionUID = 1L;

	public InvalidCsnException(String message) {
		super(message);
	}

	public InvalidCsnException(String message, Throwable cause) {
		super(message, cause);
	}
}
