// Stand-in for the CAPI crypto library: the factory of its loggers, on slf4j.
package it.actalis.ellips.capi.logging;

import org.slf4j.LoggerFactory;

public class EllipsLoggerFactory {

	public static EllipsLogger getLogger(String name) {
		return new EllipsLogger(LoggerFactory.getLogger(name));
	}
}
