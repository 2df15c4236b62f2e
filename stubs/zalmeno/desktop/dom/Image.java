// Stand-in for the maker's HTML desktop framework: an image of the page.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class Image extends DOMElement {
	public Image(String id, DOMElement parent, View view) {
		super("img", id, parent.getId(), view);
	}

	public void setSource(String source) {
		setAttribute("src", source);
	}
}
