// Stand-in for the maker's HTML desktop framework: a password field whose text Java keeps in step.
package zalmeno.desktop.dom;

import zalmeno.desktop.DOMEvent;
import zalmeno.desktop.View;

public class PasswordInput extends DOMElement {
	private volatile String text = "";

	public PasswordInput(String id, DOMElement parent, View view) {
		super("input", id, parent.getId(), view);
		setAttribute("type", "password");
		addJavaEventListener(DOMEvent.INPUT, event -> text = event.getValue() == null ? "" : event.getValue(), false);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		view.execute(js() + ".value = " + View.quote(text) + ";");
	}
}
