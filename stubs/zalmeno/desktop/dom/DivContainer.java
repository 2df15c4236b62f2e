// Stand-in for the maker's HTML desktop framework: a div of the page.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class DivContainer extends DOMElement {
	public DivContainer(String id, String parentId, View view) {
		super("div", id, parentId, view);
	}

	public DivContainer(String id, DOMElement parent, View view) {
		this(id, parent.getId(), view);
	}
}
