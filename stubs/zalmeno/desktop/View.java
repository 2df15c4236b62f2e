// Stand-in for the maker's HTML desktop framework: the window's page on SWT's Browser, with page events,
// buffered JS and file drops.
package zalmeno.desktop;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zalmeno.desktop.annotation.JSFunction;
import zalmeno.desktop.dom.DOMElement;

public class View {
	private static final Logger logger = LoggerFactory.getLogger(View.class);

	private final Shell shell;
	private final Browser browser;
	private final Map<String, DOMElement> elements = new ConcurrentHashMap<>();
	private final List<String> buffer = new ArrayList<>();
	private int buffering = 0;
	private volatile boolean dragAndDropEnabled = true;
	private Listener<Event> dropListener;

	private interface Work {
		void run() throws Exception;
	}

	public View(Shell shell) {
		this.shell = shell;
		browser = new Browser(shell, SWT.NONE);
		// The page's calls only queue the Java work: running JS while the page waits on a call deadlocks.
		new BrowserFunction(browser, "javaEvent") {
			@Override
			public Object function(Object[] arguments) {
				String id = String.valueOf(arguments[0]);
				String type = String.valueOf(arguments[1]);
				String value = arguments.length > 2 && arguments[2] != null ? String.valueOf(arguments[2]) : null;
				later(() -> {
					DOMElement element = elements.get(id);
					if (element != null) {
						element.fire(type, new Event(value, null));
					}
				});
				return null;
			}
		};
		// SWT takes Escape for its own traversal before WebKit sees it: hand it to the page as a keydown.
		browser.addListener(SWT.Traverse, event -> {
			if (event.detail == SWT.TRAVERSE_ESCAPE) {
				event.doit = false;
				browser.execute("(document.activeElement || document.body).dispatchEvent("
						+ "new KeyboardEvent(\"keydown\", {key: \"Escape\", bubbles: true}));");
			}
		});
		removeWebKitDropTarget();
		DropTarget target = new DropTarget(browser, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(FileTransfer.getInstance());
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				if (event.detail == DND.DROP_DEFAULT) {
					event.detail = DND.DROP_COPY;
				}
			}

			@Override
			public void drop(DropTargetEvent event) {
				if (event.data instanceof String[]) {
					View.this.drop((String[]) event.data);
				}
			}
		});
	}

	/** WebKit takes file drops itself and hides their paths, so its own drop target is removed. */
	private void removeWebKitDropTarget() {
		try {
			Field webBrowser = Browser.class.getDeclaredField("webBrowser");
			webBrowser.setAccessible(true);
			Object webKit = webBrowser.get(browser);
			Field webView = webKit.getClass().getDeclaredField("webView");
			webView.setAccessible(true);
			GTK3.gtk_drag_dest_unset(webView.getLong(webKit));
		} catch (ReflectiveOperationException | RuntimeException e) {
			logger.warn("File drops may not reach the window: {}", e.toString());
		}
	}

	private void later(Work work) {
		shell.getDisplay().asyncExec(() -> {
			try {
				work.run();
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		});
	}

	/** Sets the controller's view, makes its {@link JSFunction} methods callable from the page and shows the page. */
	public void open(BaseController controller) {
		controller.view = this;
		for (Method method : controller.getClass().getMethods()) {
			if (method.isAnnotationPresent(JSFunction.class) && method.getParameterCount() == 0) {
				new BrowserFunction(browser, method.getName()) {
					@Override
					public Object function(Object[] arguments) {
						later(() -> method.invoke(controller));
						return null;
					}
				};
			}
		}
		try (InputStream in = controller.getClass().getResourceAsStream(controller.getPage())) {
			browser.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read page " + controller.getPage(), e);
		}
	}

	public Shell getShell() {
		return shell;
	}

	/** A JS string literal holding the text. */
	public static String quote(String text) {
		return text == null ? "null" : "\"" + StringEscapeUtils.escapeEcmaScript(text) + "\"";
	}

	public void addElement(DOMElement element) {
		elements.put(element.getId(), element);
	}

	public void removeElement(DOMElement element) {
		elements.remove(element.getId(), element);
	}

	/** Runs the script, or keeps it for the last {@link #stopBuffering()} while buffering. */
	public void execute(String script) {
		synchronized (buffer) {
			if (buffering > 0) {
				buffer.add(script);
				return;
			}
		}
		run(script);
	}

	private void run(String script) {
		if (Display.getCurrent() == null) {
			shell.getDisplay().asyncExec(() -> run(script));
		} else if (!browser.isDisposed()) {
			browser.execute(script);
		}
	}

	public void startBuffering() {
		synchronized (buffer) {
			buffering++;
		}
	}

	/** The last of nested stops runs the kept scripts as one, each in its own try so one error stops no other. */
	public void stopBuffering() {
		StringBuilder batch = new StringBuilder();
		synchronized (buffer) {
			if (buffering == 0 || --buffering > 0) {
				return;
			}
			for (String script : buffer) {
				batch.append("try {\n").append(script).append("\n} catch (e) { console.error(e); }\n");
			}
			buffer.clear();
		}
		if (batch.length() > 0) {
			run(batch.toString());
		}
	}

	public void redraw() {
		shell.getDisplay().asyncExec(() -> browser.redraw());
	}

	public void setDragAndDropEnabled(boolean enabled) {
		dragAndDropEnabled = enabled;
	}

	public void onDrop(Listener<Event> listener) {
		dropListener = listener;
	}

	/** Hands the dropped paths to the drop listener while drag and drop is enabled. */
	public void drop(String[] files) {
		if (dragAndDropEnabled && dropListener != null) {
			try {
				dropListener.handle(new Event(null, files));
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
