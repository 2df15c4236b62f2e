package zalmeno.crypto.gui.utils.files;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.swt.program.Program;

/**
 * File system checks and the system's file browser.
 */
public class FileSystemUtils {

	/**
	 * A folder is writable when a file can be created and deleted in it.
	 */
	public static boolean testWritableDir(File dir) {
		try {
			// Tests with a real create and delete, not just permission bits. A null dir tests the
			// system temp folder.
			return File.createTempFile("write_test", ".tmp", dir).delete();
		} catch (IOException | SecurityException e) {
			return false;
		}
	}

	/**
	 * True when the list is not empty and every file has the same parent folder.
	 */
	public static boolean areFilesInSameFolder(List<? extends File> files) {
		if (files == null || files.isEmpty()) {
			return false;
		}
		File parent = files.get(0).getAbsoluteFile().getParentFile();
		for (File file : files) {
			// Compared after making each path absolute, so relative and absolute paths to one
			// folder match.
			if (!parent.equals(file.getAbsoluteFile().getParentFile())) {
				return false;
			}
		}
		return true;
	}

	public static void openFolder(File folder) {
		// Opens the folder with the system's default program for that path.
		Program.launch(folder.getAbsolutePath());
	}
}
