// Stand-in for the maker's HTML desktop framework: a listener of an observable value.
package zalmeno.desktop.observable;

public abstract class ObservableListener<T> {
	protected abstract void run(T value);
}
