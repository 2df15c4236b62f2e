// Stand-in for the maker's HTML desktop framework: a value that tells its listeners of each change.
package zalmeno.desktop.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableObject<T> {
	private final List<ObservableListener<T>> listeners = new CopyOnWriteArrayList<>();
	private volatile T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
		for (ObservableListener<T> listener : listeners) {
			listener.run(value);
		}
	}

	public void addListener(ObservableListener<T> listener) {
		listeners.add(listener);
	}
}
