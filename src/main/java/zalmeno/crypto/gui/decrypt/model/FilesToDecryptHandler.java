/*
 * Keeps one eagerly created shared handler for FileToEncrypt items; getList hands the element
 * class to the inherited typed getList lookup.
 */
package zalmeno.crypto.gui.decrypt.model;

import zalmeno.crypto.gui.model.FileToEncrypt;
import zalmeno.crypto.gui.model.ListHandler;

import java.util.List;

public class FilesToDecryptHandler extends ListHandler<FileToEncrypt> {
	private static FilesToDecryptHandler instance = new FilesToDecryptHandler();
	
	public static FilesToDecryptHandler getInstance() {
		return instance;
	}
	public List<FileToEncrypt> getList() {
		return getList(FileToEncrypt.class);
	}
}
