/*
 * Base Swing dialog for AUTOSAR ARXML exports, where the user picks a configuration,
 * subclass-supplied options, ECU extracts, buses to leave out of the export and a target file. The
 * selected configuration is the shared state that drives the rest: it sets the extract panel's
 * configuration, the default file name and directory, and whether OK and the file chooser button
 * are enabled. Panels are built lazily by their getters, and getExportPanel creates configField,
 * exportField and buttonChooseExportFile, so it must run before selectConfig, updateExportFile or
 * setExportFile. prepareData fills the dialog from an existing AUTOSAR export filter and locks the
 * full-system-description choice.
 */
package de.evrirel.eedb.network.ui.dialog.export.autosar;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.ExportFileHelper;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.export.AbstractExportDialog;
import de.evrirel.eedb.network.ui.filesystem.IgnoreExtensionFileFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractAUTOSARExportDialog extends
        AbstractExportDialog {

    /**
     * Null when no configuration is chosen or the factory's configuration may not be viewed by its
     * user; in that state OK and the file chooser button stay disabled.
     */
    protected Configuration selectedConfig;

    /**
     * Full target path including the .arxml extension; replaced by the computed default whenever
     * updateExportFile runs.
     */
    private File exportFile;

    private JPanel buttonPanel;

    private JPanel contentPanel;

    protected HeaderPanel headerPanel;

    protected de.evrirel.eedb.network.factory.Factory factory;

    protected JPanel exportPanel;

    protected JTextField configField;

    protected JTextField exportField;

    protected JButton buttonChooseExportFile;

    protected AutosarExportEcuExtractPanel panelExtracts;

    private JCheckBox boxFullConfig;

    /**
     * Kept without the dot: getEcuExtractFileName adds the "." itself, and the file chooser adds
     * it back through FileUtils.completeExtension.
     */
    private static final String EXTENSION = "arxml";

    /**
     * Also serves as the key under which EEDBProperties stores and looks up the last export
     * directory.
     */
    protected ExportRunResult.FILE_TYPE exportType;

    protected static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    private JPanel nonExportedBussesPanel;
    private PanelAddRemove nonExportedBussesAddRemovePanel;
    private JList<Bus> nonExportedBussesJList;
    /**
     * Backing list for nonExportedBussesJList; the JList only shows the array last passed by
     * refreshList, so changes here appear only after refreshList.
     */
    protected List<Bus> nonExportedBussesList = new ArrayList<Bus>();
    private JLabel nonExportedBussesLabel;

    public AbstractAUTOSARExportDialog(Frame defaultParentFrame, Factory factory, ExportRunResult.FILE_TYPE exportType){
        super(defaultParentFrame);
        this.exportType = exportType;
        
        setFactory(factory);

        // Three real columns with only column 2 taking extra width, and four real rows with only
        // row 3 taking extra height; the trailing MIN_VALUE entries are the usual GridBagLayout
        // padding slots.
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        gridBagLayout1.columnWidths = new int[] { 0, 0, 0, 0 };
        gridBagLayout1.rowHeights = new int[] { 0, 0, 0, 0, 0 };
        gridBagLayout1.columnWeights = new double[] { 0.0, 0.0, 1.0,
                Double.MIN_VALUE };
        gridBagLayout1.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0,
                Double.MIN_VALUE };
        getContentPane().setLayout(gridBagLayout1);

        // The factory's configuration is kept only if it exists and its user may view it;
        // otherwise the dialog opens with no configuration and OK disabled.
        selectedConfig = (factory.getConfiguration() != null && factory
                .getConfiguration().isAllowedToView(factory.getUser())) ? factory
                .getConfiguration() : null;
    }

    /**
     * Builds and returns the header panel of subclasses.
     * 
     * @return the header panel. Never null.
     */
    @Override
    protected JComponent buildHeader() {
        return getHeaderPanel();
    }

    /**
     * Builds and returns the content panel.
     * 
     * @return the content panel. Never null.
     */
    @Override
    protected JComponent buildContent() {
        return getContentPanel();
    }

    protected JComponent getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setName("contentPanel");
            contentPanel.setLayout(new BorderLayout());
            // Added at BorderLayout.CENTER by default; building it also computes the initial
            // export file.
            contentPanel.add(getExportPanel());
            contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
        }
        return contentPanel;
    }

    @Override
    protected HeaderPanel getHeaderPanel() {
        if (headerPanel == null) {
            headerPanel = new HeaderPanel();
            headerPanel.setTitle(ResourceUtils
                    .getString("dialog.autosar32.title"));
            headerPanel.setDescription(ResourceUtils
                    .getString("dialog.autosar32.description"));
            headerPanel.setIcon(ResourceUtils
                    .getIcon("dialog.autosar32.icon"));
            headerPanel.setName("headerPanel");
        }
        return headerPanel;
    }

    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = buildButtonBarWithOKCancel();
            buttonPanel.setName("buttonPanel");
            // okButton is created by buildButtonBarWithOKCancel, so its state can only be set
            // here; later changes go through updateExportFile.
            okButton.setEnabled(getSelectedConfig() != null);
        }
        return buttonPanel;
    }

    public Factory getFactory() {
        return factory;
    }

    public void setFactory(Factory factory) {
        this.factory = factory;
    }

    /**
     * This method initializes exportPanel
     * 
     * @return javax.swing.JPanel
     */
    public JPanel getExportPanel() {
        if (exportPanel == null) {
            exportPanel = new JPanel();
            exportPanel.setName("exportPanel");
            // Columns: label, growing field, "..." button. Content rows are 2 configuration, 4
            // options, 5 schema, 7 extracts, 9 excluded buses and 11 export file, with gap rows
            // between them.
            exportPanel.setLayout(new FormLayout(
                    "4dlu,right:pref,2dlu,left:pref:grow,2dlu,right:pref",
                    "4dlu,center:pref,3dlu,top:pref,center:pref,4dlu,center:pref,4dlu,center:pref,4dlu,center:pref,4dlu,center:pref,4dlu"));

            JLabel lblConfig = new JLabel(
                    GUIResources
                            .getString("SBTRequirementUITransfers.Columns.Konfiguration"));
            exportPanel.add(lblConfig, "2,2");

            configField = new JTextField("");
            configField.setName("configField");
            configField.setMinimumSize(new Dimension(330, 22));
            configField.setPreferredSize(new Dimension(330, 22));
            // With no configuration the text is set to null, which leaves the field empty.
            configField
                    .setText(selectedConfig != null ? selectedConfig.getName()
                            : null);
            configField.setEditable(false);
            exportPanel.add(configField, "4,2");

            JButton buttonChooseConfig = new JButton("...");
            buttonChooseConfig.setName("buttonChooseConfig");
            exportPanel.add(buttonChooseConfig, "6,2");
            buttonChooseConfig.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    selectConfigWithDialog();
                }
            });

            JLabel lblOptions = new JLabel("Optionen");
            exportPanel.add(lblOptions, "2,4");
            exportPanel.add(getOptionPanel(), "4,4");

            // Only AUTOSAR 4.1 subclasses get a schema panel; for the others row 5 stays empty.
            if (isAutosar41()) {
                exportPanel.add(getSchemaPanel(), "4,5");
            }

            // "4,7,3,1" spans columns 4 to 6, so the extract panel also reaches under the "..."
            // buttons; the bus panel below does the same.
            exportPanel.add(getExtractPanel(), "4,7,3,1");

            exportPanel.add(getnonExportedBussesPanel(), "4,9,3,1");

            JLabel lblExportDatei = new JLabel(
                    GUIResources
                            .getString("FlexRayClusterExportPanel.label.exportFile"));
            exportPanel.add(lblExportDatei, "2,11");

            exportField = new JTextField("");
            exportField.setName("exportField");
            exportField.setMinimumSize(new Dimension(330, 22));
            exportField.setPreferredSize(new Dimension(330, 22));
            exportField.setEditable(false);
            exportPanel.add(exportField, "4,11");

            buttonChooseExportFile = new JButton("...");
            buttonChooseExportFile.setName("buttonChooseExportFile");
            exportPanel.add(buttonChooseExportFile, "6,11");
            buttonChooseExportFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    selectFileForExport();
                }
            });
            // Must come last, because updateExportFile writes to exportField and
            // buttonChooseExportFile, which are created just above.
            updateExportFile();
        }
        return exportPanel;

    }

    protected abstract JPanel getOptionPanel();

    protected abstract boolean isAutosar41();

    protected abstract JPanel getSchemaPanel();

    /**
     * Hook for subclasses to put a different component in the extract row; the default is the
     * shared ECU extract panel.
     */
    protected JComponent getExtractPanel() {
        return getAutosarExportEcuExtractPanel();
    }

    protected AutosarExportEcuExtractPanel getAutosarExportEcuExtractPanel() {
        if (panelExtracts == null) {
            // Created with its header label shown; handing it selectedConfig enables its add
            // button only when a configuration exists.
            this.panelExtracts = new AutosarExportEcuExtractPanel(factory, true);
            this.panelExtracts.setName("panelExtracts");
            this.panelExtracts.setConfiguration(selectedConfig);
        }
        return panelExtracts;
    }

    /**
     * Opens a save dialog pre-filled with the current export file, or, if there is none, with the
     * computed default name in the directory remembered for this export type. On approval it
     * stores the chosen directory back and sets the new export file; on cancel nothing changes.
     */
    protected void selectFileForExport() {
        SecureFileChooser fileDialog = new SecureFileChooser();
        fileDialog.setName("fileDialog");
        fileDialog.setFileFilter(new IgnoreExtensionFileFilter());

        if (getExportFile() != null) {
            // The chooser shows the name without its extension; it is appended again after
            // approval.
            fileDialog.setSelectedFile(FileUtils.removeExtension(getExportFile()));
        } else {
            fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(exportType,
                    getFactory().getUser(), getSelectedConfig())));
            File fileBase = ExportFileHelper.computeAUTOSARFilename(
                    getFactory(), getASRType(), new File(EEDBProperties
                            .getDirectory(exportType, getFactory().getUser(),
                                    getSelectedConfig())), getSelectedConfig(),
                    EXTENSION);

            fileDialog.setSelectedFile(FileUtils.removeExtension(fileBase));

        }

        int result = fileDialog
                .showSaveDialog(MainController.getDefaultParentStaticFrame());
        // Anything other than approval, such as cancel or an error, returns before the directory
        // or export file is changed.
        if (result != SecureFileChooser.APPROVE_OPTION) {
            return;
        }
        File currentDirectory = fileDialog.getCurrentDirectory();
        // The chooser's current directory is stored, so the next default name for this export type
        // and configuration starts there.
        EEDBProperties.setDirectory(exportType, currentDirectory.getPath(),
                getSelectedConfig(), getFactory());
        File file = FileUtils.completeExtension(fileDialog.getSelectedFile(),
                EXTENSION);
        setExportFile(file);
    }

    /**
     * Recomputes the default file name from the configuration and the remembered directory, which
     * replaces any file the user chose earlier, then enables or disables OK and the chooser button
     * to match.
     */
    protected void updateExportFile() {
        if (getSelectedConfig() == null) {
            exportFile = null;
            // okButton is still null when this runs during the export panel's first build, because
            // getContentPanel builds the export panel before the button bar.
            if (okButton != null) {
                okButton.setEnabled(false);
            }
        } else {
            setExportFile(ExportFileHelper.computeAUTOSARFilename(getFactory(),
                    getASRType(), new File(EEDBProperties.getDirectory(exportType, getFactory()
                            .getUser(), getSelectedConfig())),
                    getSelectedConfig(), EXTENSION));
            if (okButton != null) {
                okButton.setEnabled(true);
            }
        }
        // The chooser button needs a configuration because both the default directory and the
        // default name are derived from it.
        buttonChooseExportFile.setEnabled(getSelectedConfig() != null);
    }

    /**
     * The list dialog forces a selection; if it is cancelled, the current configuration stays
     * unchanged.
     */
    protected void selectConfigWithDialog() {
        ElementListDialog dialog = new ElementListDialog(getFactory(),
                Configuration.class, false);
        dialog.openWithForcedSelection();
        if (!dialog.hasBeenCanceled()) {
            selectConfig((Configuration) dialog.getSelectedObject());
        }
    }

    /**
     * A non-null cfg refreshes the field, the extract panel, the bus list, the factory and the
     * export file; with null only selectedConfig is set.
     */
    protected void selectConfig(Configuration cfg) {
        selectedConfig = cfg;
        if (selectedConfig != null) {
            configField.setText(selectedConfig.getName());
            getAutosarExportEcuExtractPanel().setConfiguration(selectedConfig);
            // Excluded buses were picked from the buses active in the previous configuration, so
            // they are dropped when it changes.
            resetBussesList();
            // This also makes cfg the factory's current configuration for everything else that
            // uses this factory.
            getFactory().setConfiguration(selectedConfig);
            // Runs after the factory update, so the new file name is computed for the new
            // configuration; it overwrites any file the user chose.
            updateExportFile();
        }
    }

    public void setExportFile(File pExportFile) {
        exportFile = pExportFile;
        // A null file clears the text field.
        exportField.setText(exportFile != null ? exportFile.toString() : null);
    }

    public File getExportFile() {
        return exportFile;
    }

    /**
     * Requires exportFile to be set. Example with ECUs that print as A and B: "C:\out\Sys.arxml"
     * loses ".arxml", becomes "C:\out\Sys_A_B", splits at the last backslash into "C:\out\" and
     * "Sys_A_B", and returns "C:\out\Sys_A_B.arxml". A name part longer than 200 characters is cut
     * to 200 and suffixed with "_" and System.nanoTime(). Only backslashes split the path; without
     * one, lastIndexOf gives -1, the directory part is empty and the whole path counts as the
     * name.
     */
    public String getEcuExtractFileName(Collection<? extends DBObject> selList) {
        final StringBuilder tmpPath = new StringBuilder(formatAutosarFilePath(
                exportFile.toString().replaceAll("\\.arxml$", ""), selList));
        final String filePath = tmpPath.substring(0,
                tmpPath.lastIndexOf("\\") + 1);
        String fileName = tmpPath.substring(filePath.length(), tmpPath.length());
        final StringBuilder result = new StringBuilder();
        result.append(filePath);
        if (fileName.length() > 200) {
            result.append(fileName.substring(0, 200));
            result.append("_").append(System.nanoTime());
            LOG.logger()
                    .info("Following filename was to long and got truncated, "
                            + exportFile.toString());
        } else {
            result.append(fileName);
        }

        result.append(".").append(EXTENSION);
        return result.toString();
    }

    private String formatAutosarFilePath(final String path,
            final Collection<? extends DBObject> selList) {
        final StringBuilder builder = new StringBuilder();
        // If the path contains the placeholder, it is replaced by the ECU list joined with "_";
        // otherwise the list is appended after an extra "_".
        if (path.contains("{ExportierendeSteuergeräte}")) {
            builder.append(path.replace("{ExportierendeSteuergeräte}", CollectionsOps.insertSeparator(
                    selList, "_")));
        } else {
            builder.append(path).append("_").append(
                    CollectionsOps.insertSeparator(selList, "_"));
        }
        return builder.toString();
    }

    public final Configuration getSelectedConfig() {
        return selectedConfig;
    }

    protected JCheckBox getCheckBoxFullConfig() {
        if (boxFullConfig == null) {
            boxFullConfig = new JCheckBox("Gesamte System Description");
            boxFullConfig.setName("boxFullConfig");
            boxFullConfig.setSelected(true);
        }
        return boxFullConfig;
    }

    /**
     * Reads boxFullConfig directly, so getCheckBoxFullConfig must have been called first; the box
     * starts out selected.
     */
    public final boolean getFullSD() {
        return boxFullConfig.isSelected();
    }

    public final Collection<Collection<ECU>> getSelectedEcuExtracts() {
        return getAutosarExportEcuExtractPanel().getSelectedEcuExtracts();
    }

    protected JPanel getnonExportedBussesPanel() {
        if (nonExportedBussesPanel == null) {
            nonExportedBussesPanel = new JPanel();
            nonExportedBussesPanel.setName("nonExportedBussesPanel");
            // One growing column, with rows for the label, a related gap, and the list filling
            // 80dlu.
            nonExportedBussesPanel.setLayout(new FormLayout(new ColumnSpec[] {
                    // columns
                    ColumnSpec.decode("default:grow(1.0)"), },
                    new RowSpec[] {
                            // rows
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode("fill:80dlu"), }));
            nonExportedBussesPanel.add(getnonExportedBussesLabel(),
                    new CellConstraints(1, 1));
            nonExportedBussesPanel.add(getNonExportedBussesAddRemovePanel(),
                    new CellConstraints(1, 3));
        }
        return nonExportedBussesPanel;
    }

    /**
     * This method initializes nonExportedBussesLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getnonExportedBussesLabel() {
        if (nonExportedBussesLabel == null) {
            nonExportedBussesLabel = new JLabel();
            nonExportedBussesLabel.setName("nonExportedBussesLabel");
            nonExportedBussesLabel.setText(resGUI
                    .getString("AUTOSAR41ExportDialog.NonExportedBussesLabel"));
        }
        return nonExportedBussesLabel;
    }

    /**
     * This method initializes nonExportedBussesAddRemovePanel
     * 
     * @return de.evrirel.eedb.network.ui.common.PanelAddRemove
     */
    protected PanelAddRemove getNonExportedBussesAddRemovePanel() {
        if (nonExportedBussesAddRemovePanel == null) {
            nonExportedBussesAddRemovePanel = new PanelAddRemove();
            nonExportedBussesAddRemovePanel
                    .setName("nonExportedBussesAddRemovePanel");
            nonExportedBussesAddRemovePanel.getScrollPane().setViewportView(
                    getnonExportedBussesJList());
            nonExportedBussesAddRemovePanel.getRemoveButton()
                    .addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Removes each selected bus from the backing list; refreshList then
                            // rebuilds the JList contents.
                            for (Bus bus : getnonExportedBussesJList()
                                    .getSelectedValuesList()) {
                                nonExportedBussesList.remove(bus);
                            }
                            refreshList();
                        }
                    });
            nonExportedBussesAddRemovePanel.getAddButton().addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The TreeSet sorts the offered buses and drops duplicates, and only
                            // buses active in the selected configuration are offered.
                            Collection<Bus> col = new TreeSet<Bus>();
                            Collection<Bus> allBusses = ElementCache
                                    .getElements(Bus.class, factory);
                            for (Bus b : allBusses) {
                                if (b.isActive(selectedConfig)) {
                                    col.add(b);
                                }
                            }
                            ElementListDialog dialog = new ElementListDialog(
                                    MainController
                                            .getDefaultParentStaticFrame(),
                                    col, Bus.class, 2,
                                    factory.getUser(), false);
                            dialog.setHideConfigFilter(true);
                            dialog.open();
                            // Chosen buses are appended only if not already present, so the list
                            // stays free of duplicates.
                            if (dialog.hasBeenCanceled() == false) {
                                List<Bus> busses = new ArrayList<Bus>(dialog
                                        .getSelectedObjects());
                                for (Bus bus : busses) {
                                    if (nonExportedBussesList.contains(bus) == false) {
                                        nonExportedBussesList.add(bus);
                                    }
                                }
                                refreshList();
                            }

                        }
                    });
        }
        return nonExportedBussesAddRemovePanel;
    }

    protected void refreshList() {
        // Sorts by Bus's natural order, then hands the JList a fresh array copy of the backing
        // list.
        Collections.sort(nonExportedBussesList);
        getnonExportedBussesJList().setListData(
                nonExportedBussesList.toArray(new Bus[0]));
    }

    private void resetBussesList() {
        getnonExportedBussesJList().setListData(new Bus[0]);
        nonExportedBussesList.clear();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public Collection<Bus> getSelectedNonExportedBusses() {
        return nonExportedBussesList;
    }

    /**
     * This method initializes nonExportedBussesJList
     * 
     * @return javax.swing.JList
     */
    private JList<Bus> getnonExportedBussesJList() {
        if (nonExportedBussesJList == null) {
            nonExportedBussesJList = new JList<Bus>();

            nonExportedBussesJList.setName("nonExportedBussesJList");
            nonExportedBussesJList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                }
            });
        }
        return nonExportedBussesJList;
    }

    /**
     * Default is false; because this method is not final, a subclass can return true instead.
     */
    public boolean getUseSchema43() {
        return false;
    }

    protected abstract String getASRType();

    protected abstract void prepareEcuExtractPanel(AbstractExportFilterAUTOSAR pFilter);

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean prepareData(Factory fct, AbstractExportFilter filter) {
        // Any other filter type returns false and leaves the dialog unchanged.
        if (!(filter instanceof AbstractExportFilterAUTOSAR)) {
            return false;
        }
        AbstractExportFilterAUTOSAR f = (AbstractExportFilterAUTOSAR) filter;
        factory = fct;
        // Selecting the configuration resets the bus list and recomputes the default file, so the
        // filter's own path is applied afterwards to win over it.
        selectConfig(f.getCfg());
        if (StringUtilities.notEmpty( f.filePath)){
            setExportFile(new File(f.filePath));
        }
        // The full-system-description choice is taken from the filter and then locked against
        // changes.
        getCheckBoxFullConfig().setSelected(f.isFullSD());
        getCheckBoxFullConfig().setEnabled(false);

        // A full export disables the extract panel and all three of its buttons; otherwise the
        // subclass fills the extract panel from the filter.
        if (f.isFullSD()) {
            getCheckBoxFullConfig().setSelected(f.isFullSD());
            getAutosarExportEcuExtractPanel().setEnabled(false);
            getAutosarExportEcuExtractPanel().getAddButton().setEnabled(false);
            getAutosarExportEcuExtractPanel().getRemoveButton().setEnabled(
                    false);
            getAutosarExportEcuExtractPanel().getAddSingleButton().setEnabled(
                    false);
        }
        else {
            prepareEcuExtractPanel(f);
        }

        return true;
    }

}
