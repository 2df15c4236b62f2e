package zalmeno.crypto.gui.facade;

/** Outcome level of an operation or of one file. */
public enum StatusLevel {
	/**
	 * DecryptFacade uses WARNING when some, but not all, files were decrypted.
	 */
	SUCCESS, WARNING, ERROR
}
