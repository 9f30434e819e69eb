/*
 * Panel that lists a Documented object's links in a sortable table, with add and remove buttons
 * and buttons to open or save the selected file. setModel passes the object through setDocumented
 * to the table model; adding opens a file chooser and creates one link per chosen file, and
 * removing deletes the selected links, and both reload the table afterwards. Changes in the table
 * selection call updateEnablement, which turns the open and save buttons on or off. The
 * constructor builds every component through its lazy getter, so later code can use the fields
 * directly.
 */
package de.evrirel.eedb.network.ui.general.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Documented;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.SecureFileHandler;
import de.evrirel.eedb.network.ui.filesystem.SecureFileOpener;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base class for all DocumentLinkUIs.
 * 
 */
public class DocumentLinkUI extends CaptionPanel {

  /**
   * PanelAddRemove panel element for handling of the documents.
   */
  private PanelAddRemove mPanelAddRemove;

  /**
   * Table for documents.
   */
  private JNewSortingTable mDocumentLinkTable;

  /**
   * Table Model for DocumentLinks.
   */
  private DocumentLinkTableModel mDocumentLinkTableModel;

  /**
   * open button.
   */
  protected JButton mButtonOpen;

  /**
   * save button.
   */
  protected JButton mButtonSave;
  
  /**
   * documented dependency.
   */
  protected Documented mDocumented;

  /**
   * Creates a new instance of the DocumentLinkUI.
   */
  public DocumentLinkUI() {
    super();
    initialize();
    setName("DocumentLinkUI");
  }

  @Override
  public void setModel(Object pModel) {
    setDocumented((Documented)pModel);
  }

  private Collection<DocumentLink> getSelectedDocumentLinks() {
    Collection<DocumentLink> result = new ArrayList<DocumentLink>();

    // Selected rows are view indices and are converted to model indices, because sorting reorders
    // the rows.
    for (int selectedRow : mDocumentLinkTable.getSelectedRows()) {

      // convert the row indizes from shown to model
      result.add(getDocumentLinkTableModel().getRowObject(getDocumentLinkTable().convertRowIndexToModel(selectedRow)));
    }
    return result;
  }

  public DocumentLink getSelectedDocumentLink() {
	mDocumentLinkTable.getModel();
	int selectedRow = mDocumentLinkTable.getSelectedSortedRow();
	// A value of -1 means no row is selected, so null is returned; otherwise the sorted-row value
	// is used directly as the model row.
	if(selectedRow == -1){
	  return null;
	}
    return getDocumentLinkTableModel().getRowObject(getDocumentLinkTable().getSelectedSortedRow());
  }

  protected void setDocumented(Documented pDocumented) {
    // Stored here for adding and removing links, and handed to the table model for display.
    mDocumented = pDocumented;
    getDocumentLinkTableModel().setDocumented(pDocumented);
    resetDocuments();
  }

  /**
   * Initializes the UI.
   */
  protected void initialize() {
    // Subclasses can override getCaptionString to change the caption; it is called during
    // construction.
    setCaption(getCaptionString());
    setPanelClassification(DOCUMENTS);
    setBorder(Borders.DIALOG_BORDER);
    // A growing left column holds the table panel across both rows, and a 70dlu right column holds
    // the open button at the bottom of the upper row and the save button at the top of the lower
    // row, so the two buttons sit together around the middle gap.
    setLayout(new FormLayout(new ColumnSpec[] {
            ColumnSpec.decode("default:grow(1.0)"),
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("70dlu"),
        },new RowSpec[] {
            RowSpec.decode("fill:default:grow(1.0)"),
            FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("fill:default:grow(1.0)"),
        }));
    add(getPanelAddRemove(), new CellConstraints(1, 1, 1, 3));
    add(getButtonOpen(), new CellConstraints(3, 1, CellConstraints.FILL, CellConstraints.BOTTOM));
    add(getButtonSave(), new CellConstraints(3, 3, CellConstraints.FILL, CellConstraints.TOP));
  }

  protected String getCaptionString() {
    return "Dokumente";
  }

  protected PanelAddRemove getPanelAddRemove() {
    if (mPanelAddRemove == null) {
      mPanelAddRemove = new PanelAddRemove();
      mPanelAddRemove.setName("mPanelAddRemove");
      mPanelAddRemove.getRemoveButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pEvent) {
          DocumentLinkUI.this.removeLinks();
        }
      });
      mPanelAddRemove.getAddButton().addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pEvent) {
          DocumentLinkUI.this.addNewLink();
        }
      });
      mPanelAddRemove.getScrollPane().setViewportView(getDocumentLinkTable());
    }
    return mPanelAddRemove;
  }

  protected DocumentLinkTableModel getDocumentLinkTableModel() {
    if (mDocumentLinkTableModel == null) {
      mDocumentLinkTableModel = new DocumentLinkTableModel();
    }
    return mDocumentLinkTableModel;
  }

  protected JNewSortingTable getDocumentLinkTable() {
    if (mDocumentLinkTable == null) {
      mDocumentLinkTable = new JNewSortingTable(getDocumentLinkTableModel());
      mDocumentLinkTable.setName("mDocumentLinkTable");
      mDocumentLinkTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent pEvent) {
          DocumentLinkUI.this.updateEnablement();
        }
      });
      mDocumentLinkTable.setEditable(false);
    }
    return mDocumentLinkTable;
  }

  protected JButton getButtonOpen() {
    if (mButtonOpen == null) {
      mButtonOpen = new JButton();
      mButtonOpen.setName("mButtonOpen");
      mButtonOpen.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
          openSelectedFile();
        }
      });
      mButtonOpen.setText("\u00d6ffnen");
      mButtonOpen.setIcon(SwingResourceManager.getIcon(DocumentLinkUI.class, "/images/eclipse/file_obj.gif"));
      // Disabled until updateEnablement sees a selected row.
      mButtonOpen.setEnabled(false);
    }
    return mButtonOpen;
  }

  /**
   * Opens the selected document of the PanelAddRemove element.
   */
  protected void openSelectedFile() {
    DocumentLink lDocumentLink = getSelectedDocumentLink();
    // Nothing happens when no row is selected.
    if (lDocumentLink == null) {
      return;
    }
    String lFile = lDocumentLink.getPath();
    try {
      // An IOException is shown to the user as a warning dialog with the exception's message.
      SecureFileOpener.showFile(lFile);
    } catch (IOException pException) {
      JOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(), pException.getLocalizedMessage(), "Warnung", JOptionPane.WARNING_MESSAGE);
    }
  }

  protected JButton getButtonSave() {
    if (mButtonSave == null) {
      mButtonSave = new JButton();
      mButtonSave.setName("mButtonSave");
      mButtonSave.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent pActionEvent) {
          saveSelectedFile();
        }
      });
      mButtonSave.setText("Speichern");
      mButtonSave.setIcon(SwingResourceManager.getIcon(DocumentLinkUI.class, "/images/eclipse/save_edit.gif"));
      // Disabled until updateEnablement sees a selected row.
      mButtonSave.setEnabled(false);
    }
    return mButtonSave;
  }

  /**
   * Saves the selected document.
   */
  protected void saveSelectedFile() {
    DocumentLink lDocumentLink = getSelectedDocumentLink();
    if (lDocumentLink == null) {
      return;
    }
    String lFile = lDocumentLink.getPath();
    try {
      SecureFileHandler.saveFile(lFile);
    } catch (IOException pException) {
      JOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(), pException.getLocalizedMessage(), "Warnung", JOptionPane.WARNING_MESSAGE);
    }
  }

  protected File[] selectFiles() {
    File lSelectedFiles[] = null;
    SecureFileChooser lFileDialog = new SecureFileChooser();
    prepareFileSelection(lFileDialog);

    // Only on approval is the current directory saved for the document-link file type, so that
    // prepareFileSelection opens there next time.
    if (lFileDialog.showOpenDialog(MainController.getDefaultParentStaticFrame()) == JFileChooser.APPROVE_OPTION) {
      EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.DOCUMENT_LINK, lFileDialog.getCurrentDirectory().getAbsolutePath(), getFactory().getConfiguration(), getFactory());

      // prepareFileSelection turns on multi-selection, so the whole selection is used; if a
      // subclass turns it off, the single file is wrapped in an array, and the method returns null
      // when the dialog was cancelled.
      if (lFileDialog.isMultiSelectionEnabled()) {
        lSelectedFiles = lFileDialog.getSelectedFiles();
      } else if (lFileDialog.getSelectedFile() != null) {
        lSelectedFiles = new File[] {
          lFileDialog.getSelectedFile()
        };
      }
    }
    return lSelectedFiles;
  }

  protected void prepareFileSelection(SecureFileChooser lFileDialog) {
    lFileDialog.setName("lFileDialog");
    lFileDialog.setMultiSelectionEnabled(true);
    // The start directory comes from the directory stored for the current user and configuration.
    lFileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.DOCUMENT_LINK, getFactory().getUser(), getFactory().getConfiguration())));
  }

  protected void removeLinks() {
    Collection<DocumentLink> linksToBeRemoved = getSelectedDocumentLinks();
    for (DocumentLink lDocumentLink : linksToBeRemoved) {
      // Links are removed from the Documented object, not from the model; the reload below then
      // updates the table.
      mDocumented.removeDocumentLink(lDocumentLink);
    }
    resetDocuments();
  }

  /**
   * Resetzt die Ansicht des TabelModels
   */
  protected void resetDocuments() {
    getDocumentLinkTableModel().resetDocuments();
  }

  protected void addNewLink() {
    File lFiles[] = selectFiles();
    // A null array means the file dialog was cancelled.
    if (lFiles == null) {
      return;
    }
    for (File lFile : lFiles) {
      // Null entries in the chosen files are skipped.
      if (lFile == null) {
        continue;
      }
      addNewFile(lFile);
    }
  }

  protected void addNewFile(File lFile) {
    addNewDocumentLink(lFile);
    mDocumentLinkTableModel.fireTableDataChanged();
    // The table is reloaded after each file, so every new link shows up at once.
    resetDocuments();
  }

  /**
   * Erzeugt einen neuen documentlink
   * 
   * @param pCurrentFile
   *          Handle auf ein File-Objekt
   */
  protected void addNewDocumentLink(File pCurrentFile) {
    // The link's name is the bare file name, and its path is the path held by the File object.
    mDocumented.addDocumentLink(pCurrentFile.getName(), pCurrentFile.getPath());
  }

  protected void updateEnablement() {
    if (mDocumentLinkTable.getSelectedRow() != -1) {
      // The open button is enabled only when SecureFileOpener reports the selected link's path as
      // openable, while the save button is enabled for any selected row.
      if (SecureFileOpener.isFileOpenable(getSelectedDocumentLink().getPath())) {
        getButtonOpen().setEnabled(true);
      } else {
        getButtonOpen().setEnabled(false);
      }
      getButtonSave().setEnabled(true);
    } else {
      getButtonSave().setEnabled(false);
    }
  }
}
