package com.sap.cds.reflect.impl.reader.issuecollector;

import org.slf4j.LoggerFactory;

/** Creates the {@link IssueCollector} of a reading class. */
public class IssueCollectorFactory {

	private IssueCollectorFactory() {
	}

	/**
	 * Returns an {@link IssueCollector} that reports to the log of the given class.
	 *
	 * @param clazz the reading class
	 * @return the {@link IssueCollector}
	 */
	public static IssueCollector getIssueCollector(Class<?> clazz) {
		return new IssueCollector(LoggerFactory.getLogger(clazz));
	}
}
