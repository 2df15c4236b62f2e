package zalmeno.crypto.gui.properties;

/**
 * The user's settings, named as in the settings file.
 */
public enum UserProperties {
	/**
	 * The constant names are the keys in the file; after a rename, values stored under the old
	 * name are no longer read.
	 */
	OUTPUT_FOLDER_SAME_AS_DOCUMENT_FOLDER, OPEN_FOLDER_BEHAVIOR, LANGUAGE
}
