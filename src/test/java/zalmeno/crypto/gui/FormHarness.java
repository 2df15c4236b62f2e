package zalmeno.crypto.gui;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import zalmeno.crypto.gui.decrypt.DecryptFormController;
import zalmeno.crypto.gui.decrypt.model.FilesToDecryptHandler;
import zalmeno.desktop.View;

/**
 * The decrypt form in a window, opened as Main opens it, driven through its page as a user would.
 * One Display serves the whole run; the settings and the card reader point at temporary folders.
 */
public class FormHarness implements AutoCloseable {
	/**
	 * The card folder the application reads through "capi.cards"; a PKCS#12 file placed there
	 * counts as an inserted card.
	 */
	public static final File CARDS;
	private static final Display display;

	static {
		try {
			// Set in the static block, before any window opens, so the form's settings land in a
			// temporary folder.
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
			CARDS = Files.createTempDirectory("cards").toFile();
			System.setProperty("capi.cards", CARDS.getPath());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		// SWT allows one Display at a time, so every harness shares this one and must run on this
		// thread.
		display = new Display();
	}

	public final View view;
	private final Shell shell;
	private final Browser browser;

	public FormHarness() {
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		view = new View(shell);
		view.open(new DecryptFormController(null, null, Collections.emptyList()));
		shell.open();
		// Takes the shell's first child to be the view's Browser.
		browser = (Browser) shell.getChildren()[0];
		// The constructor returns only once the form is in the page.
		waitFor("document.getElementById('panelOperationArea') != null");
	}

	public Object eval(String expression) {
		// Browser.evaluate runs the text as a function body, so it needs "return" to yield a
		// value.
		return browser.evaluate("return " + expression + ";");
	}

	/** Pumps events until the JS condition holds; fails after 15 s. */
	public void waitFor(String condition) {
		waitFor(() -> Boolean.TRUE.equals(eval(condition)), condition);
	}

	public void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			// When the queue is empty, sleep 5 ms instead of spinning. The condition is checked
			// before the deadline, so a late success still passes.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Pumps events for the time given. */
	public void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Runs through waitFor, so asking for more than 15000 ms fails with a timeout.
		waitFor(() -> System.currentTimeMillis() > end, "time");
	}

	public void click(String id) {
		waitFor(() -> exists(id), id);
		// Waits first, since clicking a missing element would fail in the page.
		browser.execute("document.getElementById('" + id + "').click();");
	}

	/** Types into an input: sets its value and fires input and keyup. */
	public void type(String id, String text) {
		waitFor(() -> exists(id), id);
		// The text is put in single quotes as is, so it must hold no single quote or backslash.
		browser.execute("var e = document.getElementById('" + id + "'); e.value = '" + text + "';"
				+ " e.dispatchEvent(new Event('input')); e.dispatchEvent(new Event('keyup'));");
	}

	/** Presses Escape as SWT hands it to the Browser: as a traversal. */
	public void escape() {
		org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
		// SWT hands Escape to the Browser as a traversal, not a key event.
		event.detail = SWT.TRAVERSE_ESCAPE;
		browser.notifyListeners(SWT.Traverse, event);
	}

	public void drop(File... files) {
		view.drop(Arrays.stream(files).map(File::getAbsolutePath).toArray(String[]::new));
	}

	public boolean exists(String id) {
		return Boolean.TRUE.equals(eval("document.getElementById('" + id + "') != null"));
	}

	/** Whether the element is laid out: it and its parents are displayed. */
	public boolean shown(String id) {
		// getClientRects is empty when the element or an ancestor is not displayed.
		return Boolean.TRUE.equals(eval("(function(e) { return e != null && e.getClientRects().length > 0; })"
				+ "(document.getElementById('" + id + "'))"));
	}

	public void waitShown(String id) {
		waitFor(() -> shown(id), id + " shown");
	}

	public String text(String id) {
		waitFor(() -> exists(id), id);
		return (String) eval("document.getElementById('" + id + "').textContent");
	}

	/** The number of files listed. */
	public int listed() {
		// evaluate returns JS numbers as Double, hence the Number cast.
		return ((Number) eval("document.querySelectorAll('.decrypt_fileToDecryptCell').length")).intValue();
	}

	@Override
	public void close() {
		shell.dispose();
		// The handler is a singleton, so it is cleared to start the next test with no files. The
		// pump lets the dispose events run.
		FilesToDecryptHandler.getInstance().clear();
		pump(50);
	}
}
