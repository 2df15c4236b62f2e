// Stand-in for the maker's HTML desktop framework: a listener of page or framework events.
package zalmeno.desktop;

@FunctionalInterface
public interface Listener<T> {
	void handle(T event);
}
