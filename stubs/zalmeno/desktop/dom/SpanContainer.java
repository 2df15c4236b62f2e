// Stand-in for the maker's HTML desktop framework: a span of the page.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class SpanContainer extends DOMElement {
	public SpanContainer(String id, DOMElement parent, View view) {
		super("span", id, parent.getId(), view);
	}
}
