// Stand-in for the CAPI crypto library: its logger, on slf4j.
package it.actalis.ellips.capi.logging;

import org.slf4j.Logger;

public class EllipsLogger {
	private final Logger logger;

	EllipsLogger(Logger logger) {
		this.logger = logger;
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
