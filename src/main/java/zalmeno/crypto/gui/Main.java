/*
 * Builds an SWT window of 1000 by 700 pixels and fills it with a View opened on the decrypt form
 * controller. It then runs the event loop, sleeping whenever no events are queued, until the
 * window is disposed, and finally frees the display.
 */
package zalmeno.crypto.gui;

import java.util.Collections;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import zalmeno.crypto.gui.decrypt.DecryptFormController;
import zalmeno.desktop.View;

/**
 * Starts the program: a window showing the decrypt form.
 */
public class Main {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		View view = new View(shell);
		view.open(new DecryptFormController(null, null, Collections.emptyList()));
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
