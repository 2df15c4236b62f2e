/*
 * Builds and refreshes a file column for the decrypt screen out of DOM containers. The constructor
 * lays out a header cell and a body that holds an empty-state message and a content area, then
 * starts in the empty state. Each update call clears the content area and rebuilds one cell per
 * file: a system icon, an escaped and possibly shortened name, an info tooltip with creation and
 * modification dates, and a trash icon that removes the file through the shared
 * FilesToDecryptHandler. showEmptyText and hideEmptyText switch between the message and the
 * content area, and the onEmpty listener runs when a click removes the last file.
 */
package zalmeno.crypto.gui.decrypt.tableview;

import com.sun.jna.Platform;

import zalmeno.crypto.gui.decrypt.model.FilesToDecryptHandler;
import zalmeno.crypto.gui.model.FileToEncrypt;
import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.crypto.gui.utils.guielements.CGTooltip;
import zalmeno.crypto.gui.utils.swt.ImageHandler;
import zalmeno.desktop.DOMEvent;
import zalmeno.desktop.Event;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.Image;
import zalmeno.desktop.dom.Paragraph;
import zalmeno.desktop.dom.SpanContainer;

import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/**
 * 
 * Class that represents one collection of files and handles the rendering of them.
 * 
 *
 */
public class FilesToDecryptColumn {

	private final static EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);
	private final static I18N i18n = I18N
			.getInstance(zalmeno.crypto.gui.decrypt.utils.Constants.I18N_DECRYPT_RESOURCE);

	/**
	 * Both trash images are fetched once per class and shared by every cell; the hover listeners
	 * below swap between them.
	 */
	private final static String trashIcon = ImageHandler.retrieveBase64Image("trash.svg");
	private final static String trashHoverIcon = ImageHandler.retrieveBase64Image("trash_hover.svg");

	private final List<Paragraph> paragraphs = new ArrayList<>();
	private final DOMElement parent;
	private final View view;
	private DivContainer bodyContainer;
	private DivContainer bodyContentContainer;
	private DivContainer emptyTextDummyContainer;
	private DivContainer emptyTextContainer;
	private DivContainer filesToDecryptContainer;
	private final String emptyText;

	/**
	 * Stays null until onEmpty is called; the trash handler checks for null before running it.
	 */
	private Runnable emptyListener = null;

	/**
	 * Taken from getInstance when the column is built, so removals from every cell go to that one
	 * handler.
	 */
	private FilesToDecryptHandler filesToDecryptHandler = FilesToDecryptHandler.getInstance();

	/**
	 * Creates the {@link FilesToDecryptColumn} instance adding the base elements to the view.
	 * @param parent the element the column is attached to
	 * @param emptyText the HTML shown when there are no files
	 * @param view the view the elements belong to
	 */
	public FilesToDecryptColumn(DOMElement parent, String emptyText, final View view) {
		this.parent = parent;
		this.view = view;
		this.emptyText = emptyText;

		DivContainer columnHead = new DivContainer("decrypt_fileColumnHead", this.parent, view);
		columnHead.addClass("fileColumnHead");

		DivContainer container = new DivContainer("decrypt_fileColumnHead_container", columnHead, view);
		container.addClass("fileColumnHead_container");

		DivContainer tableHead = new DivContainer("decrypt_fileColumnHeadCellDocuments", container, view);
		tableHead.addClass("fileColumnHeadCell");
		tableHead.setInnerHTML(i18n.get("decrypt_form__step1__select__table_column1_header"));

		this.bodyContainer = new DivContainer("decrypt_fileColumnBody", this.parent, view);
		this.bodyContainer.addClass("fileColumnBody");

		// The empty-text containers are added to the body before the content container; which of
		// them is visible is set only by showEmptyText and hideEmptyText.
		this.emptyTextDummyContainer = new DivContainer("decrypt_emptyTextDummy", this.bodyContainer, view);
		emptyTextContainer = new DivContainer("decrypt_emptyText", this.bodyContainer, view);
		emptyTextContainer.addClass("decrypt_emptyText");
		emptyTextDummyContainer.addClass("decrypt_emptyTextDummy");
		emptyTextContainer.setInnerHTML(this.emptyText);

		this.bodyContentContainer = new DivContainer("decrypt_fileColumnBodyContent", this.bodyContainer, view);
		this.bodyContentContainer.addClass("fileColumnBodyContent");

		this.filesToDecryptContainer = new DivContainer("decrypt_fileToCryptColumn", this.bodyContentContainer,
				view);

		// The column stays in the empty state until update gets a non-empty list.
		showEmptyText();
	}

	/**
	 * Sets a listener that is run when the list becomes empty after a file has been removed.
	 * @param emptyListener the listener to run
	 */
	public void onEmpty(Runnable emptyListener) {
		this.emptyListener = emptyListener;
	}

	/**
	 * Renders the given {@link FileToEncrypt} list on screen.
	 * @param isDisabled whether removing files is disabled
	 * @param selectedFiles the files to show
	 */
	public synchronized void update(final boolean isDisabled, final List<FileToEncrypt> selectedFiles) {

		// This startBuffering is paired with the stopBuffering below, so any new early exit from
		// this method must still reach stopBuffering.
		view.startBuffering();

		// Clearing the container first lets the index-based ids below be reused on each rebuild
		// without clashing; for example, the second file always gets decrypt_fileToCryptCell_1.
		filesToDecryptContainer.setInnerHTML("");
		this.paragraphs.clear();

		if (selectedFiles.isEmpty()) {
			showEmptyText();
		}

		int i = 0;
		for (final FileToEncrypt fileToEncrypt : selectedFiles) {

			// Runs on every pass, but a single file is enough to switch to the content area.
			hideEmptyText();

			// cell
			DivContainer fileCell = new DivContainer("decrypt_fileToCryptCell_" + i, filesToDecryptContainer, view);
			fileCell.addClass("decrypt_fileToDecryptCell");
			fileCell.addClass("cellContent");

			// The script receives this cell's id, so cellResized can act on this cell alone.
			fileCell.addJavascriptEventListener("resize", "function(evt) {cellResized(\"" + fileCell.getId() + "\");}");

			// icon
			final Image iconFile = new Image("decrypt_filesToDeryptColumn_iconFile_" + i, fileCell, view);
			iconFile.addClass("icon_iconFile");

			// A failed icon lookup is only logged; the row is still built, with the image left
			// without a source.
			try {
				iconFile.setSource(ImageHandler.retrieveSystemIcon(fileToEncrypt, fileToEncrypt.getName()));
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}

			// file to decrypt name
			DivContainer fileName = new DivContainer("decrypt_filesToDecryptColumn_fileToDecryptName_" + i, fileCell,
					view);
			fileName.addClass("decrypt_filesToDecryptColumn_fileToDecryptName");
			fileName.addClass("cg-arialText");

			String filename = fileToEncrypt.getName();
			// Long names are cut before escaping. An 80-character name shows its first 75
			// characters plus "...", 78 characters in all, and because escaping comes after the
			// cut, the cut cannot split an HTML entity.
			if (filename.length() > 75) {
				filename = filename.substring(0, 75) + "...";
			}
			fileName.setInnerHTML(StringEscapeUtils.escapeHtml4(filename));

			String tooltip;
			try {
				// The dates use SimpleDateFormat's default pattern and locale. If reading the
				// attributes throws, the tooltip is the empty string.
				SimpleDateFormat sdf = new SimpleDateFormat();
				BasicFileAttributes fileAttributes = Files.readAttributes(fileToEncrypt.toPath(),
						BasicFileAttributes.class);

				tooltip = i18n.get("decrypt_form__files_to_decrypt_table__file_tooltip",
						sdf.format(fileAttributes.creationTime().toMillis()),
						sdf.format(fileAttributes.lastModifiedTime().toMillis()));
			} catch (IOException e) {
				tooltip = "";
			}

			DivContainer infoIcon = new DivContainer("decrypt_filesToDecryptColumn_tooltipDiv_" + i, fileCell, view);
			infoIcon.addClass("filesToCryptColumn_tooltip");
			
			Image infoImage = new Image("decrypt_filesToDecryptColumn_info_" + i, infoIcon, view);
			infoImage.addClass("filesToDecryptColumn_info");
			infoImage.setSource(ImageHandler.retrieveBase64Image("info.svg"));
		
			SpanContainer container = new SpanContainer("decrypt_tooltipContainer_" + i, infoIcon, view);
			// tooltip is assigned in both the try and the catch, so it is not effectively final;
			// this copy lets the supplier lambda capture it.
			final String _tooltip = tooltip;
			CGTooltip infoTooltip = new CGTooltip("decrypt_tooltip_" + i, container, view, () -> _tooltip);
			infoTooltip.addClass("info_tooltip");
			
			infoImage.addJavascriptEventListener("mouseover", "function() {showCGTooltip(\"" + infoImage.getId() + "\", \"" + infoTooltip.getId() + "\");}");
			infoImage.addJavascriptEventListener("mouseleave", "function() {hideCGTooltip(\"" + infoTooltip.getId() + "\");}");		
			
			view.execute("showCGTooltip(\"" + infoImage.getId() + "\", \"" + infoTooltip.getId() + "\");");
			view.execute("hideCGTooltip(\"" + infoTooltip.getId() + "\");");

			// trash
			Image trash = new Image("decrypt_filesToDecryptColumn_trash_" + i, fileCell, view);
			trash.addClass("icon_trash");
			trash.setSource(trashIcon);

			trash.addJavaEventListener(DOMEvent.MOUSEENTER, event -> trash.setSource(trashHoverIcon), true);
			trash.addJavaEventListener(DOMEvent.MOUSELEAVE, event -> trash.setSource(trashIcon), true);
			
			// The cursor style only signals the disabled state; the click handler below checks
			// isDisabled again before removing anything.
			if (isDisabled) {
				trash.setStyle("cursor", "not-allowed");
			}

			trash.onClick(event -> {
				if (!isDisabled) {
					filesToDecryptHandler.remove(fileToEncrypt);
					// The check reads the selectedFiles list captured from this update call, not a
					// fresh list from the handler.
					if (selectedFiles.isEmpty()) {
						showEmptyText();
						if (this.emptyListener != null) {
							this.emptyListener.run();
						}
					}
				}
			});

			i++;
		}
		view.execute("refreshCellWidth();");
		view.execute("decrypt_loadTooltip();");
		view.stopBuffering();
		// refreshCellWidth runs once inside the buffered block and once again after stopBuffering.
		view.execute("refreshCellWidth()");
		// On macOS only, the view is also redrawn after the rebuild.
		if (Platform.isMac()) {
			view.redraw();
		}
	}

	public void showEmptyText() {
		emptyTextContainer.setVisible(true);
		emptyTextDummyContainer.setVisible(true);
		bodyContentContainer.setVisible(false);
	}

	public void hideEmptyText() {
		emptyTextContainer.setVisible(false);
		emptyTextDummyContainer.setVisible(false);
		bodyContentContainer.setVisible(true);
	}
}
