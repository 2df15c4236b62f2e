/*
 * Drives a decryption page: after the view loads, it builds a drag-and-drop area, a hidden form
 * area holding the file column and operation buttons, and a hidden step container used as an
 * overlay for alerts and decrypt panels. Files picked in a dialog or dropped on the page go
 * through addFiles into the handler from FilesToDecryptHandler.getInstance(), and that handler's
 * listener calls onFilesChanged, which switches the page between its load state and its form
 * state. The decrypt button groups the files by recipient certificate and opens a clusters panel
 * or a single operation panel in the step container. The destination folder is held in an
 * observable shared with the operation area and copied into decryptRequest depending on the
 * output-folder user property. Every field except the finals is set in documentOnLoad, so the
 * other methods need it to have run first.
 */
package zalmeno.crypto.gui.decrypt;

import com.sun.jna.Platform;

import zalmeno.crypto.gui.decrypt.model.FilesToDecryptHandler;
import zalmeno.crypto.gui.decrypt.panels.DecryptClustersPanel;
import zalmeno.crypto.gui.decrypt.panels.DecryptOperationPanel;
import zalmeno.crypto.gui.decrypt.tableview.FilesToDecryptColumn;
import zalmeno.crypto.gui.decrypt.utils.Constants;
import zalmeno.crypto.gui.form.common.PanelOperationArea;
import zalmeno.crypto.gui.form.draganddrop.DragAndDropArea;
import zalmeno.crypto.gui.functionality.DecryptFacade;
import zalmeno.crypto.gui.model.DecryptRequest;
import zalmeno.crypto.gui.model.FileToEncrypt;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.properties.UserProperties;
import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.crypto.gui.utils.CGController;
import zalmeno.crypto.gui.utils.CardMonitor;
import zalmeno.crypto.gui.utils.files.FileSystemUtils;
import zalmeno.crypto.gui.utils.guielements.CGAlert;
import zalmeno.desktop.BaseController;
import zalmeno.desktop.DirectoryDialog;
import zalmeno.desktop.Event;
import zalmeno.desktop.FileDialog;
import zalmeno.desktop.Listener;
import zalmeno.desktop.annotation.JSFunction;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.observable.ObservableListener;
import zalmeno.desktop.observable.ObservableObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecryptFormController extends CGController {

    /**
     * Strings for this page come from the decrypt resource bundle, looked up once per class.
     */
    private final static I18N i18n = I18N.getInstance(Constants.I18N_DECRYPT_RESOURCE);
    private FilesToDecryptColumn filesColumn;
    private DivContainer signArea;
    private DivContainer stepContainer;
    private PanelOperationArea operationArea;
    private DragAndDropArea dragAndDropArea;
    /**
     * Id of the element that will contain the step container; a null value is replaced with the
     * main container id during load.
     */
    private String parentId;
    private boolean loaded = false;

    /**
     * Folder path shown by the operation area; a listener copies non-null values into
     * decryptRequest when output is not forced to the source folder.
     */
    private final ObservableObject<String> destinationFolder = new ObservableObject<>();

    /**
     * The constructor and addFiles have a parameter with the same name, so inside them this field
     * is reached through this.filesToDecrypt.
     */
    private final FilesToDecryptHandler  filesToDecrypt = FilesToDecryptHandler.getInstance();
    /**
     * Replaced with a new instance whenever the file list becomes empty; panels receive whichever
     * instance is current when they are opened.
     */
    DecryptRequest decryptRequest = new DecryptRequest();

    /**
     * Only stores parentId; the page elements are built later in documentOnLoad.
     */
    public DecryptFormController(BaseController oldController, String parentId, List<String> filesToDecrypt) {
        super("/zalmeno/crypto/gui/decrypt/DecryptForm.html", filesToDecrypt, oldController);
        this.parentId = parentId;
    }

    /**
     * Builds the page inside one buffering block; any Throwable is logged and swallowed, so fields
     * not reached before it stay null.
     */
    @JSFunction
    public void documentOnLoad() {
        try {
            view.startBuffering();

            dragAndDropArea = new DragAndDropArea("decrypt_mainContainer", view, this, i18n.get("drag_drop_sign_area__line_1"));
            // Multi-select file dialog filtered to .p7e; a null result means it was cancelled. The
            // form is shown whenever the handler's list is non-empty, even if this pick added
            // nothing new.
            dragAndDropArea.onClickEvent(() -> {
                FileDialog dialog = new FileDialog(view, i18n.get("drag_drop_area__file_browse"), new String[]{"*.p7e"});
                List<String> filesToDecrypt = dialog.showOpenDialog(true);
                if (filesToDecrypt != null) {
                    addFiles(filesToDecrypt);
                }
                if (this.filesToDecrypt.getList() != null && !this.filesToDecrypt.getList().isEmpty()) {
                    showDecryptForm();
                }
            });
            // Each dropped entry is either a directory, whose matching files are collected, or a
            // regular file that is not a symlink; other entries are skipped silently.
            dragAndDropArea.onDropEvent((Event event) -> {
                String[] dropFiles = event.getFileList();
                File f;
                List<String> decryptFiles = new ArrayList<>();
                boolean isBadFormat = false;
                if (dropFiles != null) {
                    for (String dropFile: dropFiles) {
                        f = new File(dropFile);
                        if (f.isDirectory()) {
                            // Only direct children are taken: regular, non-symlink files with a
                            // .p7e extension, so subdirectories are not searched.
                            File[] files = f.listFiles((File child) -> {
                                if (child.isFile() && !Files.isSymbolicLink(child.toPath()) && isDecryptFile(child)) {
                                    return true;
                                }
                                return false;
                            });

                            // A folder that cannot be listed adds no file.
                            if (files != null) {
                                for (File file : files) {
                                    decryptFiles.add(file.getAbsolutePath());
                                }
                            }
                            // The loop ends at the first directory, so dropped entries after it
                            // are not examined, while files before it stay collected.
                            break;
                        } else if (f.isFile() && !Files.isSymbolicLink(f.toPath())) {
                            // A wrong extension only sets the flag; the loop goes on collecting
                            // the valid files.
                            if (!isDecryptFile(f)) {
                                isBadFormat = true;
                            } else {
                                decryptFiles.add(dropFile);
                            }
                        }
                    }

                    // This branch is also reached when every dropped entry was skipped or the
                    // directory held no .p7e file or could not be listed, not only when every file
                    // had a bad format.
                    if (decryptFiles.isEmpty()) {
                        showStepContainer();
                        view.startBuffering();

                        // Closing this alert only hides the overlay; nothing is added.
                        Listener onClose = (closeEvent) -> {
                            hideStepContainer();
                        };

                        CGAlert.builder(view)
                                .setAlertId("alertInvalidFormatAllDecrypt")
                                .setParent(stepContainer)
                                .setTitle(i18n.get("decrypt_form__alert_title"))
                                .setBodyText(i18n.get("decrypt_form__alert_loaded_invalid_all"))
                                .setType(CGAlert.AlertType.ERROR)
                                .setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true, onClose))
                                .setOnClose(onClose)
                                .build();

                        view.stopBuffering();
                    } else if (isBadFormat) {
                        showStepContainer();
                        view.startBuffering();
                        Listener onClose = (closeEvent) -> {
                            hideStepContainer();
                            addFiles(decryptFiles);
                            if (filesToDecrypt.getList() != null && !filesToDecrypt.getList().isEmpty()) {
                                showDecryptForm();
                            }
                        };

                        CGAlert.builder(view)
                                .setAlertId("alertInvalidFormatSomeDecrypt")
                                .setParent(stepContainer)
                                .setTitle(i18n.get("decrypt_form__alert_title"))
                                .setBodyText(i18n.get("decrypt_form__alert_loaded_invalid_some"))
                                .setType(CGAlert.AlertType.ERROR)
                                .setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true, onClose))
                                .setOnClose(onClose)
                                .build();
                        view.stopBuffering();
                    } else {
                        // All dropped files were valid, so they are added at once.
                        addFiles(decryptFiles);
                        if (filesToDecrypt.getList() != null && !filesToDecrypt.getList().isEmpty()) {
                            showDecryptForm();
                        }
                    }
                }
            });

            // The form area stays hidden until at least one file is in the list.
            signArea = new DivContainer("decrypt_signArea", "decrypt_mainContainer", view);
            signArea.addClass("sign_signArea");
            signArea.setVisible(false);

            if (parentId == null) {
                parentId = "decrypt_mainContainer";
            }
            // Overlay for alerts and decrypt panels; shown and hidden only through
            // showStepContainer and hideStepContainer so drag-and-drop is toggled with it.
            stepContainer = new DivContainer("decrypt_stepContainer", parentId, view);
            stepContainer.addClass("stepContainer");
            stepContainer.addClass("stepContainerTextAlignCenter");
            stepContainer.setVisible(false);

            DivContainer filesToDecryptColumnContainer = new DivContainer("decrypt_filesToDecryptColumnContainer", signArea, view);
            filesToDecryptColumnContainer.addClass("decrypt_filesToDecryptColumnContainer");
            filesColumn = new FilesToDecryptColumn(filesToDecryptColumnContainer, i18n.get("decrypt_form__step1__empty_selected_files_table"), view);

            // Configure PanelOperationArea
            operationArea = new PanelOperationArea(signArea, view, destinationFolder,
                    () -> decryptRequest.setDestinationFolder(null),
                    () -> decryptRequest.setDestinationFolder(filesToDecrypt.getList().get(0).getParentFile()),
                    () -> chooseDestinationFolder(),
                    null,
                    () -> {
                        // Here a missing property reads as "true", so with no setting the prompt
                        // is skipped. Only an explicit "false" with no folder chosen opens the
                        // chooser, and the action stops if the user still picks none.
                        if ("false".equals(ClientProperties.getInstance()
                                .get(UserProperties.OUTPUT_FOLDER_SAME_AS_DOCUMENT_FOLDER, "true"))
                                && (destinationFolder.getValue() == null || destinationFolder.getValue().isEmpty())) {
                            chooseDestinationFolder();
                            if (destinationFolder.getValue() == null || destinationFolder.getValue().isEmpty()) {
                                return;
                            }
                        }
                        try {
                            // A failure while grouping, such as an unreadable file, falls to the
                            // catch below and shows the invalid-file alert.
                            HashMap<String, List<FileToEncrypt>> filesByCertificate = DecryptFacade.makeCertificateMap(filesToDecrypt.getList());
                            // Files are grouped by recipient certificate. With more than one group the
                            // user picks a group in the clusters panel. With exactly one group it
                            // goes straight to the operation panel. With no groups nothing opens.
                            if (filesByCertificate.size() > 1) {
                                showStepContainer();
                                DecryptClustersPanel clustersPanel = new DecryptClustersPanel(stepContainer, view, this, decryptRequest, filesByCertificate);
                                clustersPanel.onClose(() -> {
                                    clustersPanel.remove();
                                    hideStepContainer();
                                });
                            } else if (!filesByCertificate.isEmpty()) {
                                // Exactly one group, so its single entry is handed to the
                                // operation panel.
                                Map.Entry<String, List<FileToEncrypt>> entry = filesByCertificate.entrySet().iterator().next();
                                showStepContainer();
                                DecryptOperationPanel operationPanel = new DecryptOperationPanel(stepContainer, view, this, decryptRequest, entry);
                                operationPanel.onClose(() -> {
                                    operationPanel.remove();
                                    hideStepContainer();
                                });
                            }
                        } catch (Throwable th) {
                            // The alert id is the same one the drop handler uses for its
                            // all-invalid alert.
                            logger.error(th.getMessage(), th);
                            showStepContainer();
                            view.startBuffering();

                            Listener onClose = (closeEvent) -> {
                                hideStepContainer();
                            };

                            CGAlert.builder(view)
                                    .setAlertId("alertInvalidFormatAllDecrypt")
                                    .setParent(stepContainer)
                                    .setTitle(i18n.get("decrypt_form__alert_title"))
                                    .setBodyText(i18n.get("decrypt_form__invalid_file"))
                                    .setType(CGAlert.AlertType.ERROR)
                                    .setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true, onClose))
                                    .setOnClose(onClose)
                                    .build();
                            view.stopBuffering();
                        }
                    }, i18n.get("decrypt_form__button__decrypt"));


            // Unlike the decrypt action, this check reads a missing property as "false", so only
            // an explicit "true" clears the request folder at load.
            if ("true".equals(ClientProperties.getInstance()
                    .get(UserProperties.OUTPUT_FOLDER_SAME_AS_DOCUMENT_FOLDER, "false"))) {
                decryptRequest.setDestinationFolder(null);
            }

            view.stopBuffering();

            // A null path is ignored, so clearing the folder when the list empties leaves the
            // request untouched; onFilesChanged then replaces the request anyway.
            destinationFolder.addListener(new ObservableListener<String>() {

                @Override
                protected final void run(String newPath) {
                    if (newPath != null && "false".equals(ClientProperties.getInstance()
                            .get(UserProperties.OUTPUT_FOLDER_SAME_AS_DOCUMENT_FOLDER, "false"))) {
                        logger.debug("New destination folder set {}", newPath);
                        decryptRequest.setDestinationFolder(new File(newPath));
                    }
                }
            });

            // Every change to the handler's list is routed to onFilesChanged.
            this.filesToDecrypt.addListener((List<FileToEncrypt> list) -> {
                onFilesChanged(list);
            });
        } catch (Throwable th) {
            logger.error(th.getMessage(), th);
        }
    }

    /**
     * Compares the text from the last dot onward with ".p7e", ignoring case. Examples:
     * "doc.tar.P7E" gives ".P7E" and passes; "p7e" has no dot and fails; ".p7e" passes because the
     * whole name is the extension.
     */
    private static boolean isDecryptFile(File file) {
        String fileName = file.getName();
        if (fileName.isEmpty()) {
            return false;
        }
        if (!fileName.contains(".")) {
            return false;
        }
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (!extension.equalsIgnoreCase(".p7e")) {
            return false;
        }
        return true;
    }

    /**
     * Empty list: hides the buttons, clears the folder, restores the load style and starts a fresh
     * request, dropping earlier panel choices. Non-empty: starts CardMonitor, defaults the folder
     * and shows the form with the updated file column.
     */
    private void onFilesChanged(List<FileToEncrypt> list) {
        if (list.isEmpty()) {
            operationArea.hideNextButton();
            destinationFolder.setValue(null);
            operationArea.hideChangeFolderButton();
            logger.debug("Show decrypt load form");
            view.startBuffering();
            signArea.setVisible(false);
            dragAndDropArea.setLoadStyle();
            view.stopBuffering();
            decryptRequest = new DecryptRequest();
        } else {
            CardMonitor.start();

            // A folder already chosen is kept when more files are added; only an empty or null
            // value takes the first file's parent.
            if (destinationFolder.getValue() == null || destinationFolder.getValue().isEmpty()) {
                logger.debug("Set new destination folder {}", list.get(0).getParent());
                destinationFolder.setValue(list.get(0).getParent());
            }


            view.startBuffering();
            operationArea.showNextButton();
            operationArea.focusNextButton();
            operationArea.showChangeFolderButton();
            showDecryptForm();
            view.stopBuffering();
            filesColumn.update(false, list);
        }
    }

    /**
     * Skips files already in the handler's list, using FileToEncrypt equality through contains;
     * repeats within the argument itself are not filtered. Example: list holds a.p7e, argument is
     * a.p7e and b.p7e, so only b.p7e is passed to the one addAll call.
     */
    private void addFiles(List<String> filesToDecrypt) {
        List<FileToEncrypt> newFilesToDecrypt = new ArrayList<>();
        for (String addedFile : filesToDecrypt) {
            FileToEncrypt fileToAdd = new FileToEncrypt(addedFile);
            if (!this.filesToDecrypt.getList().contains(fileToAdd)) {
                newFilesToDecrypt.add(fileToAdd);
            }
        }
        this.filesToDecrypt.addAll(newFilesToDecrypt);
    }

    /**
     * Switches from load state to form state; when output is forced to the source folder, the
     * operation area is marked that way and the request folder is cleared.
     */
    private void showDecryptForm() {
        logger.debug("Show decrypt form");
        signArea.setVisible(true);
        dragAndDropArea.setSignatureLikeStyle();
        if ("true".equals(ClientProperties.getInstance().get(UserProperties.OUTPUT_FOLDER_SAME_AS_DOCUMENT_FOLDER, "false"))) {
            operationArea.setOutFolderSameAsSource();
            decryptRequest.setDestinationFolder(null);
        }
    }

    private void chooseDestinationFolder() {
        // The dialog starts at the root on non-Windows systems and at the SystemDrive environment
        // value on Windows, which System.getenv returns as null when it is unset.
        String initialDir = "/";
        if (Platform.isWindows()) {
            initialDir = System.getenv("SystemDrive");
        }
        DirectoryDialog dialog = new DirectoryDialog(view, i18n.get("decrypt_form__step1__select__save_to"));
        dialog.setInitialDirectory(initialDir);
        String directory = dialog.show();
        // A null result means the dialog was cancelled, and the current folder is kept.
        if (directory != null) {
            logger.debug("directory: {}", directory);

            try {
                // A trailing separator is added before the check, for example "C:\out" becomes
                // "C:\out\".
                if (!directory.endsWith(File.separator)) {
                    directory = directory + File.separator;
                }

                // Setting the observable fires the listener that copies the path into
                // decryptRequest; an unwritable folder leaves the old value and shows an error
                // instead.
                if (FileSystemUtils.testWritableDir(new File(directory))) {
                    destinationFolder.setValue(directory);
                } else {
                    showStepContainer();

                    view.startBuffering();
                    Listener<Event> hideStepContainerListener = (Event event) -> {
                        hideStepContainer();
                    };
                    CGAlert.builder(view)
                            .setAlertId("alertInvalidFormatAllDecrypt")
                            .setParent(stepContainer)
                            .setTitle(i18n.get("signature_form__invalid_dest__title"))
                            .setBodyText(i18n.get("decrypt_form__invalid_dest__message"))
                            .setType(CGAlert.AlertType.ERROR)
                            .setSecondaryButton(
                                    new CGAlert.CGAlertButton(
                                            i18n.get("crypto_gui__close_uppercase"), true,
                                            hideStepContainerListener)
                            )
                            .setOnClose(hideStepContainerListener)
                            .build();
                    view.stopBuffering();
                }
            } catch (Throwable th) {
                logger.error(th.getMessage(), th);
            }
        }
    }

    /**
     * Drag-and-drop is turned off while the overlay is shown so drops are not handled under an
     * open alert or panel; each call must be paired with hideStepContainer.
     */
    private void showStepContainer() {
        view.setDragAndDropEnabled(false);
        stepContainer.setVisible(true);
    }

    private void hideStepContainer() {
        view.setDragAndDropEnabled(true);
        stepContainer.setVisible(false);
    }

    @Override
    public void refresh() {

    }
}
