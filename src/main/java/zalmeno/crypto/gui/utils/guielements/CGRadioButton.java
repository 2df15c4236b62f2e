package zalmeno.crypto.gui.utils.guielements;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;

/**
 * A radio button of a group: clicking it checks it and unchecks the other one of its group. It holds
 * the class {@code cg-radiobutton-checked} exactly while checked.
 */
public class CGRadioButton extends DivContainer {
	private static final String CHECKED = "cg-radiobutton-checked";
	/** Group name to its buttons by id; a button built again with the same id replaces the old one. */
	private static final Map<String, Map<String, CGRadioButton>> groups = new HashMap<>();

	private final String group;
	private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
	private boolean checked;

	public CGRadioButton(String id, DOMElement parent, View view, String label, String group) {
		super(id, parent, view);
		this.group = group;
		addClass("cg-radiobutton");
		setInnerHTML(label);
		// The map is static and shared, so every read and write of it holds this lock.
		synchronized (groups) {
			groups.computeIfAbsent(group, g -> new LinkedHashMap<>()).put(id, this);
		}
		// A click always notifies; only a call from Java can check without running listeners.
		onClick(event -> check(true));
	}

	/** Runs for the radio checked and for the one it unchecks. */
	public void onChange(Runnable listener) {
		changeListeners.add(listener);
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Checks this radio and unchecks the others of its group; nothing happens when it is already checked.
	 * @param notify whether to run the change listeners of this radio and of the one unchecked
	 */
	public void check(boolean notify) {
		// Clicking a checked radio neither unchecks it nor runs listeners.
		if (checked) {
			return;
		}
		CGRadioButton unchecked = null;
		synchronized (groups) {
			// Never null here, because the constructor registered this group. If several were
			// checked, all are unchecked and only the last gets notified.
			for (CGRadioButton other : groups.get(group).values()) {
				if (other != this && other.checked) {
					other.checked = false;
					other.removeClass(CHECKED);
					unchecked = other;
				}
			}
		}
		checked = true;
		addClass(CHECKED);
		// Listeners run after both classes are updated, so each sees the final state of the group.
		if (notify) {
			changeListeners.forEach(Runnable::run);
			if (unchecked != null) {
				unchecked.changeListeners.forEach(Runnable::run);
			}
		}
	}
}
