package zalmeno.crypto.gui.utils;

import java.util.Locale;
import java.util.ResourceBundle;

import it.actalis.ellips.capi.core.msg.LanguagesCode;
import zalmeno.crypto.gui.facade.Status;

/**
 * Texts of the error codes a file's status can carry.
 */
public class ErrorCodeUtils {

	/**
	 * The text "error_&lt;code&gt;" of the shared bundle in that language, else the status's message.
	 */
	public static String translate(Status status, LanguagesCode language) {
		// The language name is lower-cased as in I18N, with no fallback to the system locale.
		ResourceBundle bundle = ResourceBundle.getBundle("zalmeno/crypto/gui/i18n/i18n",
				new Locale(language.name().toLowerCase()),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		// E.g. code 3002 looks up "error_3002"; a code with no text falls back to the status's
		// message.
		String key = "error_" + status.getErrorCode();
		return bundle.containsKey(key) ? bundle.getString(key) : status.getMessage();
	}
}
