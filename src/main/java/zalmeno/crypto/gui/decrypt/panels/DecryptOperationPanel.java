/*
 * Builds and runs the decryption dialog for one group of files. The user picks either a smart-card
 * certificate or a PKCS12/keystore file, types a PIN, and the files are decrypted through
 * DecryptFacade. The constructor creates every DOM element once, and the show*Layout methods only
 * toggle visibility, clear the PIN and swap icon classes, so each mode is a fixed set of visible
 * elements. Card certificates reach refreshCardSigners from a startup background thread, from the
 * Find card button and from a listener on the shared certificate list, while CardMonitor reload
 * listeners toggle a loading image. Success hides the panel and opens an outcome panel; a failure
 * shows an alert whose close handler restores the previous layout.
 */
package zalmeno.crypto.gui.decrypt.panels;

import zalmeno.crypto.gui.beans.CardCertificateListHandler;
import zalmeno.crypto.gui.decrypt.model.FilesToDecryptHandler;
import zalmeno.crypto.gui.decrypt.model.KeysForDecryptHandler;
import zalmeno.crypto.gui.decrypt.utils.Constants;
import zalmeno.crypto.gui.facade.StatusLevel;
import zalmeno.crypto.gui.functionality.DecryptFacade;
import zalmeno.crypto.gui.model.CardHandler;
import zalmeno.crypto.gui.model.DecryptRequest;
import zalmeno.crypto.gui.model.FileToEncrypt;
import zalmeno.crypto.gui.model.OperationResult;
import zalmeno.crypto.gui.model.signer.CardSigner;
import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.crypto.gui.utils.CardMonitor;
import zalmeno.crypto.gui.utils.ClosablePanel;
import zalmeno.crypto.gui.utils.GUIUtils;
import zalmeno.crypto.gui.utils.guielements.CGAlert;
import zalmeno.crypto.gui.utils.guielements.CGComboBox;
import zalmeno.crypto.gui.utils.guielements.CGMenuBar;
import zalmeno.crypto.gui.utils.guielements.CGRadioButton;
import zalmeno.crypto.gui.utils.swt.ImageHandler;
import zalmeno.desktop.BaseController;
import zalmeno.desktop.Event;
import zalmeno.desktop.FileDialog;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.Image;
import zalmeno.desktop.dom.PasswordInput;
import zalmeno.desktop.dom.SpanContainer;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenHelper;
import it.actalis.ellips.capi.core.TokenSpi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecryptOperationPanel extends ClosablePanel {

	private final static I18N i18n = I18N.getInstance(Constants.I18N_DECRYPT_RESOURCE);
	public final static Logger logger = LoggerFactory.getLogger(DecryptOperationPanel.class);

	private DivContainer mainContainer;
	private DivContainer panelContainer;
	private DivContainer loadingContainer;
	private DivContainer certNameLabel;
	private DivContainer certNameContainer;
	private DivContainer certNameInnerContainer;
	private DivContainer certNameValue;
	private DivContainer encryptionFormatLabel;
	private DivContainer cardSectionContainer;
	private DivContainer noCardContainer;
	private DivContainer pinContainer;
	private DivContainer pinLabel;
	private PasswordInput pinInput;
	private CGRadioButton cardRadioButton;
	private CGRadioButton pkcs12RadioButton;
	private Button findCardButton;
	private Button cancelButton;
	private Button decryptButton;
	private Button selectFileButton;
	private SpanContainer pinHideIcon;
	private DivContainer certLabel;
	private CGComboBox<CardSigner> certSelect;
	private CGMenuBar menuBar;
	private View view;

	/**
	 * Shared singleton holding the files queued for decryption; the outcome close handler prunes
	 * it after a run.
	 */
	private FilesToDecryptHandler filesHandler = FilesToDecryptHandler.getInstance();

	private DecryptRequest request; // the decrypt request
	private DOMElement parentElement;
	/**
	 * Key and file list of the group being decrypted; the key is shown as the name in card mode
	 * and the list is sent with the request.
	 */
	private Map.Entry<String, List<FileToEncrypt>> fileEntry;

	/**
	 * The three handlers are kept as fields so that closeInternal can remove the same instances
	 * that the startup thread registered.
	 */
	private Runnable startReloadingHandler = () -> showLoading();
	private Runnable endReloadingHandler = () -> hideLoading();
	private Listener<List<CardHandler>> cardListListener = cardHandlers -> refreshCardSigners(cardHandlers);
	/**
	 * Shared singleton that holds the de-duplicated card signers offered in the certificate combo
	 * box.
	 */
	private KeysForDecryptHandler keysHandler = KeysForDecryptHandler.getInstance();
	/**
	 * Path of the chosen keystore file; a null or empty value makes the PKCS12 option show the
	 * layout without a file.
	 */
	private String selectedFilePath;
	/**
	 * Signer chosen in the combo box, used as the token source in card mode.
	 */
	private CardSigner selectedSigner;
	private OperationResult operationResult;

	public DecryptOperationPanel(DOMElement parent, View theView, BaseController controller,
			DecryptRequest theRequest, Map.Entry<String, List<FileToEncrypt>> theEntry) {
		// Buffering batches the many DOM changes below into one update, ended by stopBuffering
		// near the end of the constructor.
		theView.startBuffering();
		// Initializing properties
		view = theView;
		parentElement = parent;
		request = theRequest;
		fileEntry = theEntry;

		// Main container creation and settings
		mainContainer = new DivContainer("decrypt_DecryptOperationPanel_mainContainer", parent, view);
		// Adding the class that will load all the common styles
		mainContainer.addClass("decrypt_DecryptOperationPanel_mainContainer");

		// Creating a dummy panel
		DivContainer panelContainerDummy = new DivContainer("decrypt_DecryptOperationPanel_dummy", mainContainer, view);
		panelContainerDummy.addClass("dummy");

		// Creating panel container and giving it CSS class
		panelContainer = new DivContainer("decrypt_DecryptOperationPanel", mainContainer, view);
		panelContainer.addClass("decrypt_DecryptOperationPanel");

		menuBar = CGMenuBar.getMinimalMenuBarBuilder() //
				.setParent(panelContainer) //
				.setAppTitle(i18n.get("operation_panel_title")) //
				.setIsMinimizable(false) //
				.setIsMaximizable(false) //
				.setOnExitClick(value -> {
					// The menu bar is closed before the panel itself, so both go away on the exit
					// click.
					menuBar.close();
					close();
				}) //
				.setView(view) //
				.build();

		// Window area creation and settings
		DivContainer windowArea = new DivContainer("decrypt_DecryptOperationPanel_windowArea", panelContainer, view);
		windowArea.addClass("decrypt_DecryptOperationPanel_windowArea");

		loadingContainer = new DivContainer("stepContainer_decrypt_operationPanel", windowArea, view);
		Image loadingImage = new Image("mainPageLoadingImage_decrypt", loadingContainer, view);
		loadingImage.setSource(ImageHandler.retrieveBase64Image("loader_as20.gif"));
		loadingContainer.addClass("loading_stepContainer_OperationPanel");
		loadingImage.addClass("loadingImage_decrypt");
		// The loader starts hidden and is shown only while CardMonitor reports a reload in
		// progress.
		loadingContainer.setVisible(false);

		// Certificate name
		certNameContainer = new DivContainer("decrypt_certNameContainer", windowArea, view);
		certNameContainer.addClass("decrypt_certNameContainer");

		certNameInnerContainer = new DivContainer("decrypt_certNameInnerDiv", certNameContainer, view);
		certNameInnerContainer.addClass("decrypt_certNameInnerDiv");

		certNameLabel = new DivContainer("decrypt_certNameLabel", certNameInnerContainer, view);
		certNameLabel.addClass("decrypt_certNameLabel");
		certNameLabel.setInnerHTML(i18n.get("operation_panel_certNameLabel"));

		certNameValue = new DivContainer("decrypt_certNameValue", certNameInnerContainer, view);
		certNameValue.addClass("decrypt_certNameValue");

		// Hidden until a layout that has a name to show (card or chosen file) makes it visible.
		certNameContainer.setVisible(false);

		// Certificate radio buttons
		encryptionFormatLabel = new DivContainer("decrypt_encryptionFormatLabel", windowArea, view);
		encryptionFormatLabel.addClass("decrypt_encryptionFormatLabel");
		encryptionFormatLabel.setInnerHTML(i18n.get("operation_panel_encryptionFormatLabel"));

		cardRadioButton = new CGRadioButton("decrypt_encryptionFormatRadioButtonCard", windowArea, view,
				i18n.get("operation_panel_radioCardLabel"), "encryptionFormatRadioButton");
		cardRadioButton.addClass("encryptionFormatRadioButtonCard");
		cardRadioButton.onChange(() -> {
			// onChange also fires when the button is unchecked, so only the newly checked option
			// changes the layout.
			if (!cardRadioButton.isChecked()) {
				return;
			}
			// An empty option list means no card certificate was found, so the no-card warning and
			// Find card button are shown instead of the selector.
			if (certSelect.getOptionIDs().isEmpty()) {
				showNoCardLayout();
			} else {
				showCardLayout();
			}
		});
		cardRadioButton.check(false);

		pkcs12RadioButton = new CGRadioButton("decrypt_encryptionFormatRadioButtonPkcs12", windowArea, view,
				i18n.get("operation_panel_radioP12Label"), "encryptionFormatRadioButton");
		pkcs12RadioButton.addClass("encryptionFormatRadioButtonPkcs12");
		pkcs12RadioButton.onChange(() -> {
			if (!pkcs12RadioButton.isChecked()) {
				return;
			}
			// The card button's checked styling is removed here because checking the PKCS12 option
			// leaves that class in place.
			cardRadioButton.removeClass("cg-radiobutton-checked");
			// A file picked earlier is kept, so switching back to PKCS12 shows it again instead of
			// asking for a new one.
			if (selectedFilePath == null || selectedFilePath.isEmpty()) {
				showPkcs12Layout();
			} else {
				showPkcs12FileLayout();
			}
		});

		// Find card button
		findCardButton = new Button("decrypt_findButton", windowArea, view,
				() -> i18n.get("operation_panel_searchCard"));
		findCardButton.onClick(event -> {
			// Re-reads the current certificate list on demand, going through the same refresh used
			// at startup and by the list listener.
			refreshCardSigners(CardCertificateListHandler.getInstance().getCardCerts());
		});
		findCardButton.addClass("cg-button-secondary");
		findCardButton.addClass("decrypt_findButton");

		// Select button
		selectFileButton = new Button("decrypt_selectButton", windowArea, view,
				() -> i18n.get("operation_panel_searchFile"));
		selectFileButton.onClick(event -> {
			// The first filter groups the keystore extensions and the second allows any file.
			FileDialog fileDialog = new FileDialog(view, i18n.get("load_p12"), new String[] { "*.p12;*.jks;*.pfx;*.keystore", "*.*" });
			List<String> selectedFiles;
			
			// if the file dialog is closed
			if ((selectedFiles = fileDialog.showOpenDialog(false)) == null || selectedFiles.isEmpty()) {
				showPkcs12Layout();
				return;
			}
			
			// Only the first selected path is used.
			selectedFilePath = selectedFiles.get(0);
			showPkcs12FileLayout();
		});
		selectFileButton.addClass("cg-button-secondary");
		selectFileButton.addClass("decrypt_selectButton");
		selectFileButton.setVisible(false);

		// Card section container
		cardSectionContainer = new DivContainer("decrypt_cardSectionContainer", windowArea, view);
		cardSectionContainer.addClass("decrypt_cardSectionContainerr");
		cardSectionContainer.setVisible(false);

		// No card warning
		noCardContainer = new DivContainer("decrypt_noCardFound", windowArea, view);
		noCardContainer.addClass("decrypt_noCardFound");
		noCardContainer.setInnerHTML(i18n.get("operation_panel_noCardFound"));

		// Retrieving ID cert label
		certLabel = new DivContainer("decrypt_certLabel", cardSectionContainer, view);
		certLabel.addClass("decrypt_certLabel");
		certLabel.setInnerHTML(i18n.get("operation_panel_chooseCert"));

		// Card ID cert select
		certSelect = new CGComboBox<>("decrypt_certSelect", cardSectionContainer, view,
				parent.getId());
		certSelect.replaceSelectedComboboxClass("decrypt_cg-combobox-selected");
		certSelect.addComboBoxClass("decrypt_certSelect");
		// Keeps selectedSigner in step with the combo box, since the decrypt handler reads the
		// field and not the box.
		certSelect.onChange(() -> selectedSigner = certSelect.getSelectedValue());

		// PIN container
		pinContainer = new DivContainer("decrypt_pinContainer", windowArea, view);
		pinContainer.setVisible(false);

		pinLabel = new DivContainer("decrypt_pinLabel", pinContainer, view);
		pinLabel.setInnerHTML(i18n.get("operation_panel_pinLabel"));
		pinLabel.addClass("decrypt_pinLabel");

		// PIN input
		pinInput = new PasswordInput("decrypt_pinInput", pinContainer, view);
		pinInput.addClass("cg-textInput");
		pinInput.addClass("decrypt_pinInput");
		// On each key release the page script receives the PIN input id and the decrypt button id,
		// which must match the id given to the decrypt button below.
		pinInput.addJavascriptEventListener("keyup", "function() { onPinInputUpdated(\"" + pinInput.getId()
				+ "\", \"" + "decrypt_decryptButton" + "\"); }");

		// PIN hide and show icon creation
		pinHideIcon = new SpanContainer("decrypt_pinHideIcon", pinContainer, view);
		pinHideIcon.addClass("decrypt_showHideIcon_pkcs12");
		pinHideIcon.addClass("cg-show-icon");
		// The icon toggles whether the PIN field shows its text, by element ids that must match
		// those given above.
		pinHideIcon.addJavascriptEventListener("click",
				"function() {decrypt_toggleShowHideIcon(\"decrypt_pinHideIcon\", \"decrypt_pinInput\");}");

		// Cancel button creation and settings
		cancelButton = new Button("decrypt_cancelButton", windowArea, view, () -> i18n.get("operation_panel_cancel"));
		cancelButton.addClass("cg-button-secondary");
		cancelButton.addClass("decrypt_cancelButton");
		cancelButton.onClick((event) -> close());

		// Decrypt button creation and settings
		decryptButton = new Button("decrypt_decryptButton", windowArea, view, () -> i18n.get("decrypt__next__button"));
		decryptButton.addClass("cg-button");
		decryptButton.addClass("decrypt_decryptButton");

		decryptButton.onClick((event) -> {
			// Adding the files to the request
			request.setFiles(fileEntry.getValue());

			// The mode is read from the card section's visibility, which only showCardLayout turns
			// on, and not from the radio buttons.
			if (!cardSectionContainer.isDisplayed()) { // if PKCS12 mode is selected
				try {
					// building soft token and put it in the request
					TokenSpi token = DecryptFacade.buildSoftToken(selectedFilePath, pinInput.getText());
					request.setToken(token);
					// decrypt and show outcome
					operationResult = DecryptFacade.decrypt(request);
					showOutcome();
				} catch (CapiException e) {
					showError(e, false);
				} catch (IOException e) {
					// An IOException is handled apart from CAPI errors and gets its own
					// file-not-found alert.
					logger.error(e.getMessage(), e);
					panelContainer.setVisible(false);
					view.startBuffering();
					// on close show again the PKCS12 file layout
					Listener<Event> closeHandler = closeEvent -> {
						panelContainer.setVisible(true);
						showPkcs12FileLayout();
					};
					CGAlert.builder(view) //
							.setAlertId("alert_decryptByFileFileNotFound") //
							.setParent(mainContainer) //
							.setTitle(i18n.get("decrypt_form__alert_title")) //
							.setBodyText(i18n.get("error_notfound")) //
							.setType(CGAlert.AlertType.ERROR) //
							.setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true,
									closeHandler)) //
							.setOnClose(closeHandler) //
							.build();
					view.stopBuffering();
				}
			} else { // if card mode is selected
				// Card mode opens a session on the signer's token with the typed PIN before
				// decrypting.
				TokenSpi token = selectedSigner.getToken();
				request.setToken(token);
				try {
					token.openSession(false, pinInput.getText());
					operationResult = DecryptFacade.decrypt(request);
					showOutcome();
				} catch (CapiException e) {
					showError(e, true);
				} finally {
					// The token is destroyed whether or not decryption succeeded; any failure
					// while destroying it is only logged so it cannot replace the earlier outcome
					// or error.
					try {
						TokenHelper.destroy(token);
					} catch (Throwable e) {
						logger.error(e.getMessage(), e);
					}
				}
			}

		});

		// Disabled at start; the layout methods below disable it again whenever they change the
		// view.
		decryptButton.setDisable(true);

		theView.stopBuffering();
		mainContainer.focus();
		// closeOnEsc comes from the base panel and closes the dialog on the Escape key.
		mainContainer.onKeyPress(closeOnEsc);
		// The card list is loaded off the constructor's thread so the dialog appears at once; the
		// loader covers a reload that is already running.
		new Thread(() -> {
			try {
				if (CardMonitor.isIsLoading()) {
					showLoading();
				}
				refreshCardSigners(CardCertificateListHandler.getInstance().getCardCerts());
				// Listeners are registered after the first refresh and removed in closeInternal.
				CardMonitor.addOnStartReloadingListener(startReloadingHandler);
				CardMonitor.addOnEndReloadingListener(endReloadingHandler);
				CardCertificateListHandler.getInstance().addListener(cardListListener);
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			} finally {
				// If a reload is still running, the end-of-reload listener hides the loader
				// instead.
				if (!CardMonitor.isIsLoading()) {
					hideLoading();
				}
			}
		}).start();
	}

	/**
	 * Synchronized because the startup thread, the Find card button and the certificate list
	 * listener can all call it.
	 */
	private synchronized void refreshCardSigners(List<CardHandler> cards) {
		try {
			List<CardSigner> cardSigners = new ArrayList<>();
			for (CardHandler ch : cards) {
				cardSigners.addAll(ch.getCardSigners());
			}
			// Signers whose certificate is compliant are moved ahead of others, so selectFirst
			// prefers one of them.
			cardSigners.sort((cardSigner0, cardSigner1) -> {
				if (cardSigner0.getValidatedCertificate().getCert().isCompliant()) {
					return -1;
				} else if (cardSigner1.getValidatedCertificate().getCert().isCompliant()) {
					return 1;
				}
				return 0;
			});
			view.startBuffering();
			certSelect.removeAllOptions();
			// The shared keys handler is rebuilt from scratch each time, and contains() skips a
			// signer already added, so duplicates across cards appear once.
			keysHandler.clear();
			for (CardSigner cs : cardSigners) {
				if (keysHandler.contains(cs)) {
					continue;
				}
				keysHandler.add(cs);
			}
			int i = 0;
			for (CardSigner cs : keysHandler.getList()) {
				// Option ids are built from the running index plus the signer, e.g. the first
				// signer uses "0" and the second "1".
				String optionId = GUIUtils.generateIdFromKeyHandler(Integer.toString(i), cs);
				certSelect.addOption(cs, cs.getValidatedCertificate().getCertName(), optionId);
				i++;
			}
			// This tests the list before duplicates were removed, but it is empty exactly when the
			// keys handler is empty. An empty list shows the no-card warning with the Find card
			// button. While the PKCS12 option is checked its layout stays, and the refreshed list is
			// shown when the card option is checked again.
			if (pkcs12RadioButton.isChecked()) {
				// In PKCS12 mode the layout is left alone and the first option is only preselected
				// for a later switch to card mode.
				certSelect.selectFirst();
			} else if (cardSigners.isEmpty()) {
				showNoCardLayout();
			} else {
				showCardLayout();
				certSelect.selectFirst();
			}
			view.stopBuffering();
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Runs as the CardMonitor start-of-reload handler and from the startup thread.
	 */
	private void showLoading() {
		loadingContainer.setVisible(true);

	}

	private void hideLoading() {
		loadingContainer.setVisible(false);

	}

	/**
	 * Removes the whole panel's DOM tree from its parent.
	 */
	public void remove() {
		mainContainer.remove();
	}

	@Override
	protected void closeInternal() {
		CardMonitor.removeOnStartReloadingListener(startReloadingHandler);
		CardMonitor.removeOnEndReloadingListener(endReloadingHandler);
		CardCertificateListHandler.getInstance().removeListener(cardListListener);
	}

	private void showOutcome() {
		// This panel is only hidden, so the outcome panel is drawn under the same parent element.
		mainContainer.setVisible(false);
		DecryptOutcomePanel decryptOutcomePanel = new DecryptOutcomePanel(parentElement, view, fileEntry.getValue(),
				operationResult);
		// When the outcome panel closes, this panel is closed too and every queued file whose
		// result level is SUCCESS is dropped from the shared list.
		decryptOutcomePanel.onClose(() -> {
			close();
			List<FileToEncrypt> filesToRemove = new ArrayList<>();
			for (FileToEncrypt fileToRemove : filesHandler.getList()) {
				if (fileToRemove.getEncrytpResult() != null && fileToRemove.getEncrytpResult().getLevel().equals(StatusLevel.SUCCESS)) {
					filesToRemove.add(fileToRemove);
				}
			}
			// If every file succeeded the list is cleared in one step; for example with three
			// files and two successes, only those two are removed and one stays.
			if (filesToRemove.size() == filesHandler.getList().size()) {
				filesHandler.clear();
			} else {
				filesHandler.removeAll(filesToRemove);
			}
		});
	}

	/**
	 * The card flag picks the layout restored when the alert closes: the card layout when true,
	 * the PKCS12 file layout otherwise.
	 */
	private void showError(CapiException e, boolean card) {
		logger.error(e.getMessage(), e);
		panelContainer.setVisible(false);
		view.startBuffering();
		Listener<Event> closeHandler = closeEvent -> {
			panelContainer.setVisible(true);
			if (!card) {
				showPkcs12FileLayout();
			} else {
				showCardLayout();
			}
		};

		CGAlert.CGAlertBuilder alertBuilder = CGAlert.builder(view) //
				.setParent(mainContainer) //
				.setTitle(i18n.get("decrypt_form__alert_title")) //
				.setType(CGAlert.AlertType.ERROR)
				.setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true, closeHandler))
				.setOnClose(closeHandler);
		// Each CAPI error code picks a message key; unlisted codes fall to the generic message,
		// and all cases share one alert id.
		switch (e.getErrorCode()) {
		case 1001:
			alertBuilder.setAlertId("alert_decryptByFileCapi").setBodyText(i18n.get("error_fileOrPinNull"));
			break;
		case 2001:
		case 10036:
			alertBuilder.setAlertId("alert_decryptByFileCapi").setBodyText(i18n.get("error_pinincorrect"));
			break;
		case 10033:
			alertBuilder.setAlertId("alert_decryptByFileCapi").setBodyText(i18n.get("error_invalid"));
			break;
		case 10035:
			alertBuilder.setAlertId("alert_decryptByFileCapi");
			// For this code the message text decides: one exact message gets the generic text, any
			// other gets the invalid text.
			if (e.getMessage().equals("IllegalArgumentException-Cannot instance PKCS12")) {
				alertBuilder.setBodyText(i18n.get("error_generic"));
			} else {
				alertBuilder.setBodyText(i18n.get("error_invalid"));
			}
			break;
		default:
			alertBuilder.setAlertId("alert_decryptByFileCapi").setBodyText(i18n.get("error_generic"));
			break;
		}

		alertBuilder.build();

		view.stopBuffering();
	}

	/**
	 * PKCS12 mode with no file yet: only the file picker is offered and the name and PIN areas are
	 * hidden.
	 */
	private void showPkcs12Layout() {
		certNameContainer.setVisible(false);
		findCardButton.setVisible(false);
		selectFileButton.setVisible(true);
		pinContainer.setVisible(false);
		pinInput.setText("");
		decryptButton.setDisable(true);
		noCardContainer.setVisible(false);
		cardSectionContainer.setVisible(false);
		certNameValue.setInnerHTML("");
		pinHideIcon.removeClass("decrypt_showHideIcon_card");
		pinHideIcon.addClass("decrypt_showHideIcon_pkcs12");
	}

	/**
	 * PKCS12 mode with a file: the path is shown as the name and the PIN field opens empty.
	 */
	private void showPkcs12FileLayout() {
		certNameContainer.setVisible(true);
		findCardButton.setVisible(false);
		selectFileButton.setVisible(true);
		pinContainer.setVisible(true);
		pinInput.setText("");
		decryptButton.setDisable(true);
		noCardContainer.setVisible(false);
		cardSectionContainer.setVisible(false);
		// Escaping makes characters such as < or & in the path show as text rather than markup.
		certNameValue.setInnerHTML(StringEscapeUtils.escapeHtml4(selectedFilePath));
		pinHideIcon.removeClass("decrypt_showHideIcon_card");
		pinHideIcon.addClass("decrypt_showHideIcon_pkcs12");
	}

	/**
	 * Card mode with no certificate found: the warning and Find card button replace the selector
	 * and PIN area.
	 */
	private void showNoCardLayout() {
		certNameContainer.setVisible(false);
		findCardButton.setVisible(true);
		selectFileButton.setVisible(false);
		pinContainer.setVisible(false);
		noCardContainer.setVisible(true);
		pinInput.setText("");
		certNameValue.setInnerHTML("");
		cardSectionContainer.setVisible(false);
	}

	// long names are truncated to 100 characters
	private void showCardLayout() {
		certNameContainer.setVisible(true);
		findCardButton.setVisible(false);
		selectFileButton.setVisible(false);
		pinInput.setText("");
		pinContainer.setVisible(true);
		cardSectionContainer.setVisible(true);
		noCardContainer.setVisible(false);
		// The shown name is the file group's key; for example a 130-character key becomes its
		// first 100 characters plus "...", 103 in all.
		String labelText = fileEntry.getKey();
		if (labelText.length() > 100) {
			labelText = labelText.substring(0, 100) + "...";
		}
		certNameValue.setInnerHTML(StringEscapeUtils.escapeHtml4(labelText));
		// The icon class is swapped so its styling follows the current mode.
		pinHideIcon.removeClass("decrypt_showHideIcon_pkcs12");
		pinHideIcon.addClass("decrypt_showHideIcon_card");
	}
}
