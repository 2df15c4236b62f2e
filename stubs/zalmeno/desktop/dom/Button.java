// Stand-in for the maker's HTML desktop framework: a button of the page with its label.
package zalmeno.desktop.dom;

import java.util.function.Supplier;

import zalmeno.desktop.View;

public class Button extends DOMElement {
	public Button(String id, DOMElement parent, View view, Supplier<String> label) {
		super("button", id, parent.getId(), view);
		setAttribute("type", "button");
		setInnerHTML(label.get());
	}

	public void setDisable(boolean disabled) {
		view.execute(js() + ".disabled = " + disabled + ";");
	}
}
