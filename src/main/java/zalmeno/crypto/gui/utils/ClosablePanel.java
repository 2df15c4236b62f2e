package zalmeno.crypto.gui.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;

/**
 * A panel that can be closed; the close listeners run after the panel's own teardown.
 */
public abstract class ClosablePanel {

	private final List<Runnable> closeListeners = new CopyOnWriteArrayList<>();

	/**
	 * Closes the panel when the key pressed is Escape.
	 */
	protected final Listener<Event> closeOnEsc = event -> {
		// Compares the key's name; every other key is ignored.
		if ("Escape".equals(event.getValue())) {
			close();
		}
	};

	public void onClose(Runnable listener) {
		closeListeners.add(listener);
	}

	public void close() {
		// The panel's own teardown runs first. A listener that throws stops the listeners after
		// it.
		closeInternal();
		for (Runnable listener : closeListeners) {
			listener.run();
		}
	}

	protected abstract void closeInternal();
}
