/*
 * Builds a closable window that lists groups of files, each keyed by a certificate name, and lets
 * the user pick one group to decrypt. The constructor lays out a menu bar, a hidden operation
 * overlay, the cluster list and a back button, then fills the list through populateClusters and
 * addDocumentSection. Each group's next button stores its map entry in selectedCluster and opens a
 * DecryptOperationPanel inside the overlay, passing the shared view, controller and request. The
 * exit button, the back button and the Escape key all close the window.
 */
package zalmeno.crypto.gui.decrypt.panels;

import zalmeno.crypto.gui.decrypt.utils.Constants;
import zalmeno.crypto.gui.model.DecryptRequest;
import zalmeno.crypto.gui.model.FileToEncrypt;
import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.crypto.gui.utils.ClosablePanel;
import zalmeno.crypto.gui.utils.guielements.CGMenuBar;
import zalmeno.crypto.gui.utils.swt.ImageHandler;
import zalmeno.desktop.BaseController;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.Image;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecryptClustersPanel extends ClosablePanel {
	private static final I18N i18n = I18N.getInstance(Constants.I18N_DECRYPT_RESOURCE);
    public static final Logger logger = LoggerFactory.getLogger(DecryptClustersPanel.class);
    
    private DivContainer mainContainer;
    private DivContainer panelContainer;
        private DivContainer operationPanel;
        private DivContainer clustersContainer;
            private DivContainer clustersHeader;
	       private DivContainer clustersInner;
        private Button backButton;
    private CGMenuBar menuBar;
    
    private View view;
    private DecryptRequest request;
    private BaseController controller;
    /**
     * Map from display key to that group's files; HashMap iteration order sets both the on-screen
     * order and the index suffix of every generated element id.
     */
    private HashMap<String, List<FileToEncrypt>> clusters;
    
    /**
     * Set on each next-button click to the clicked entry and passed to the new
     * DecryptOperationPanel.
     */
    private Map.Entry<String, List<FileToEncrypt>> selectedCluster;
    
    public DecryptClustersPanel(DOMElement element, View view,
            BaseController controller, DecryptRequest request,
            HashMap<String, List<FileToEncrypt>> clusters) {

        // Elements created from here up to stopBuffering are buffered by the view; the cluster
        // list and back button are created after buffering stops.
        view.startBuffering();
                
        this.view = view;
        this.request = request;
        this.controller = controller;
        this.clusters = clusters;
        
        mainContainer = new DivContainer("decrypt_DecryptClustersPanel_mainContainer", element, view);
        mainContainer.addClass("decrypt_DecryptClustersPanel_mainContainer");
        
        DivContainer dummy = new DivContainer("decrypt_DecryptClustersPanel_dummy", mainContainer, view);
        dummy.addClass("dummy");
        
        panelContainer = new DivContainer("decrypt_DecryptClustersPanel", mainContainer, view);
        panelContainer.addClass("decrypt_DecryptClustersPanel");
        
        // The exit handler reads the menuBar field, which build() has assigned before any click
        // can fire; it closes the menu bar before closing this panel.
        menuBar = CGMenuBar.getMinimalMenuBarBuilder()
        .setAppTitle(i18n.get("cluster_title"))
            .setIsMaximizable(false)
            .setIsMinimizable(false)
            .setParent(panelContainer)
            .setOnExitClick(c -> {
                menuBar.close();
                close();
                })
            .setView(view)
        .build();

        DivContainer windowArea = new DivContainer("decrypt_DecryptClustersPanel_windowArea", panelContainer, view);
        windowArea.addClass("decrypt_DecryptClustersPanel_windowArea");
        
            // Hidden overlay with a loading image; a cluster click makes it visible and builds the
            // operation panel inside it, and closing that panel hides it again.
            operationPanel = new DivContainer("stepContainer_decryptClusters_operationPanel", windowArea, view);
                Image loadingImage = new Image("mainPageLoadingImage_decryptClusters", operationPanel, view);
                loadingImage.setSource(ImageHandler.retrieveBase64Image("loader_as20.gif"));
            operationPanel.addClass("stepContainer");
            operationPanel.addClass("stepContainerLoading");
            loadingImage.addClass("loadingImage_decryptClusters");
            operationPanel.setVisible(false);

        view.stopBuffering();
        clustersContainer = new DivContainer("decrypt_clustersContainer", windowArea, view);
        clustersContainer.addClass("decrypt_clustersContainer");
        
            clustersHeader = new DivContainer("decrypt_clustersContainerHeader", clustersContainer, view);
            clustersHeader.addClass("decrypt_clustersContainerHeader");
            clustersHeader.setInnerHTML(i18n.get("cluster_table_title"));
            
            clustersInner = new DivContainer("decrypt_clustersContainerInner", clustersContainer, view);
            clustersInner.addClass("decrypt_clustersContainerInner");
            
            // Must run after clustersInner, operationPanel and the request, controller and
            // clusters fields are set, because the rows and their click handlers use them.
            populateClusters();
            
        backButton = new Button("decrypt_backButton", windowArea, view, () -> i18n.get("decrypt__previous__button"));
        backButton.onClick(event -> {close();});
        backButton.addClass("cg-button-secondary");
        backButton.addClass("decrypt_backButton");
        
        // Focus lets key presses reach mainContainer, where the inherited closeOnEsc handler
        // closes the panel.
        mainContainer.focus();
        mainContainer.onKeyPress(closeOnEsc);
    }
    
    /**
     * Removing the main container also drops every child built by the constructor.
     */
    public void remove() {
        mainContainer.remove();
    }

    /**
     * No extra cleanup is done here when the panel closes.
     */
    @Override
    protected void closeInternal() {
    }
    
    /**
     * A running index i makes each id unique; for example the second map entry yields
     * decrypt_cluster_1, decrypt_cluster_certName_1 and decrypt_cluster_button_1.
     */
    private void populateClusters() {
        int i = 0;
        for (Map.Entry<String, List<FileToEncrypt>> entry : clusters.entrySet()) {
            String clusterId = "decrypt_cluster_" + i;
            DivContainer cluster = new DivContainer(clusterId, clustersInner, view);
            cluster.addClass("decrypt_cluster");
                DivContainer certNameRow = new DivContainer("decrypt_cluster_certNameRow_" + i, cluster, view);
                certNameRow.addClass("decrypt_cluster_certNameRow");
                Image certNameRowImage = new Image("decrypt_cluster_image_" + i, certNameRow, view);
                certNameRowImage.setSource(ImageHandler.retrieveBase64Image("certificate.svg"));
                certNameRowImage.addClass("decrypt_cluster_image");
                DivContainer certNameRowCertName = new DivContainer("decrypt_cluster_certName_" + i, certNameRow, view);
                certNameRowCertName.addClass("decrypt_cluster_certName");
                String certName = entry.getKey();
                // Long keys are cut to 100 characters plus "...", so a 130-character name shows as
                // 103 characters.
                if (certName.length() > 100) {
                    certName = certName.substring(0, 100) + "...";
                }
                // Escaping happens after truncation, so an entity such as &amp; is never cut in
                // half, and setInnerHTML then shows the name as text instead of markup.
                certName = StringEscapeUtils.escapeHtml4(certName);
                certNameRowCertName.setInnerHTML(certName);
                Button nextButton = new Button("decrypt_cluster_button_" + i, cluster, view, () -> i18n.get("decrypt__next__button"));
                nextButton.addClass("cg-button");
                nextButton.addClass("decrypt_cluster_button");
                // The lambda captures this loop's entry, so each button opens its own group. Every
                // click creates a fresh DecryptOperationPanel, which is removed again on its
                // close.
                nextButton.onClick(event -> {
                    selectedCluster = entry;
                    operationPanel.setVisible(true);
                    DecryptOperationPanel decryptOperationPanel = new DecryptOperationPanel(operationPanel, view, controller, request, selectedCluster);
                    decryptOperationPanel.onClose(() -> {
                        decryptOperationPanel.remove();
                        this.operationPanel.setVisible(false);
                    });
                });
                addDocumentSection(clusterId, cluster, entry);
            i++;
        }
    }
    
    /**
     * Section ids extend the cluster id; for example the third file of cluster 0 gets
     * decrypt_cluster_0_documentSection_documentRow_2.
     */
    private void addDocumentSection(String clusterId, DivContainer cluster, Map.Entry<String, List<FileToEncrypt>> entry) {
        String documentSectionId = clusterId + "_documentSection";
        DivContainer documentSection = new DivContainer(documentSectionId, cluster, view);
        documentSection.addClass("decrypt_cluster_documentSection");
        int i = 0;
        for(FileToEncrypt file : entry.getValue()) {
            DivContainer documentRow = new DivContainer(documentSectionId + "_documentRow_" + i, documentSection, view);
            documentRow.addClass("decrypt_cluster_documentRow");
            Image documentRowImage = new Image(documentSectionId + "_documentImage_" + i, documentRow, view);
            // If the system icon cannot be read, the error is logged and the row is still built,
            // just without an image source.
            try {
                documentRowImage.setSource(ImageHandler.retrieveSystemIcon(file, file.getName()));
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            documentRowImage.addClass("decrypt_cluster_documentImage");
            DivContainer documentRowName = new DivContainer(documentSectionId + "_documentName_" + i, documentRow, view);
            documentRowName.addClass("decrypt_cluster_documentName");
            String fileName = file.getName();
            // File names are capped at 80 characters plus "...", and are escaped after truncation
            // for the same reason as certificate names.
            if (fileName.length() > 80) {
                fileName = fileName.substring(0, 80) + "...";
            }
            fileName = StringEscapeUtils.escapeHtml4(fileName);
            documentRowName.setInnerHTML(fileName);
            
            i++;
        }
    }
}
