// Stand-in for the CAPI crypto library: an error of a token, with its numeric code.
package it.actalis.ellips.capi.core;

/**
 * Codes: 1001 PIN or file missing, 2001 wrong PIN, 10033 key file unreadable.
 */
public class CapiException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public CapiException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
