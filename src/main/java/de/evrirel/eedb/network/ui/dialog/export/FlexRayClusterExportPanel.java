/*
 * Swing panel where the user picks FlexRay clusters from the factory's configuration before a
 * FIBEX export, and which shows the mapping file and export file those clusters lead to. The
 * constructor builds a grid-bag layout and then removes rows by FIBEX version: fibex31 drops the
 * mapping-file row, while every other version drops the exact-senders checkbox. It then loads all
 * clusters, selects them all and attaches the listeners. Each selection change rebuilds the
 * mapping-file map and recomputes the export file from the first selected cluster, replacing any
 * file picked earlier through the "..." chooser. Callers read the outcome through getFlexRayFile,
 * getMappingFileContent, getMappinFileName and getExactSenders.
 */
package de.evrirel.eedb.network.ui.dialog.export;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult.FILE_TYPE;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.tool.ExportFileHelper;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.MainController.FIBEXVersion;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XMLFilter;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.MappingFileObject;
import de.tellevo.util.FileUtils;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.PartitionMap;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Panel showing textual information and options for an FlexRay Cluster export */
public class FlexRayClusterExportPanel extends JPanel {
  /**
   * Shared bundle for the label texts; the keys used below must exist in it.
   */
  private static ResourceBundle resGUI = GUIResources.getBundle();

  private Factory factory;
  /**
   * Default version; the constructor also falls back to it when given null.
   */
  private FIBEXVersion fibexVersion = FIBEXVersion.fibexPlus;
  private JPanel panel;
  private JList listClusters;
  private JLabel lblMappingDatei;
  private JButton buttonChooseExportFile;
  private JTextField exportFileTextField;
  private JTextField labelMappingDateiValue;
  /**
   * Stays null until setOwnerWindow is called; getOwnerWindow then falls back to the main
   * controller's default frame.
   */
  private Window ownerWindow;
  /**
   * Export target: null while no cluster is selected, replaced by computeExportFile on each
   * selection change and by an approved chooser result.
   */
  private File flexRayFile;
  private JCheckBox checkBoxExactSenders;
  private JCheckBox checkBoxMappingFile;

  /** Mapping between the name of a mapping file to its mapping file objects */
  private PartitionMap<String, MappingFileObject> mappingFilesMap;

  /**
   * All clusters read from the configuration, in the order they were placed in the list;
   * selectClusters relies on this order matching the list indices.
   */
  private Collection<FlexRayCluster> flexrayClusters;

  /** Create the panel. */
  public FlexRayClusterExportPanel(
      Factory factory, FIBEXVersion fibexVersion, Window currentFrame) {
    setFactory(factory);

    setFibexVersion((fibexVersion != null) ? fibexVersion : FIBEXVersion.fibexPlus);

    setLayout(new GridLayout(1, 0, 0, 0));
    // Must run before the version check and initClusters, because both use components created
    // here.
    initialize();

    // Removed components remain fields and keep their state, so for fibex31 the hidden mapping
    // checkbox stays selected and getMappingFileContent still reads it.
    if (getFibexVersion() == FIBEXVersion.fibex31) {
      panel.remove(lblMappingDatei);
      panel.remove(labelMappingDateiValue);
      panel.remove(checkBoxMappingFile);
    } else {
      panel.remove(
          checkBoxExactSenders);
    }

    // The selection listener is not attached yet, so the initial select-all fires nothing; the
    // explicit calls at the end of the constructor do the first computation.
    initClusters(factory);

    // Add list selection listener
    listClusters.addListSelectionListener(
        new ListSelectionListener() {

          @Override
          public void valueChanged(ListSelectionEvent e) {
            // Both values are rebuilt on every selection change, so a file chosen through the
            // button is replaced by the computed default.
            computeMappingFiles();
            computeExportFile();
          }
        });
    buttonChooseExportFile.addActionListener(
        new ActionListener() {

          @Override
          public void actionPerformed(ActionEvent e) {
            SecureFileChooser fileDialog = new SecureFileChooser();

            fileDialog.setName("fileDialog");
            fileDialog.setFileFilter(XMLFilter.FIBEX_FILTER);

            // The file type selects which remembered directory is read and stored; every version
            // except fibexPlus maps to FIBEX31.
            FILE_TYPE exportRunResult;
            if (getFibexVersion() == FIBEXVersion.fibexPlus) {
              exportRunResult = FILE_TYPE.FIBEXPLUS;
            } else {
              exportRunResult = FILE_TYPE.FIBEX31;
            }

            fileDialog.setCurrentDirectory(
                new File(
                    EEDBProperties.getDirectory(
                        exportRunResult, getFactory().getUser(), getFactory().getConfiguration())));
            // Proposes the current export file without its extension; with no file yet, a name is
            // computed for the first selected cluster with no extension.
            if (getFlexRayFile() != null) {
              fileDialog.setSelectedFile(FileUtils.removeExtension(getFlexRayFile()));
            } else {
              fileDialog.setSelectedFile(
                  ExportFileHelper.computeFilename(
                      getFactory(),
                      fileDialog.getCurrentDirectory(),
                      getSelectedCluster(),
                      null));
            }
            int result = fileDialog.showSaveDialog(getOwnerWindow());
            // Cancel leaves the export file and text field unchanged.
            if (result != JFileChooser.APPROVE_OPTION) {
              return;
            }

            File currentDirectory = fileDialog.getCurrentDirectory();
            // The directory is stored before the extension and overwrite checks, so it is
            // remembered even if the overwrite prompt is declined afterwards.
            EEDBProperties.setDirectory(
                exportRunResult,
                currentDirectory.getPath(),
                getFactory().getConfiguration(),
                getFactory());

            // The xml extension is completed on the chosen name; a null result ends the action
            // without changes.
            File chosenFile = FileUtils.completeExtension(fileDialog.getSelectedFile(), "xml");
            if (chosenFile == null) {
              return;
            }

            // Declining the overwrite prompt returns early and keeps the previous file and text
            // field.
            if (chosenFile.exists()) {
              int ret = EEDBOptionPane.showConfirmReplaceFileDialog(ownerWindow, chosenFile.getName());
              if (ret != JOptionPane.YES_OPTION) {
                return;
              }
            }
            setFlexRayFile(chosenFile);

            // operation was not aborted
            exportFileTextField.setText(getFlexRayFile().getAbsolutePath());
          }
        });

    computeMappingFiles();
    computeExportFile();
  }

  /**
   * initialize the clusters list and sets which clusters have to be shown as selected in the
   * clusters list
   *
   * @param factory Factory for which the FIBEX files shall be written
   */
  public void initClusters(Factory factory) {
    // Replaces the field, so calling this again reloads the list from the configuration.
    flexrayClusters = factory.readAllObjectsFromConfiguration(FlexRayCluster.class);

    // Copied into an array because setListData takes one; the array order gives the list indices
    // that selectClusters maps back to.
    FlexRayCluster[] flexRayClusters = new FlexRayCluster[flexrayClusters.size()];
    int flexRayClusterNum = 0;
    for (FlexRayCluster flexRayCluster : flexrayClusters) {
      flexRayClusters[flexRayClusterNum++] = flexRayCluster;
    }

    listClusters.setListData(flexRayClusters);
    // Selects every cluster; when called after construction, this fires the listener and
    // recomputes the mapping and export files.
    listClusters.setSelectionInterval(0, flexrayClusters.size() - 1);
  }

  /** Helper method for full encapsulation of mapping file structure */
  public Properties getMappingFileContent() {
    // Empty Properties when the checkbox is cleared or no selected cluster has a mapping file;
    // otherwise the properties of the first element of the set from getMappingFiles, so with
    // several different files the one used follows the set's iteration order.
    if (!checkBoxMappingFile.isSelected() || getMappingFiles().isEmpty()) {
      return new Properties(); // empty properties object
    } else {
      return getMappingFiles().iterator().next().getProperties();
    }
  }

  /**
   * Get all mapping files for the currently selected clusters. Set the mapping file label to the
   * name of the mapping file, so it is available later on.
   */
  private void computeMappingFiles() {
    // A fresh map on each call, so files of clusters that were deselected drop out.
    mappingFilesMap = new PartitionMap<String, MappingFileObject>();

    for (FlexRayCluster cl:getSelectedClusters()){
      // The mapping file is looked up per configuration; clusters with no value or a null value
      // are skipped.
      InheritedValue<MappingFileObject> mappingFile = cl.getMappingFile(factory.getConfiguration());
      if (mappingFile != null && mappingFile.getValue() != null) {
        // Keyed by file name, so clusters sharing a file name land in the same partition.
        mappingFilesMap.putPartitionElement(mappingFile.getValue().getFileName(), mappingFile.getValue());
      }
    }
    updateMappingFile();
  }

  /**
   * Get all mapping files of the selected clusters.
   */
  public Collection<MappingFileObject> getMappingFiles() {
    // Flattens all partitions into one set, so a mapping file object reached through several
    // clusters appears once.
    HashSet<MappingFileObject> mappings =new HashSet<MappingFileObject>();
    for (Set<MappingFileObject>coll : mappingFilesMap.partitionElementValues()){
      mappings.addAll(coll);
    }
    return mappings;
  }

  /** Update mapping file field with text */
  private void updateMappingFile() {
    Collection<MappingFileObject> mappingFiles = getMappingFiles();
    // Shows the name of the first file in the set, or clears the field when there is none.
    labelMappingDateiValue.setText(mappingFiles.isEmpty() ? null : mappingFiles.iterator().next().getFileName());
  }

  /** Try to compute export file name wherever possible */
  protected void computeExportFile() {
    // Only the first selected cluster names the file; with clusters at indices 1 and 3 selected,
    // the name comes from index 1.
    if (getSelectedCluster() == null) {
      setFlexRayFile(null);
    } else {

      // The directory is the one remembered for the current FIBEX file type, and "xml" is passed
      // as the extension.
      setFlexRayFile(
          ExportFileHelper.computeFilename(
              getFactory(),
              new File(
                  EEDBProperties.getDirectory(
                      getFibexVersion() == FIBEXVersion.fibexPlus
                          ? FILE_TYPE.FIBEXPLUS
                          : FILE_TYPE.FIBEX31,
                      getFactory().getUser(),
                      getFactory().getConfiguration())),
              getSelectedCluster(),
              "xml"));
    }

    exportFileTextField.setText(
        (getFlexRayFile() == null) ? "" : getFlexRayFile().getAbsolutePath());
    // Keeps the chooser button's enabled state in step with the selection.
    updateExportFileButton();
  }

  /** Initialize the contents of the panel. */
  private void initialize() {

    panel = new JPanel();
    panel.setName("panel");
    add(panel);
    GridBagLayout gbl_panel = new GridBagLayout();
    // The trailing Double.MIN_VALUE entries are the usual GridBag filler; only column 1 and row 1,
    // which holds the cluster list, receive extra space.
    gbl_panel.columnWidths = new int[] {0, 0, 0, 0};
    gbl_panel.rowHeights = new int[] {0, 0, 0, 0, 0};
    gbl_panel.columnWeights = new double[] {0.0, 1.0, 0.0, Double.MIN_VALUE};
    gbl_panel.rowWeights = new double[] {0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
    panel.setLayout(gbl_panel);

    JLabel lblClusters = new JLabel(resGUI.getString("FlexRayClusterExportPanel.label.clusters"));
    GridBagConstraints gbc_lblClusters = new GridBagConstraints();
    gbc_lblClusters.fill = GridBagConstraints.VERTICAL;
    gbc_lblClusters.anchor = GridBagConstraints.EAST;
    gbc_lblClusters.insets = new Insets(0, 0, 5, 5);
    gbc_lblClusters.gridx = 0;
    gbc_lblClusters.gridy = 1;
    panel.add(lblClusters, gbc_lblClusters);

    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setName("scrollPane");
    GridBagConstraints gbc_scrollPane = new GridBagConstraints();
    gbc_scrollPane.gridwidth = 2;
    gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
    gbc_scrollPane.fill = GridBagConstraints.BOTH;
    gbc_scrollPane.gridx = 1;
    gbc_scrollPane.gridy = 1;
    panel.add(scrollPane, gbc_scrollPane);

    // Raw JList, so getSelectedCluster has to cast the selected element.
    listClusters = new JList();
    listClusters.setName("listClusters");
    listClusters.setCellRenderer(new ElementListCellRenderer());
    // Shows three rows before the scroll pane starts scrolling.
    listClusters.setVisibleRowCount(3);
    scrollPane.setViewportView(listClusters);

    lblMappingDatei =
        new JLabel(resGUI.getString("FlexRayClusterExportPanel.label.mappingFile"));
    GridBagConstraints gbc_lblMappingDatei = new GridBagConstraints();
    gbc_lblMappingDatei.anchor = GridBagConstraints.EAST;
    gbc_lblMappingDatei.insets = new Insets(0, 0, 5, 5);
    gbc_lblMappingDatei.gridx = 0;
    gbc_lblMappingDatei.gridy = 2;
    panel.add(lblMappingDatei, gbc_lblMappingDatei);

    labelMappingDateiValue = new JTextField("");
    labelMappingDateiValue.setName("labelMappingDateiValue");
    labelMappingDateiValue.setToolTipText(
        "Mappingdatei ist konfigurationsgenau im Bereich Channel im Tab Details zu pflegen");
    labelMappingDateiValue.setMinimumSize(new Dimension(330, 22));
    labelMappingDateiValue.setPreferredSize(new Dimension(330, 22));
    // Read-only: the export file changes only through computeExportFile and the chooser button.
    labelMappingDateiValue.setEditable(false);
    GridBagConstraints gbc_labelMappingDateiValue = new GridBagConstraints();
    gbc_labelMappingDateiValue.fill = GridBagConstraints.HORIZONTAL;
    gbc_labelMappingDateiValue.insets = new Insets(0, 0, 5, 5);
    gbc_labelMappingDateiValue.gridx = 1;
    gbc_labelMappingDateiValue.gridy = 2;
    panel.add(labelMappingDateiValue, gbc_labelMappingDateiValue);

    // Starts selected, so mapping properties are returned by default.
    checkBoxMappingFile = new JCheckBox("", true);
    checkBoxMappingFile.setName("checkBoxMappingFile");
    GridBagConstraints gbc_CheckBoxMappingFile = new GridBagConstraints();
    gbc_CheckBoxMappingFile.insets = new Insets(0, 0, 5, 0);
    gbc_CheckBoxMappingFile.gridx = 2;
    gbc_CheckBoxMappingFile.gridy = 2;
    panel.add(checkBoxMappingFile, gbc_CheckBoxMappingFile);

    JLabel lblExportDatei =
        new JLabel(resGUI.getString("FlexRayClusterExportPanel.label.exportFile"));
    GridBagConstraints gbc_lblExportDatei = new GridBagConstraints();
    gbc_lblExportDatei.anchor = GridBagConstraints.EAST;
    gbc_lblExportDatei.insets = new Insets(0, 0, 0, 5);
    gbc_lblExportDatei.gridx = 0;
    gbc_lblExportDatei.gridy = 3;
    panel.add(lblExportDatei, gbc_lblExportDatei);

    exportFileTextField = new JTextField("");
    exportFileTextField.setName("labelExportDateiValue");
    exportFileTextField.setMinimumSize(new Dimension(330, 22));
    exportFileTextField.setPreferredSize(new Dimension(330, 22));
    exportFileTextField.setEditable(false);
    GridBagConstraints gbc_labelExportDateiValue = new GridBagConstraints();
    gbc_labelExportDateiValue.fill = GridBagConstraints.HORIZONTAL;
    gbc_labelExportDateiValue.insets = new Insets(0, 0, 0, 5);
    gbc_labelExportDateiValue.gridx = 1;
    gbc_labelExportDateiValue.gridy = 3;
    panel.add(exportFileTextField, gbc_labelExportDateiValue);

    buttonChooseExportFile = new JButton("...");
    buttonChooseExportFile.setName("buttonChooseExportFile");
    GridBagConstraints gbc_buttonChooseExportFile = new GridBagConstraints();
    gbc_buttonChooseExportFile.gridx = 2;
    gbc_buttonChooseExportFile.gridy = 3;
    panel.add(buttonChooseExportFile, gbc_buttonChooseExportFile);

    checkBoxExactSenders =
        new JCheckBox(resGUI.getString("FlexRayClusterExportPanel.label.exactSenders"));
    checkBoxExactSenders.setName("checkBoxExactSenders");
    GridBagConstraints gbc_checkBoxExactSenders = new GridBagConstraints();
    gbc_checkBoxExactSenders.anchor = GridBagConstraints.WEST;
    gbc_checkBoxExactSenders.gridx = 1;
    gbc_checkBoxExactSenders.gridy = 4;
    gbc_checkBoxExactSenders.gridwidth = 3;
    // Starts selected, so exact senders are on unless the user clears it.
    checkBoxExactSenders.setSelected(true);
    panel.add(checkBoxExactSenders, gbc_checkBoxExactSenders);
  }

  /**
   * Get factory object
   *
   * @return project factory object
   */
  public Factory getFactory() {
    return factory;
  }

  /**
   * Set factory object
   *
   * @param factory the factory object to set
   */
  public void setFactory(Factory factory) {
    this.factory = factory;
  }

  /** returns the FIBEXVersion */
  public FIBEXVersion getFibexVersion() {
    return fibexVersion;
  }

  /** sets the FIBEXVersion */
  public void setFibexVersion(FIBEXVersion fibexVersion) {
    this.fibexVersion = fibexVersion;
  }

  /** return the window which is to be used as owner for all dialogs */
  public Window getOwnerWindow() {
    // Used as parent for the save dialog; the overwrite prompt uses the field directly.
    return (ownerWindow != null) ? ownerWindow : MainController.getDefaultParentStaticFrame();
  }

  /** set a window to be used as owner for all dialogs */
  public void setOwnerWindow(Window ownerWindow) {
    this.ownerWindow = ownerWindow;
  }

  /** returns the FlexRay file */
  public File getFlexRayFile() {
    return flexRayFile;
  }

  /** sets the FlexRay file */
  public void setFlexRayFile(File flexRayFile) {
    this.flexRayFile = flexRayFile;
  }

  /** returns the mapping file name as String */
  public String getMappinFileName() {
    // Returns whatever updateMappingFile last displayed, whether or not the mapping checkbox is
    // selected.
    return labelMappingDateiValue.getText();
  }

  /** enables the export file button (only if a cluster is selected) */
  public void updateExportFileButton() {
    // Without a selected cluster, no default file name can be computed, so the chooser button is
    // disabled.
    buttonChooseExportFile.setEnabled(getSelectedCluster() != null);
  }

  /** Get the currently selected clusters from the list */
  public List<FlexRayCluster> getSelectedClusters() {
    // JList returns the selected values in ascending index order.
    return listClusters.getSelectedValuesList();
  }

  /**
   * Get the one and only cluster which selected.
   *
   * @return first selected cluster in the list or null if none is selected
   */
  private FlexRayCluster getSelectedCluster() {
    // The list is queried twice; both calls return the same list as long as the selection does not
    // change in between.
    return (!listClusters.getSelectedValuesList().isEmpty())
        ? (FlexRayCluster) listClusters.getSelectedValuesList().get(0)
        : null;
  }

  /** get the selected state of the checkbox exact senders */
  public boolean getExactSenders() {
    return checkBoxExactSenders.isSelected();
  }

  /**
   * select clusters to be shown as selected in the clusters list
   *
   * @param coll a collection of FlexRayCluster to be shown as selected in the cluster list
   */
  public void selectClusters(Collection<FlexRayCluster> coll) {
    // Clearing first ensures clusters not in the given collection end up deselected; each
    // setSelectedIndices call fires the listener and triggers recomputation.
    listClusters.setSelectedIndices(new int[] {});
    Collection<Integer> sel = new HashSet<Integer>();
    int i = 0;
    for (FlexRayCluster c : flexrayClusters) {
      // Membership is decided by ObjectUtilities.containsObject, and the index i follows the order
      // in which the clusters were loaded.
      if (ObjectUtilities.containsObject(c, coll)) {
        sel.add(i);
      }
      i++;
    }
    // Set order does not matter, since setSelectedIndices selects each given index; an empty set
    // leaves nothing selected, and the export file becomes null.
    listClusters.setSelectedIndices(CollectionsOps.convertIntegerToIntArray(sel));
  }

  /** get the checkbox for exact senders */
  protected final JCheckBox getCheckBoxExactSenders() {
    // Exposed to subclasses so they can read or adjust the checkbox directly.
    return checkBoxExactSenders;
  }

  /** get the export file text field */
  protected final JTextField getExportFileTextField() {
    // Exposed to subclasses so they can read the displayed export path.
    return exportFileTextField;
  }
}
