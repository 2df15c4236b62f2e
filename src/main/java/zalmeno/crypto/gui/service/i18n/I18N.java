package zalmeno.crypto.gui.service.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.properties.UserProperties;

/**
 * Texts of one bundle in the user's language.
 */
public class I18N {

	private final String bundle;

	private I18N(String bundle) {
		this.bundle = bundle;
	}

	/**
	 * @param bundle the bundle's base name, e.g. {@code zalmeno/crypto/gui/decrypt/i18n/i18n}
	 */
	public static I18N getInstance(String bundle) {
		// A new instance on each call; nothing is cached here.
		return new I18N(bundle);
	}

	/**
	 * @return the text of the key; with arguments, formatted by {@link MessageFormat}
	 */
	public String get(String key, Object... args) {
		// Italian by default. The setting is lower-cased, so "EN" and "en" both pick the en
		// bundle.
		String language = ClientProperties.getInstance().get(UserProperties.LANGUAGE, "IT").toLowerCase(Locale.ROOT);
		ResourceBundle texts = ResourceBundle.getBundle(bundle, new Locale(language),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		// A missing key throws MissingResourceException.
		String text = texts.getString(key);
		return args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
