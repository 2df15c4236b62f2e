package zalmeno.crypto.gui.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The user's settings, read from {@code ~/.crypto-gui/client.properties} on each call.
 */
public class ClientProperties {

	private static final ClientProperties INSTANCE = new ClientProperties();

	private ClientProperties() {
	}

	public static ClientProperties getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the stored value of the setting, else the default value
	 */
	public String get(UserProperties property, String defaultValue) {
		// The file is read again on each call, so edits take effect without a restart.
		File file = new File(System.getProperty("user.home"), ".crypto-gui/client.properties");
		Properties properties = new Properties();
		// With no file, every setting gets its default.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				// A file that cannot be read gives the default instead of an error.
				return defaultValue;
			}
		}
		return properties.getProperty(property.name(), defaultValue);
	}
}
