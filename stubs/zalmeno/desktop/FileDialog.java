// Stand-in for the maker's HTML desktop framework: the native file dialog on the view's window.
package zalmeno.desktop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

public class FileDialog {
	private final View view;
	private final String title;
	private final String[] filterExtensions;

	public FileDialog(View view, String title, String[] filterExtensions) {
		this.view = view;
		this.title = title;
		this.filterExtensions = filterExtensions;
	}

	/** The full paths chosen, or null when cancelled. */
	public List<String> showOpenDialog(boolean multiple) {
		org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(view.getShell(),
				SWT.OPEN | (multiple ? SWT.MULTI : SWT.SINGLE));
		dialog.setText(title);
		dialog.setFilterExtensions(filterExtensions);
		if (dialog.open() == null) {
			return null;
		}
		List<String> paths = new ArrayList<>();
		for (String name : dialog.getFileNames()) {
			paths.add(new File(dialog.getFilterPath(), name).getAbsolutePath());
		}
		return paths;
	}
}
