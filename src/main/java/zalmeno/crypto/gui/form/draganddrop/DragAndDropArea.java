package zalmeno.crypto.gui.form.draganddrop;

import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.desktop.BaseController;
import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.DivContainer;

/**
 * The area files are dropped on or clicked to browse: large on an empty form, a slim bar above a
 * file list.
 */
public class DragAndDropArea {
	private static final I18N i18n = I18N.getInstance("zalmeno/crypto/gui/i18n/i18n");

	private final View view;
	private final DivContainer area;

	/** @param controller unused */
	public DragAndDropArea(String parentId, View view, BaseController controller, String text) {
		this.view = view;
		// The ids are fixed, so two areas on one page would share them.
		area = new DivContainer("dragAndDropArea", parentId, view);
		DivContainer line = new DivContainer("dragAndDropArea_text", area, view);
		// The text is inserted as HTML, exactly as given.
		line.setInnerHTML(text);
		DivContainer browse = new DivContainer("dragAndDropArea_browse", area, view);
		browse.addClass("dragAndDropArea_browse");
		browse.setInnerHTML(i18n.get("drag_drop_area__browse"));
		// Starts large, as for an empty form.
		setLoadStyle();
	}

	/** @param listener run when the area is clicked */
	public void onClickEvent(Runnable listener) {
		area.onClick(event -> listener.run());
	}

	/** @param listener run with the paths of files dropped on the window */
	public void onDropEvent(Listener<Event> listener) {
		// Registered on the whole view, not on this area, so a drop anywhere in the window counts.
		view.onDrop(listener);
	}

	/** The large area of an empty form. */
	public void setLoadStyle() {
		// Each style removes the other first, so the two classes never apply together.
		area.removeClass("dragAndDropArea_slim");
		area.addClass("dragAndDropArea_load");
	}

	/** The slim bar above a file list. */
	public void setSignatureLikeStyle() {
		area.removeClass("dragAndDropArea_load");
		area.addClass("dragAndDropArea_slim");
	}
}
