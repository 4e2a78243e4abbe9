package com.sap.cds.reflect.impl.reader.issuecollector;

import org.slf4j.Logger;

/**
 * Collects the issues found while reading a CDS model and reports them to the log of the reading
 * class. Messages are format strings with their arguments, as in {@link String#format}.
 */
public class IssueCollector {

	private final Logger logger;

	IssueCollector(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Reports a model artifact that cannot be read; the artifact is left out.
	 *
	 * @param path the path of the artifact in the model
	 * @param message the message format
	 * @param args the arguments of the message
	 */
	public void error(String path, String message, Object... args) {
		logger.error("{}: {}", path, format(message, args));
	}

	/**
	 * Reports a model artifact that is read but may lead to an inconsistent model.
	 *
	 * @param path the path of the artifact in the model
	 * @param message the message format
	 * @param args the arguments of the message
	 */
	public void warning(String path, String message, Object... args) {
		logger.warn("{}: {}", path, format(message, args));
	}

	/**
	 * Reports a construct of the model that is read only in part.
	 *
	 * @param path the path of the artifact in the model
	 * @param message the message format
	 * @param args the arguments of the message
	 */
	public void unsupported(String path, String message, Object... args) {
		logger.warn("{}: {}", path, format(message, args));
	}

	/**
	 * Reports a property of the model that the reader does not know and skips.
	 *
	 * @param path the path of the artifact in the model
	 * @param message the message format
	 * @param args the arguments of the message
	 */
	public void unrecognized(String path, String message, Object... args) {
		logger.debug("{}: {}", path, format(message, args));
	}

	private static String format(String message, Object... args) {
		// A message without arguments is taken as it is, so a '%' in it needs no escaping.
		return args.length == 0 ? message : String.format(message, args);
	}
}
