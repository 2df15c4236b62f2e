// Stand-in for the CAPI crypto library: its shared constants.
package it.actalis.vol.utils;

public class Constants {
	/** Name of the library's logger. */
	public static final String CAPI_LOGGER_NAME = "capi";
}
