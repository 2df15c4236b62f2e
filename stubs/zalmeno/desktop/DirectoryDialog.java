// Stand-in for the maker's HTML desktop framework: the native folder dialog on the view's window.
package zalmeno.desktop;

public class DirectoryDialog {
	private final org.eclipse.swt.widgets.DirectoryDialog dialog;

	public DirectoryDialog(View view, String message) {
		dialog = new org.eclipse.swt.widgets.DirectoryDialog(view.getShell());
		dialog.setMessage(message);
	}

	public void setInitialDirectory(String directory) {
		dialog.setFilterPath(directory);
	}

	/** The folder chosen, or null when cancelled. */
	public String show() {
		return dialog.open();
	}
}
