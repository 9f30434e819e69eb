/*
 * Shows a read-only list of document links. The add and remove hooks do nothing, and their buttons
 * are disabled again on every refresh and every fetch. Open and Save both export the linked object
 * to a temporary file before passing it on, either to the file opener or to the save handler. The
 * object behind the link decides what is exported: a PortConfigConnection writes its log, an
 * AbstractRequirement writes its XML data, and any other kind is ignored. Both buttons are created
 * lazily and start disabled until updateEnablement sees a selected row. Export failures end in a
 * warning dialog.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Documented;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.exchange.sbt.SBTExchangeFailedTechnicallyException;
import de.evrirel.eedb.network.exchange.sbt.exporting.SBTExporter;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.filesystem.SecureFileHandler;
import de.evrirel.eedb.network.ui.filesystem.SecureFileOpener;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Subclass of {@link DocumentLinkUI} for SBT requirements.
 * <p />
 * Add/Remove modifications are disabled; linked documents can only
 * be opened or saved.
 */
public class SBTDocumentLinkUI extends DocumentLinkUI {

	/**
	 * Left empty so that no link can be removed through this panel.
	 */
	@Override
	protected void removeLinks() {
	}
	
	/**
	 * Left empty so that no link can be added through this panel.
	 */
	@Override
	protected void addNewLink() {
	}
	
	@Override
	protected void updateEnablement() {
		// Both buttons are reset first, so that with no selection (row index -1) they stay
		// disabled.
		getButtonOpen().setEnabled(false);
		
		getButtonSave().setEnabled(false);
		
		if( getDocumentLinkTable().getSelectedRow() != -1 ) {

			// Open also depends on the link's path being openable, while Save is offered for any
			// selected row.
			if( SecureFileOpener.isFileOpenable(getSelectedDocumentLink().getPath()) ) {
				getButtonOpen().setEnabled(true);
			}
			
			getButtonSave().setEnabled(true);
		}
		
		// The add and remove buttons are forced off on every refresh, whatever the selection.
		getPanelAddRemove().getAddButton().setEnabled(false);

		getPanelAddRemove().getRemoveButton().setEnabled(false);
	}
	
	@Override
	protected PanelAddRemove getPanelAddRemove() {
		PanelAddRemove panel = super.getPanelAddRemove();
		
		// Disabling them here too keeps them off whenever the panel is fetched, even before the
		// first updateEnablement call.
		panel.getAddButton().setEnabled(false);
		panel.getRemoveButton().setEnabled(false);
		
		return panel;
	}
	
	@Override
	protected JButton getButtonOpen() {
		// Lazy creation: the listener, text and icon are attached only once, on the first call,
		// and the inherited mButtonOpen field caches the button.
		if (mButtonOpen == null) {
			mButtonOpen = new JButton();
			mButtonOpen.setName("mButtonOpen");
			
			mButtonOpen.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent pActionEvent) {
					openSelectedFile();
				}

				private void openSelectedFile() {
					DocumentLink lDocumentLink = getSelectedDocumentLink();
					if (lDocumentLink == null) {
						return;
					}
										
					// The kind of object linked, not the link path, decides what gets exported.
					Documented obj = lDocumentLink.getDocumented();
					
					if(obj instanceof PortConfigConnection) {
						openLogFile((PortConfigConnection)obj);						
						return;
					} else if(!(obj instanceof AbstractRequirement)) {
						return;
					}
					
					AbstractRequirement req = (AbstractRequirement)obj;
					
					SBTExporter exporter = new SBTExporter(getFactory());
					List<String> errors = new ArrayList<String>();
					
					try {
						// The requirement's XML data is written to a temporary file, and that
						// file's absolute path is what the opener receives.
						File tmpFile = exporter.writeDocumentToTmpFile(req, req.getXmlData(), errors);
						
						String lFile = tmpFile.getAbsolutePath();
						
						SecureFileOpener.showFile(lFile);
						
					} 
					catch(SBTExchangeFailedTechnicallyException pException) {
						// Export failures and I/O errors both end in the same warning dialog
						// showing the exception's localized message, and nothing is opened.
						JOptionPane.showMessageDialog(MainController
								.getDefaultParentStaticFrame(),
								pException.getLocalizedMessage(), "Warnung",
								JOptionPane.WARNING_MESSAGE);						
					} 
					catch(IOException pException) {
						JOptionPane.showMessageDialog(MainController
								.getDefaultParentStaticFrame(),
								pException.getLocalizedMessage(), "Warnung",
								JOptionPane.WARNING_MESSAGE);
					}
				}
				
				private void openLogFile(PortConfigConnection portConfig) {
					SBTExporter exporter = new SBTExporter(getFactory());
					try {
						// The port configuration's log goes through a temporary file in the same
						// way before it is shown.
						File tmpFile = exporter.writeLogToTmpFile(portConfig);
						
						String lFile = tmpFile.getAbsolutePath();
						
						SecureFileOpener.showFile(lFile);
						
					} 
					catch(IOException pException) {
						JOptionPane.showMessageDialog(MainController
								.getDefaultParentStaticFrame(),
								pException.getLocalizedMessage(), "Warnung",
								JOptionPane.WARNING_MESSAGE);
					}					
				}
			});
			mButtonOpen.setText("\u00d6ffnen");
			
			mButtonOpen.setIcon(SwingResourceManager.getIcon(
					DocumentLinkUI.class, "/images/eclipse/file_obj.gif"));
			
			// Stays disabled until updateEnablement finds a selected row.
			mButtonOpen.setEnabled(false);
			
		}
		return mButtonOpen;
	}

	@Override
	protected JButton getButtonSave() {
		// Same lazy pattern as getButtonOpen, cached in mButtonSave.
		if (mButtonSave == null) {
			mButtonSave = new JButton();
			mButtonSave.setName("mButtonSave");
			
			mButtonSave.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent pActionEvent) {
					saveSelectedFile();
				}

				private void saveSelectedFile() {
					DocumentLink lDocumentLink = getSelectedDocumentLink();
					if (lDocumentLink == null) {
						return;
					}
										
					Documented obj = lDocumentLink.getDocumented();
					
					if(obj instanceof PortConfigConnection) {
						saveLogFile((PortConfigConnection)obj);						
						return;
					} else if(!(obj instanceof AbstractRequirement)) {
						return;
					}
					
					AbstractRequirement req = (AbstractRequirement)obj;
	
					SBTExporter exporter = new SBTExporter(getFactory());
					List<String> errors = new ArrayList<String>();

					try {
						File tmpFile = exporter.writeDocumentToTmpFile(req, req.getXmlData(), errors);
						
						String lFile = tmpFile.getAbsolutePath();
						
						// The temporary export is offered for saving under the requirement's
						// import file name.
						SecureFileHandler.saveFile(lFile, req.getImportFile());
						
					} 
					catch(Exception pException) {
						// Unlike Open, any exception here, runtime ones included, becomes a
						// warning dialog.
						JOptionPane.showMessageDialog(MainController
								.getDefaultParentStaticFrame(),
								pException.getLocalizedMessage(), "Warnung",
								JOptionPane.WARNING_MESSAGE);						
					}					
				}
				
				private void saveLogFile(PortConfigConnection portConfig) {
					SBTExporter exporter = new SBTExporter(getFactory());
					try {
						File tmpFile = exporter.writeLogToTmpFile(portConfig);
						
						String lFile = tmpFile.getAbsolutePath();
						
						// The log is offered for saving under the port configuration's log file
						// name.
						SecureFileHandler.saveFile(lFile, portConfig.getLogFileName());
					} 
					catch(Exception pException) {
						JOptionPane.showMessageDialog(MainController
								.getDefaultParentStaticFrame(),
								pException.getLocalizedMessage(), "Warnung",
								JOptionPane.WARNING_MESSAGE);						
					}					
				}
			});
			mButtonSave.setText("Speichern");
			
			mButtonSave.setIcon(SwingResourceManager.getIcon(
					DocumentLinkUI.class, "/images/eclipse/save_edit.gif"));
			
			mButtonSave.setEnabled(false);
			
		}
		return mButtonSave;
	}
}
