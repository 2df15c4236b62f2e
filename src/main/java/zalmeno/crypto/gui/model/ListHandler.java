/*
 * Keeps items in a list guarded by its own monitor. Each mutator changes the list under that lock,
 * then changed() takes a snapshot under the lock. It hands that snapshot to every listener on the
 * caller's thread, outside the lock. Listeners live in a CopyOnWriteArrayList, so they can be
 * added or removed while a notification runs.
 */
package zalmeno.crypto.gui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zalmeno.desktop.Listener;

/**
 * A thread-safe list. Every change runs the listeners, outside the lock, with a copy of the list.
 */
public class ListHandler<T> {
	private final List<T> list = new ArrayList<>();
	private final List<Listener<List<T>>> listeners = new CopyOnWriteArrayList<>();

	public void add(T item) {
		synchronized (list) {
			list.add(item);
		}
		changed();
	}

	public void addAll(Collection<? extends T> items) {
		synchronized (list) {
			list.addAll(items);
		}
		changed();
	}

	/**
	 * Listeners are notified even when the item was absent and nothing changed.
	 */
	public void remove(T item) {
		synchronized (list) {
			list.remove(item);
		}
		changed();
	}

	public void removeAll(Collection<? extends T> items) {
		synchronized (list) {
			list.removeAll(items);
		}
		changed();
	}

	public void clear() {
		synchronized (list) {
			list.clear();
		}
		changed();
	}

	public boolean contains(T item) {
		synchronized (list) {
			return list.contains(item);
		}
	}

	/** A new list of the items of that class. */
	public List<T> getList(Class<T> type) {
		// Passing the element type itself returns every item.
		List<T> items = new ArrayList<>();
		synchronized (list) {
			for (T item : list) {
				if (type.isInstance(item)) {
					items.add(item);
				}
			}
		}
		return items;
	}

	public void addListener(Listener<List<T>> listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener<List<T>> listener) {
		listeners.remove(listener);
	}

	private void changed() {
		List<T> copy;
		synchronized (list) {
			copy = new ArrayList<>(list);
		}
		for (Listener<List<T>> listener : listeners) {
			// A listener that throws stops the later listeners and reaches the mutator's caller,
			// after the list has already changed.
			listener.handle(copy);
		}
	}
}
