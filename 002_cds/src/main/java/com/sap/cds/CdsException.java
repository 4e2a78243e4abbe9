package com.sap.cds;

/**
 * Base exception of the CDS library.
 */
public class CdsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CdsException(String message) {
		super(message);
	}

	public CdsException(String message, Throwable cause) {
		super(message, cause);
	}

}
