/*
 * Builds the window shown after a decrypt run, choosing its title, icons, messages and file tables
 * from the status level of the OperationResult it is given. The constructor builds the whole tree
 * between startBuffering and stopBuffering and then branches on the level. ERROR lists every file
 * with its translated error, WARNING splits the files into a failed table and a decrypted table
 * through showWarningOutcome, and SUCCESS shows a message and a button that opens the output
 * folder. openDestinationFolder serves both that button and the automatic open that follows
 * construction, and closeInternal tears the tree down.
 */
package zalmeno.crypto.gui.decrypt.panels;

import zalmeno.crypto.gui.facade.StatusLevel;
import zalmeno.crypto.gui.model.FileToEncrypt;
import zalmeno.crypto.gui.model.OperationResult;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.properties.UserProperties;
import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.crypto.gui.utils.ClosablePanel;
import zalmeno.crypto.gui.utils.ErrorCodeUtils;
import zalmeno.crypto.gui.utils.GUIUtils;
import zalmeno.crypto.gui.utils.files.FileSystemUtils;
import zalmeno.crypto.gui.utils.guielements.CGMenuBar;
import zalmeno.crypto.gui.utils.guielements.CGTable;
import zalmeno.crypto.gui.utils.swt.ImageHandler;
import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.Image;
import zalmeno.desktop.dom.Paragraph;

import it.actalis.ellips.capi.core.msg.LanguagesCode;
import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class DecryptOutcomePanel extends ClosablePanel {

	private static final EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);

	private static final I18N i18n = I18N.getInstance(zalmeno.crypto.gui.decrypt.utils.Constants.I18N_DECRYPT_RESOURCE);

	/**
	 * Shared with the helper methods, which create their elements in the same view the constructor
	 * buffers.
	 */
	private View view;

	private CGMenuBar menuBar;

	private DivContainer mainContainer;

	private DivContainer windowArea;

	private DivContainer outcomeArea;

	private DivContainer operationArea;

	private Button showDocumentButton;

	private Button closeButton;

	private List<FileToEncrypt> files;

	private Listener<Event> closeListener;

	private Listener<Event> showDocumentListener;

	/**
	 * Kept after construction because openDestinationFolder reads its destination folder and
	 * processed files when the button is clicked.
	 */
	private OperationResult<File> result;

	/**
	 * The result parameter is a raw type stored as OperationResult<File>, and
	 * openDestinationFolder calls getParentFile on its processed files.
	 */
	public DecryptOutcomePanel(DOMElement parentElement, View view, List<FileToEncrypt> files,
			OperationResult result) {
		super();
		this.view = view;
		this.files = files;
		this.result = result;

		// Paired with stopBuffering further down, so every element of the panel is created between
		// the two calls.
		view.startBuffering();

		mainContainer = new DivContainer("decrypt_OutcomePanel_mainContainer", parentElement, view);
		mainContainer.addClass("outcomePanel_mainContainer");

		DivContainer dummy = new DivContainer("decrypt_OutcomePanel_dummy", mainContainer, view);
		dummy.addClass("dummy");

		DivContainer panel = new DivContainer("decrypt_OutcomePanel", mainContainer, view);
		panel.addClass("outcomePanel");

		// The menu bar's exit action calls close(), the same path as the close button and the Esc
		// handler.
		menuBar = CGMenuBar.getMinimalMenuBarBuilder().setParent(panel).setView(view).setIsMaximizable(false)
				.setIsMinimizable(false).setOnExitClick(e -> close()).build();

		windowArea = new DivContainer("decrypt_OutcomePanel_windowArea", panel, view);
		windowArea.addClass("decrypt_OutcomePanel_windowArea");

		outcomeArea = new DivContainer("decrypt_OutcomePanel_outcomeArea", windowArea, view);
		outcomeArea.addClass("outcomePanel_outcomeArea");

		operationArea = new DivContainer("decrypt_OutcomePanel_operationArea", windowArea, view);
		operationArea.addClass("outcomePanel_operationArea");

		// A level with no case here adds nothing to the outcome and operation areas, but the close
		// button below is still added.
		switch (result.getStatus().getLevel()) {

			case ERROR:

				// Both branches pass the file count, so only the choice of singular or plural key
				// depends on the size.
				if (this.files.size() == 1) {
					menuBar.setTitle(i18n.get("decrypt_outcome_panel__menubar_error_single_file__label", this.files.size()));
				}
				else {
					menuBar.setTitle(i18n.get("decrypt_outcome_panel__menubar_error_multiple_files__label",this.files.size()));
				}

				Image errorIcon = new Image("decrypt_OutcomePanel_errorIcon", outcomeArea, view);
				errorIcon.addClass("outcomePanel_icon");
				errorIcon.setSource(ImageHandler.retrieveBase64Image("error.svg"));

				// The text supplier reads the files list when it is called, not when the paragraph
				// is built.
				Paragraph errorOutcome = new Paragraph("decrypt_OutcomePanel_outcome", outcomeArea, view,  () -> {
					if (files.size() == 1) {
						return i18n.get("decrypt_outcome_panel__document_in_error__label");
					}
					else {
						return i18n.get("decrypt_outcome_panel__documents_in_error__label", files.size());
					}
				});
				errorOutcome.addClass("outcomePanel_outcome");

				DivContainer errorDocumentsTableArea = new DivContainer("decrypt_OutcomePanel_errorDocumentsTableArea", outcomeArea, view);
				errorDocumentsTableArea.addClass("outcomePanel_errorDocumentsTableArea");

				// In the ERROR case every file goes into the error table, whatever its own
				// per-file result is.
				addErrorFileRows(errorDocumentsTableArea, files);

				break;

			case WARNING:

				showWarningOutcome();

				break;

			case SUCCESS:

				if (this.files.size() == 1) {
					menuBar.setTitle(i18n.get("decrypt_outcome_panel__menubar_success_single_file_label", this.files.size()));
				} else {
					menuBar.setTitle(i18n.get("decrypt_outcome_panel__menubar_success_multiple_files__label",this.files.size()));
				}

				DivContainer successMessageArea = new DivContainer("decrypt_outcome_panel_mainMessageContainer", outcomeArea, view);

				Image successIcon = new Image("decrypt_OutcomePanel_successIcon", successMessageArea, view);
				successIcon.addClass("outcomePanel_icon");
				successIcon.setSource(ImageHandler.retrieveBase64Image("success.svg"));

				Paragraph successOutcome = new Paragraph("decrypt_OutcomePanel_outcome", successMessageArea, view, () -> {
					if (files.size() == 1) {
						return i18n.get("decrypt_outcome_panel__document_decrypted_correctly__label");
					}
					else {
						return i18n.get("decrypt_outcome_panel__documents_decrypted_correctly__label", files.size());
					}
				});
				successOutcome.addClass("outcomePanel_outcome");

				showDocumentButton = new Button("decrypt_OutcomePanel_operationArea_showDocumentButton", operationArea,
						view, () -> i18n.get("decrypt_outcome_panel__show_documents__label"));
				showDocumentButton.addClass("cg-button-secondary");
				showDocumentButton.addClass("operationArea_showDocumentButton");

				showDocumentListener = event -> {
					openDestinationFolder();
					close();
				};

				showDocumentButton.onClick(showDocumentListener);

				// The button stays visible only when the open-folder property is not "true" and a
				// folder can be found, either as an explicit destination or because all processed
				// files share one folder. With the property "true" it is hidden, because the
				// folder opens automatically below. With the property "false", no destination and
				// files in two folders, it is hidden because openDestinationFolder would return
				// without opening anything.
				if(!(!"true".equals(ClientProperties.getInstance().get(UserProperties.OPEN_FOLDER_BEHAVIOR, "false")) && (result.getDestinationFolder() != null || FileSystemUtils.areFilesInSameFolder(result.getProcessedFiles())))) {
					showDocumentButton.setVisible(false);
				}

				break;
		}

		// Created after the switch for every level, so it follows the show-documents button in the
		// operation area.
		closeListener = event -> close();
		closeButton = new Button("decrypt_OutcomePanel_operationArea_closeButton", operationArea, view,
				() -> i18n.get("decrypt_outcome_panel__close__button"));
		closeButton.addClass("cg-button-secondary");
		closeButton.addClass("outcomePanel_operationArea_closeButton");
		closeButton.onClick(closeListener);
		closeButton.focus();
		view.stopBuffering();

		// The automatic open also runs for WARNING, so a partly failed run still opens the folder.
		// It runs after stopBuffering, once the panel is built.
		if("true".equals(ClientProperties.getInstance().get(UserProperties.OPEN_FOLDER_BEHAVIOR, "false")) && !result.getStatus().getLevel().equals(StatusLevel.ERROR)
				) {
			openDestinationFolder();
		}

		// Focus ends on the main container, overriding the close button focus set earlier, so that
		// the inherited closeOnEsc handler receives key presses.
		mainContainer.focus();
		mainContainer.onKeyPress(closeOnEsc);
	}

	/**
	 * Titles the window with the full file count and then renders an error section and a success
	 * section. Both sections are always built, even when one of the lists is empty.
	 */
	private void showWarningOutcome() {
		if (files.size() == 1) {
			menuBar.setTitle(i18n.get("decrypt_outcome_panel__menubar_warning_single_file__label", this.files.size()));
		} else {
			menuBar.setTitle(i18n.get("decrypt_outcome_panel__menubar_warning_multiple_files__label", this.files.size()));
		}

		List<FileToEncrypt> errorFiles = new ArrayList<>();
		List<FileToEncrypt> successFiles = new ArrayList<>();

		for (FileToEncrypt file : files) {
			// A file counts as decrypted only when its per-file result is non-null and not ERROR.
			// For example, three files with results SUCCESS, null and ERROR give one success and
			// two errors.
			if (file.getEncrytpResult() != null && !StatusLevel.ERROR.equals(file.getEncrytpResult().getLevel())) {
				successFiles.add(file);
			} else {
				errorFiles.add(file);
			}
		}

		// ERROR
		Image errorIcon = new Image("decrypt_OutcomePanel_errorIcon", outcomeArea, view);
		errorIcon.addClass("outcomePanel_icon");
		errorIcon.setSource(ImageHandler.retrieveBase64Image("error.svg"));

		// An empty list takes the plural branch, so the label is built with a count of zero.
		Paragraph errorOutcome = new Paragraph("decrypt_OutcomePanel_errorOutcome", outcomeArea, view, () -> {
			if (errorFiles.size() == 1) {
				return i18n.get("decrypt_outcome_panel__document_in_error__label");
			} else {
				return i18n.get("decrypt_outcome_panel__documents_in_error__label", errorFiles.size());
			}
		});
		errorOutcome.addClass("outcomePanel_outcome");

		DivContainer errorDocumentsTableArea = new DivContainer("decrypt_OutcomePanel_errorDocumentsTableArea",
				outcomeArea, view);
		errorDocumentsTableArea.addClass("outcomePanel_errorDocumentsTableArea");

		addErrorFileRows(errorDocumentsTableArea, errorFiles);

		// SUCCESS
		Image successIcon = new Image("decrypt_OutcomePanel_successIcon", outcomeArea, view);
		successIcon.addClass("outcomePanel_icon");
		successIcon.setSource(ImageHandler.retrieveBase64Image("success.svg"));

		Paragraph successOutcome = new Paragraph("decrypt_OutcomePanel_successOutcome", outcomeArea, view, () -> {
			if (successFiles.size() == 1) {
				return i18n.get("decrypt_outcome_panel__document_success__label");
			} else {
				return i18n.get("decrypt_outcome_panel__documents_success__label", successFiles.size());
			}
		});
		successOutcome.addClass("outcomePanel_outcome");

		DivContainer successDocumentsTableArea = new DivContainer("decrypt_OutcomePanel_successDocumentsTableArea",
				outcomeArea, view);
		successDocumentsTableArea.addClass("outcomePanel_successDocumentsTableArea");

		addDecryptedFileRows(successDocumentsTableArea, successFiles);
	}

	/**
	 * Builds a one-column table with one cell per decrypted file. The column is looked up by the
	 * same translated header text used to create the table, so the two lookups have to give an
	 * identical string.
	 */
	private void addDecryptedFileRows(DOMElement successTableArea, List<FileToEncrypt> files) {
		CGTable docTable = new CGTable(successTableArea, view, Arrays.asList(
				i18n.get("decrypt_outcome_panel__decrypted_documents__label")));
		DivContainer docColumn = docTable.getColumn(i18n.get("decrypt_outcome_panel__decrypted_documents__label"));

		for (FileToEncrypt file : files) {
			// Every element id in the row is derived from this key, so the ids depend only on the
			// cleaned file name.
			String key = GUIUtils.cleanId(file.getName());

			DivContainer documentCell = new DivContainer(key + "_documentCell", docColumn, view);
			documentCell.addClass("cg-cell");
			documentCell.addClass("cg-tableBodyFirstCell");

			Image icon = new Image(key + "_icon", documentCell, view);
			icon.addClass("outcomePanel_fileIcon");
			// If the system icon cannot be read, the error is logged and the row is still shown
			// with an icon that has no source.
			try {
				icon.setSource(ImageHandler.retrieveSystemIcon(file, file.getName()));
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}

			// The name is HTML-escaped before it goes into the view, so a name such as a<b>.p7m is
			// shown literally instead of being parsed as markup.
			Paragraph fileName = new Paragraph(key + "_fileName", documentCell, view,
					() -> StringEscapeUtils.escapeHtml4(file.getName()));
			fileName.addClass("outcomePanel_fileName");
		}
	}

	/**
	 * Builds a two-column table, adding one cell to each column per file in the same order. Row i
	 * of the document column and row i of the error column therefore describe the same file.
	 */
	private void addErrorFileRows(DOMElement errorTableArea, List<FileToEncrypt> files) {
		CGTable errorTable = new CGTable(errorTableArea, view, Arrays.asList(
				i18n.get("decrypt_outcome_panel__documents_to_decrypt__label"), i18n.get("decrypt_outcome_panel__error__label")));
		DivContainer documentColumn = errorTable
				.getColumn(i18n.get("decrypt_outcome_panel__documents_to_decrypt__label"));
		DivContainer errorColumn = errorTable.getColumn(i18n.get("decrypt_outcome_panel__error__label"));

		for (FileToEncrypt file : files) {
			String key = GUIUtils.cleanId(file.getName());

			DivContainer documentCell = new DivContainer(key + "_documentCell", documentColumn, view);
			documentCell.addClass("cg-cell");
			documentCell.addClass("cg-tableBodyFirstCell");

			Image icon = new Image(key + "_icon", documentCell, view);
			icon.addClass("outcomePanel_fileIcon");
			try {
				icon.setSource(ImageHandler.retrieveSystemIcon(file, file.getName()));
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}

			Paragraph fileName = new Paragraph(key + "_fileName", documentCell, view,
					() -> StringEscapeUtils.escapeHtml4(file.getName()));
			fileName.addClass("outcomePanel_fileName");

			DivContainer errorCell = new DivContainer(key + "_errorCell", errorColumn, view);
			errorCell.addClass("cg-cell");

			// The language comes from the LANGUAGE property and defaults to IT.
			// LanguagesCode.valueOf throws IllegalArgumentException if the stored value is not a
			// constant name. The message is computed once and used both as the text and as the
			// tooltip.
			String error = ErrorCodeUtils.translate(file.getEncrytpResult(), LanguagesCode.valueOf(ClientProperties.getInstance().get(UserProperties.LANGUAGE, LanguagesCode.IT.name())));

			Paragraph errorText = new Paragraph(key + "_errorText", errorCell, view, () -> error);
			errorText.addClass("outcomePanel_errorText");
			errorText.setAttribute("title", error);
		}

		// Allinea le colonne della tabella tramite script
		view.execute("decrypt_OutcomeAlignColumn();");
	}

	/**
	 * Picks the folder in order of precedence: first the explicit destination folder, then the
	 * parent of the first processed file when all processed files share a folder. Otherwise it
	 * returns without opening anything, for example when the outputs sit in two different
	 * directories.
	 */
	private void openDestinationFolder() {
		File destinationFolder = null;

		if((destinationFolder = result.getDestinationFolder()) == null ) {
			if(FileSystemUtils.areFilesInSameFolder(result.getProcessedFiles())) {
				destinationFolder = result.getProcessedFiles().get(0).getParentFile();
			}
			else {
				return;
			}
		}

		FileSystemUtils.openFolder(destinationFolder);
	}
	/**
	 * Closes the menu bar and then removes the main container. Every element built by this class
	 * sits under that container, so removing it clears the whole panel from the view.
	 */
	@Override
	protected void closeInternal() {
		menuBar.close();
		mainContainer.remove();
	}

}
