package zalmeno.crypto.gui.utils.guielements;

import static zalmeno.desktop.View.quote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import zalmeno.desktop.DOMEvent;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;

/**
 * A select of the page whose options each hold a Java value, found by the option's id (its value in
 * the page).
 */
public class CGComboBox<T> extends DOMElement {
	private final Map<String, T> options = new LinkedHashMap<>();
	private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
	/**
	 * Written by the page's change event and by selectFirst, and read without a lock; volatile so
	 * a read sees the latest write.
	 */
	private volatile String selectedId;
	private String selectedClass = "cg-combobox-selected";

	/** @param containerId unused */
	public CGComboBox(String id, DOMElement parent, View view, String containerId) {
		super("select", id, parent.getId(), view);
		addClass("cg-combobox");
		addClass(selectedClass);
		// The value is stored before the listeners run, so each listener reads the new selection
		// through getSelectedValue.
		addJavaEventListener(DOMEvent.CHANGE, event -> {
			selectedId = event.getValue();
			changeListeners.forEach(Runnable::run);
		}, false);
	}

	/** Adds an option showing the label as text. */
	public void addOption(T value, String label, String optionId) {
		// An id already present keeps its first place in the map with the new value, while the
		// page gains a second option.
		options.put(optionId, value);
		view.execute("var o = document.createElement(\"option\"); o.value = " + quote(optionId) + "; o.textContent = "
				+ quote(label) + "; " + js() + ".appendChild(o);");
	}

	public void removeAllOptions() {
		options.clear();
		// Cleared so getSelectedValue returns null until the next selection.
		selectedId = null;
		setInnerHTML("");
	}

	/**
	 * A copy in the order the options were added; changing it leaves the options alone.
	 */
	public List<String> getOptionIDs() {
		return new ArrayList<>(options.keySet());
	}

	/** Selects the first option and runs the change listeners. */
	public void selectFirst() {
		// With no options nothing is selected and no listener runs.
		if (options.isEmpty()) {
			return;
		}
		selectedId = options.keySet().iterator().next();
		view.execute(js() + ".value = " + quote(selectedId) + ";");
		changeListeners.forEach(Runnable::run);
	}

	/** The value of the selected option, or null. */
	public T getSelectedValue() {
		// Read once, so the null check and the lookup use the same id even if a change event lands
		// between them.
		String id = selectedId;
		return id == null ? null : options.get(id);
	}

	/** Runs after a selection from Java or from the page. */
	public void onChange(Runnable listener) {
		changeListeners.add(listener);
	}

	/** Replaces the select's class {@code cg-combobox-selected} (or its last replacement) with the given one. */
	public void replaceSelectedComboboxClass(String cssClass) {
		// The remembered name is removed first, so the select carries only one such class at a
		// time.
		removeClass(selectedClass);
		selectedClass = cssClass;
		addClass(cssClass);
	}

	public void addComboBoxClass(String cssClass) {
		addClass(cssClass);
	}
}
