package zalmeno.crypto.gui.form.common;

import org.apache.commons.text.StringEscapeUtils;

import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.desktop.DOMEvent;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.observable.ObservableListener;
import zalmeno.desktop.observable.ObservableObject;

/**
 * The bottom of a form: the destination folder, the "same folder as the documents" checkbox, the
 * change-folder button, an optional back button and the next button.
 */
public class PanelOperationArea {
	/**
	 * Texts are looked up on each get, so the language set at that moment applies.
	 */
	private static final I18N i18n = I18N.getInstance("zalmeno/crypto/gui/i18n/i18n");
	/**
	 * Shared by the checkbox, its label's for attribute and the script in
	 * setOutFolderSameAsSource.
	 */
	private static final String SAME_FOLDER_ID = "panelOperationArea_sameFolder";

	private final View view;
	private final Button changeFolderButton;
	private final Button nextButton;

	/**
	 * @param folder the destination folder shown, kept up to date
	 * @param sameFolder run when the checkbox is checked
	 * @param otherFolder run when the checkbox is unchecked
	 * @param back the back button's action; no back button when null
	 */
	public PanelOperationArea(DOMElement parent, View view, ObservableObject<String> folder, Runnable sameFolder,
			Runnable otherFolder, Runnable changeFolder, Runnable back, Runnable next, String nextLabel) {
		this.view = view;
		DivContainer area = new DivContainer("panelOperationArea", parent, view);
		area.addClass("panelOperationArea");

		DivContainer label = new DivContainer("panelOperationArea_destination", area, view);
		label.setInnerHTML(i18n.get("panel_operation_area__destination"));
		DivContainer folderText = new DivContainer("panelOperationArea_folder", area, view);
		folderText.addClass("panelOperationArea_folder");
		// Escaped, so a folder name with < or & shows as text, not markup; null shows as empty.
		folderText.setInnerHTML(html(folder.getValue()));
		// Keeps the shown folder in step with later changes of the value.
		folder.addListener(new ObservableListener<String>() {
			@Override
			protected void run(String value) {
				folderText.setInnerHTML(html(value));
			}
		});

		// The page's value of the checkbox is set to its checked state before the Java listener reads it.
		DOMElement checkbox = new DOMElement("input", SAME_FOLDER_ID, area.getId(), view);
		checkbox.setAttribute("type", "checkbox");
		checkbox.addJavascriptEventListener("change", "function() { this.value = String(this.checked); }");
		// Any value but "true" counts as unchecked, so a missing value runs otherFolder.
		checkbox.addJavaEventListener(DOMEvent.CHANGE, event -> {
			if ("true".equals(event.getValue())) {
				sameFolder.run();
			} else {
				otherFolder.run();
			}
		}, false);
		DOMElement checkboxLabel = new DOMElement("label", SAME_FOLDER_ID + "Label", area.getId(), view);
		checkboxLabel.setAttribute("for", SAME_FOLDER_ID);
		checkboxLabel.setInnerHTML(i18n.get("panel_operation_area__same_folder"));

		changeFolderButton = new Button("panelOperationArea_changeFolder", area, view,
				() -> i18n.get("panel_operation_area__change_folder"));
		changeFolderButton.addClass("cg-button-secondary");
		changeFolderButton.onClick(event -> changeFolder.run());
		// Hidden until showChangeFolderButton is called.
		changeFolderButton.setVisible(false);

		// With no back action, no back button is built at all.
		if (back != null) {
			Button backButton = new Button("panelOperationArea_back", area, view,
					() -> i18n.get("panel_operation_area__back"));
			backButton.addClass("cg-button-secondary");
			backButton.onClick(event -> back.run());
		}

		// nextLabel is fixed at construction and not looked up again in the current language.
		nextButton = new Button("panelOperationArea_next", area, view, () -> nextLabel);
		nextButton.addClass("cg-button");
		nextButton.onClick(event -> next.run());
		// Hidden until showNextButton is called.
		nextButton.setVisible(false);
	}

	private static String html(String folder) {
		return folder == null ? "" : StringEscapeUtils.escapeHtml4(folder);
	}

	public void showNextButton() {
		nextButton.setVisible(true);
	}

	public void hideNextButton() {
		nextButton.setVisible(false);
	}

	public void focusNextButton() {
		nextButton.focus();
	}

	public void showChangeFolderButton() {
		changeFolderButton.setVisible(true);
	}

	public void hideChangeFolderButton() {
		changeFolderButton.setVisible(false);
	}

	/** Checks the box without running anything. */
	public void setOutFolderSameAsSource() {
		// Sets the value as the change script would. A checked state set by script fires no change
		// event, so neither sameFolder nor otherFolder runs.
		view.execute("var e = document.getElementById(" + View.quote(SAME_FOLDER_ID) + "); e.checked = true; e.value = \"true\";");
	}
}
