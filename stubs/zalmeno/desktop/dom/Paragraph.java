// Stand-in for the maker's HTML desktop framework: a paragraph of the page with its HTML.
package zalmeno.desktop.dom;

import java.util.function.Supplier;

import zalmeno.desktop.View;

public class Paragraph extends DOMElement {
	public Paragraph(String id, DOMElement parent, View view, Supplier<String> html) {
		super("p", id, parent.getId(), view);
		setInnerHTML(html.get());
	}
}
