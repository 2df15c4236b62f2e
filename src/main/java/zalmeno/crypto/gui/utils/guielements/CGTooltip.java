package zalmeno.crypto.gui.utils.guielements;

import java.util.function.Supplier;

import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;

/**
 * A tooltip with its HTML, shown and hidden by the page's {@code showCGTooltip} and {@code hideCGTooltip}.
 */
public class CGTooltip extends DivContainer {
	public CGTooltip(String id, DOMElement parent, View view, Supplier<String> html) {
		super(id, parent, view);
		addClass("cg-tooltip");
		// The supplier is read once, here; later changes to its result are not drawn.
		setInnerHTML(html.get());
	}
}
