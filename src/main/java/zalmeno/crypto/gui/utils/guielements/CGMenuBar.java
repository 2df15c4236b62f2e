package zalmeno.crypto.gui.utils.guielements;

import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.SpanContainer;

/**
 * The title bar of a panel: its title and a close icon. The minimal bar draws no minimize or
 * maximize button.
 */
public class CGMenuBar {
	/**
	 * Texts of the bar, such as the close icon's tooltip.
	 */
	private static final I18N i18n = I18N.getInstance("zalmeno/crypto/gui/i18n/i18n");

	private final DivContainer bar;
	private final DivContainer title;

	/**
	 * Set the parent before building: the constructor reads its id and fails on a null parent.
	 */
	public static class MinimalMenuBarBuilder {
		private String appTitle;
		private DOMElement parent;
		private Listener<Event> onExitClick;
		private View view;

		public MinimalMenuBarBuilder setAppTitle(String appTitle) {
			this.appTitle = appTitle;
			return this;
		}

		/** The minimal bar draws no maximize button, whatever is asked. */
		public MinimalMenuBarBuilder setIsMaximizable(boolean maximizable) {
			return this;
		}

		/** The minimal bar draws no minimize button, whatever is asked. */
		public MinimalMenuBarBuilder setIsMinimizable(boolean minimizable) {
			return this;
		}

		/** @param parent the element the bar is drawn in, as its first child when built first */
		public MinimalMenuBarBuilder setParent(DOMElement parent) {
			this.parent = parent;
			return this;
		}

		public MinimalMenuBarBuilder setOnExitClick(Listener<Event> onExitClick) {
			this.onExitClick = onExitClick;
			return this;
		}

		public MinimalMenuBarBuilder setView(View view) {
			this.view = view;
			return this;
		}

		public CGMenuBar build() {
			return new CGMenuBar(this);
		}
	}

	public static MinimalMenuBarBuilder getMinimalMenuBarBuilder() {
		return new MinimalMenuBarBuilder();
	}

	private CGMenuBar(MinimalMenuBarBuilder b) {
		// The ids derive from the parent's: parent "p" gives "p_menuBar", "p_menuBarTitle" and
		// "p_menuBarClose", so a second bar on the same parent would repeat them.
		String id = b.parent.getId();
		bar = new DivContainer(id + "_menuBar", b.parent, b.view);
		bar.addClass("cg-menubar");
		title = new DivContainer(id + "_menuBarTitle", bar, b.view);
		title.addClass("cg-menubar-title");
		// A null title leaves the title div empty.
		if (b.appTitle != null) {
			title.setInnerHTML(b.appTitle);
		}
		SpanContainer close = new SpanContainer(id + "_menuBarClose", bar, b.view);
		close.addClass("cg-menubar-close");
		close.setAttribute("title", i18n.get("menu_bar__close"));
		// The entity draws a multiplication sign as the close mark.
		close.setInnerHTML("&times;");
		// Without a listener, clicking the close icon does nothing.
		if (b.onExitClick != null) {
			close.onClick(b.onExitClick);
		}
	}

	/** @param html the title as HTML */
	public void setTitle(String html) {
		title.setInnerHTML(html);
	}

	/** Removes the bar from the page. */
	public void close() {
		// The title and the close icon go with it, since both are inside the bar.
		bar.remove();
	}
}
