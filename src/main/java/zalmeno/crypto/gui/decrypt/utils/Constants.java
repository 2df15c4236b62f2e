package zalmeno.crypto.gui.decrypt.utils;

/**
 * 
 * Class that contains constants used in decrypt view
 * 
 *
 */
public class Constants {

	/**
	 * Path to decrypt i18n resource
	 */
	public static final String I18N_DECRYPT_RESOURCE = "zalmeno/crypto/gui/decrypt/i18n/i18n";
}
