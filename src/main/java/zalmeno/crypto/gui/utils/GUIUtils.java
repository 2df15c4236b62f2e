package zalmeno.crypto.gui.utils;

import zalmeno.crypto.gui.model.signer.CardSigner;

/**
 * Helpers for element ids.
 */
public class GUIUtils {

	/**
	 * Every character but letters, digits, "_" and "-" becomes "_".
	 */
	public static String cleanId(String text) {
		// E.g. "a b.c" becomes "a_b_c"; accented letters are replaced too.
		return text.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	public static String generateIdFromKeyHandler(String index, CardSigner signer) {
		// The same index and certificate name always give the same id.
		return cleanId(index + "_" + signer.getValidatedCertificate().getCertName());
	}
}
