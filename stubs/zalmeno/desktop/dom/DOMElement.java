// Stand-in for the maker's HTML desktop framework: an element of the page, made and changed from Java.
package zalmeno.desktop.dom;

import static zalmeno.desktop.View.quote;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import zalmeno.desktop.DOMEvent;
import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;

public class DOMElement {
	protected final String id;
	protected final View view;
	private final Map<String, List<Listener<Event>>> listeners = new ConcurrentHashMap<>();
	private volatile boolean displayed = true;

	/** Creates the element in the page under its parent. */
	public DOMElement(String tag, String id, String parentId, View view) {
		this.id = id;
		this.view = view;
		view.addElement(this);
		view.execute("var e = document.createElement(" + quote(tag) + "); e.id = " + quote(id)
				+ "; document.getElementById(" + quote(parentId) + ").appendChild(e);");
	}

	public String getId() {
		return id;
	}

	/** JS that finds this element. */
	protected String js() {
		return "document.getElementById(" + quote(id) + ")";
	}

	public void addClass(String cssClass) {
		view.execute(js() + ".classList.add(" + quote(cssClass) + ");");
	}

	public void removeClass(String cssClass) {
		view.execute(js() + ".classList.remove(" + quote(cssClass) + ");");
	}

	public void setVisible(boolean visible) {
		displayed = visible;
		view.execute(js() + ".style.display = " + (visible ? "\"\"" : "\"none\"") + ";");
	}

	/** Whether the last {@link #setVisible(boolean)} showed the element; true at first. */
	public boolean isDisplayed() {
		return displayed;
	}

	public void setInnerHTML(String html) {
		view.execute(js() + ".innerHTML = " + quote(html) + ";");
	}

	public void setAttribute(String name, String value) {
		view.execute(js() + ".setAttribute(" + quote(name) + ", " + quote(value) + ");");
	}

	public void setStyle(String property, String value) {
		view.execute(js() + ".style.setProperty(" + quote(property) + ", " + quote(value) + ");");
	}

	public void focus() {
		view.execute("var e = " + js() + "; if (e.tabIndex < 0) { e.tabIndex = 0; } e.focus();");
	}

	public void remove() {
		view.removeElement(this);
		view.execute("var e = " + js() + "; if (e) { e.remove(); }");
	}

	public void onClick(Listener<Event> listener) {
		addJavaEventListener(DOMEvent.CLICK, listener, false);
	}

	/** Key presses on the element or inside it, by JS keydown (Escape fires no keypress); the value is the key. */
	public void onKeyPress(Listener<Event> listener) {
		addJavaEventListener(DOMEvent.KEYDOWN, listener, true);
	}

	/** Adds the JS function text as a listener of the event. */
	public void addJavascriptEventListener(String event, String function) {
		view.execute(js() + ".addEventListener(" + quote(event) + ", " + function + ");");
	}

	public void addJavaEventListener(DOMEvent event, Listener<Event> listener, boolean stopPropagation) {
		String type = event.name().toLowerCase();
		List<Listener<Event>> list = listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>());
		if (list.isEmpty()) {
			addJavascriptEventListener(type, "function(ev) {" + (stopPropagation ? " ev.stopPropagation();" : "")
					+ " javaEvent(" + quote(id) + ", ev.type, ev.type == \"keydown\" ? ev.key : this.value); }");
		}
		list.add(listener);
	}

	/** Runs the element's listeners of the JS event type. */
	public void fire(String type, Event event) {
		for (Listener<Event> listener : listeners.getOrDefault(type, List.of())) {
			listener.handle(event);
		}
	}
}
