/*
 * Lets the user pick a configuration, a set of ECUs or services, and a target file for a FIBEX or
 * AUTOSAR export, then validates these before handing off to the export superclass. The
 * constructor and the configuration chooser both go through updateConfig, which clears the ECU
 * selection and preselects every cached service. The add and remove buttons edit the two TreeSets
 * and copy them back into their JLists. updateEcusAndServices then decides which of the two
 * pickers is shown. prepareData can prefill the same state from an ExportFilterService, and
 * doAccept checks that state before calling the superclass.
 */
package de.evrirel.eedb.network.ui.dialog.export;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterService;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.filesystem.AUTOSARFilter;
import de.evrirel.eedb.network.ui.filesystem.GeneralFileFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XMLFilter;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ServiceExportDialog extends AbstractExportDialog {
    // Konstanten ----------------------------------
    private static final String ICON = "dialog.vsde.icon";
    private static final String DIALOG_TITLE_FIBEX = "dialog.services.titleFibex";
    private static final String DIALOG_TITLE_AUTOSAR
 = "dialog.services.titleAutosar";
    private static final String DESCRIPTION = "dialog.services.description";

    // UI-Components ----------------------------------
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JButton exportFileButton;
    private JTextField exportFileTextField;
    private JPanel panel;
    private HeaderPanel headerPanel;
    private PanelAddRemove panelAddRemoveECUs;
    private PanelAddRemove panelAddRemoveServices;
    private JLabel ecuInfo;
    private JLabel serviceInfo;

    // Felder ----------------------------------
    private Configuration config;
    /**
     * Selected ECUs in TreeSet natural order, so duplicates from repeated adds collapse. Every
     * change must be followed by resetting listECUs, because the list holds its own copy of the
     * data.
     */
    private final Set<ECU> ecus = new TreeSet<ECU>();
    /**
     * Selected services, kept the same way as ecus. updateConfig fills this with all cached
     * services, so a fresh dialog starts in service mode.
     */
    private final Set<Service> services = new TreeSet<Service>();
    private JList<Service> listServices;
    private JList<ECU> listECUs;
    private final Factory factory;
    /**
     * Null until a file is chosen or prefilled; checkFile makes doAccept stop while it is null.
     */
    private File exportFile;
    /**
     * Decides the header title, the file filter and exportType, and is fixed at construction.
     */
    private boolean exportFibex;
    private JLabel configLabel;
    private JButton configButton;
    private JTextField configTextField;
    /**
     * Key under which EEDBProperties remembers the last export directory, so FIBEX and AUTOSAR
     * exports keep separate start folders.
     */
    private ExportRunResult.FILE_TYPE exportType;

    // Konstruktoren ----------------------------------

    public ServiceExportDialog(Frame pOwner, Factory fct, boolean exportFibex) {
        super(pOwner);
        // Must be assigned before updateConfig below, which reads the configuration through
        // getFactory().
        factory = fct;
        this.exportFibex = exportFibex;
        this.exportType = exportFibex ? ExportRunResult.FILE_TYPE.FIBEX41 : ExportRunResult.FILE_TYPE.AUTOSAR41;
        // Builds the config field and both lists lazily and loads the factory's current
        // configuration as the initial selection.
        updateConfig(fct.getConfiguration());
        setName("ServiceExportDialog");
        setPreferredSize(new Dimension(500, 700));
    }

    // Getter / Setter ----------------------------------

    public Factory getFactory() {
        return factory;
    }

    @Override
    public Frame getParent() {
        return (Frame)super.getParent();
    }

    public File getExportFile() {
        return exportFile;
    }

    public void setExportFile(File pExportFile) {
        this.exportFile = pExportFile;
        // A null file clears the text field, so the field always mirrors exportFile.
        getExportFileTextField().setText(exportFile != null ? exportFile.toString() : null);
    }

    public Set<Configuration> getConfigs() {
        // The dialog holds exactly one configuration, which is returned as a one-element set.
        return Collections.singleton(config);
    }

    public Set<ECU> getEcus() {
        // Returns a new set with each ECU re-read through the factory, so callers get fresh
        // objects and cannot change the internal selection.
        Set<ECU> coll = new TreeSet<ECU>();
        for (ECU ecu : ecus) {
            coll.add(getFactory().readObject(ecu));
        }
        return coll;
    }

    public Set<Service> getServices() {
        Set<Service> coll = new TreeSet<Service>();
        for (Service s : services) {
            // Same re-read-into-a-copy approach as getEcus.
            coll.add(getFactory().readObject(s));
        }
        return coll;
    }

    @Override
    protected JComponent buildHeader() {
        return getHeaderPanel();
    }

    @Override
    protected JComponent buildContent() {
        return getContentPanel();
    }

    @Override
    protected HeaderPanel getHeaderPanel() {
        if (headerPanel == null) {
            headerPanel = new HeaderPanel();
            // The title key follows the export mode; the description and icon are shared by both
            // modes.
            headerPanel.setTitle(ResourceUtils.getString(exportFibex ? DIALOG_TITLE_FIBEX : DIALOG_TITLE_AUTOSAR));
            headerPanel.setDescription(ResourceUtils.getString(DESCRIPTION));
            headerPanel.setIcon(ResourceUtils.getIcon(ICON));
            headerPanel.setName("headerPanel");
        }
        return headerPanel;
    }

    protected JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(getPanel());
            contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
            contentPanel.setName("contentPanel");
        }
        return contentPanel;
    }

    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = buildButtonBarWithOKCancel();
            buttonPanel.setName("buttonPanel");
        }
        return buttonPanel;
    }

    protected JPanel getPanel() {
        if (panel == null) {
            panel = new JPanel();
            // Five columns: the label, a growing field, and a button column, with gaps between
            // them. Content sits in odd rows 3 to 15 and the gaps in even rows. Rows 7 and 11 grow
            // so that the two lists take the extra height.
            panel.setLayout(new FormLayout(new ColumnSpec[] {                         
                    ColumnSpec.decode("right:default"),
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("default:grow(1.0)"),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    ColumnSpec.decode("center:default")
               },
               new RowSpec[] {                
                    FormFactory.MIN_ROWSPEC,                    // Konfiguration
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.UNRELATED_GAP_ROWSPEC,          // ECUs
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    RowSpec.decode("fill:default:grow(1.0)"),
                    FormFactory.UNRELATED_GAP_ROWSPEC,          // Services
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    RowSpec.decode("fill:default:grow(1.0)"),
                    FormFactory.UNRELATED_GAP_ROWSPEC,          // Exportdatei
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
               }));
            panel.setBorder(Borders.DIALOG_BORDER);

            panel.add(getConfigLabel(), new CellConstraints(1, 3));
            panel.add(getConfigTextField(), new CellConstraints(3, 3));
            panel.add(getConfigButton(), new CellConstraints(5, 3));

            panel.add(createSeparator("ECUs"), new CellConstraints(1, 5, 5, 1));
            // The ECU picker and its hint label share cell (1,7). updateEcusAndServices shows
            // exactly one of them, so they never overlap.
            panel.add(getPanelAddRemoveECUs(), new CellConstraints(1, 7, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
            panel.add(getEcuInfo(), new CellConstraints(1, 7, 5, 1, CellConstraints.FILL, CellConstraints.TOP));

            panel.add(createSeparator("Services"), new CellConstraints(1, 9, 5, 1));
            // Same shared-cell arrangement as the ECU row: the service picker or its hint fills
            // row 11.
            panel.add(getPanelAddRemoveServices(), new CellConstraints(1, 11, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
            panel.add(getServiceInfo(), new CellConstraints(1, 11, 5, 1, CellConstraints.FILL, CellConstraints.TOP));
            
            panel.add(createSeparator("Ausgabe"), new CellConstraints(1, 13, 5, 1));
            // The file field spans columns 1 to 3, so it lines up with the config field and leaves
            // column 5 for the browse button.
            panel.add(getExportFileTextField(), new CellConstraints(1, 15, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
            panel.add(getExportFileButton(), new CellConstraints(5, 15));
            panel.setName("panel");
        }
        return panel;
    }

    protected JLabel getConfigLabel() {
        if (configLabel == null) {
            configLabel = new JLabel();
            configLabel.setText("Konfiguration");
            configLabel.setName("ConfigLabel");
        }
        return configLabel;
    }

    protected JTextField getConfigTextField() {
        if (configTextField == null) {
            configTextField = new JTextField();
            configTextField.setEditable(false);
            configTextField.setName("configTextField");
        }
        return configTextField;
    }

    protected JButton getConfigButton() {
        if (configButton == null) {
            configButton = new JButton();
            configButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pEvent) {
                    // A forced-selection chooser over configurations. Only a non-cancelled,
                    // non-null choice replaces the configuration, which also resets both
                    // selections.
                    ElementListDialog dialog = new ElementListDialog(getParent(), getFactory(), Configuration.class, false);
                    dialog.openWithForcedSelection();
                    if (!dialog.hasBeenCanceled() && dialog.getSelectedObject() != null) {
                        updateConfig((Configuration)dialog.getSelectedObject());
                    }
                }
            });
            configButton.setText("...");
            configButton.setName("configButton");
        }
        return configButton;
    }

    /**
     * Re-reads the configuration through the factory but shows the name of the object passed in.
     * It then empties the ECUs and preselects every service ElementCache returns for the factory,
     * before refreshing visibility.
     */
    private void updateConfig(Configuration cfg) {
        config = getFactory().readObject(cfg);
        getConfigTextField().setText(cfg.getName());
        ecus.clear();
        getListECUs().setListData(new Vector<ECU>());
        services.clear();
        services.addAll(ElementCache.getElements(de.evrirel.eedb.network.businessobjects.services.Service.class, getFactory()));
        getListServices().setListData(new Vector<Service>(services));
        updateEcusAndServices();
    }

    private PanelAddRemove getPanelAddRemoveECUs() {
        if (panelAddRemoveECUs == null) {
            panelAddRemoveECUs = new PanelAddRemove();
            panelAddRemoveECUs.getScrollPane().setViewportView(getListECUs());
            panelAddRemoveECUs.getAddButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pE) {
                  // The return value of selectAndFill is ignored; visibility is refreshed either
                  // way.
                  selectAndFill(ECU.class, ecus, getListECUs());
                  updateEcusAndServices();
                }
            });
            panelAddRemoveECUs.getRemoveButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pE) {
                    // Removes the highlighted ECUs and then refreshes, which can bring the service
                    // picker back once no ECUs remain.
                    remove(ecus, getListECUs());
                    updateEcusAndServices();
                }
            });
            panelAddRemoveECUs.setName("panelAddRemoveECUs");
        }
        return panelAddRemoveECUs;
    }

    private PanelAddRemove getPanelAddRemoveServices() {
        if (panelAddRemoveServices == null) {
            panelAddRemoveServices = new PanelAddRemove();
            panelAddRemoveServices.getScrollPane().setViewportView(getListServices());
            panelAddRemoveServices.getAddButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pE) {
                    selectAndFill(Service.class, services, getListServices());
                    updateEcusAndServices();
                }
            });
            panelAddRemoveServices.getRemoveButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pE) {
                    remove(services, getListServices());
                    updateEcusAndServices();
                }
            });
            panelAddRemoveServices.setName("panelAddRemoveServices");
        }
        return panelAddRemoveServices;
    }

    protected void updateEcusAndServices() {
         // ECU picker: shown unless services are chosen and ECUs are not. Service picker: shown
         // unless ECUs are chosen and services are not. Example: after updateConfig, ecus is empty
         // and services is full, so the ECU picker is hidden. Removing all services shows both
         // pickers. Adding one ECU then hides the service picker. If both sets are non-empty, both
         // stay visible.
         getPanelAddRemoveECUs().setVisible(services.isEmpty() || !ecus.isEmpty());
         getPanelAddRemoveServices().setVisible(ecus.isEmpty() || !services.isEmpty());
         // Each hint label is the inverse of its picker, which keeps the shared cell filled by
         // exactly one of them.
         getEcuInfo().setVisible(!getPanelAddRemoveECUs().isVisible());
         getServiceInfo().setVisible(!getPanelAddRemoveServices().isVisible());
    }

    private JList<Service> getListServices() {
        if (listServices == null) {
            listServices = new JList<Service>();
            listServices.setCellRenderer(new ElementListCellRenderer());
            listServices.setName("listServices");
        }
        return listServices;
    }

    private <T extends DBObject> boolean selectAndFill(Class<T> clazz, Collection<T> coll, JList<T> list) {
          // The factory's configuration is switched to the dialog's config while the element
          // chooser is built and shown, so it lists that configuration's elements. The finally
          // block restores the previous configuration even if the chooser throws.
          final Configuration originalCfg = getFactory().getConfiguration();
          ElementListDialog dialog = null;
          try {
              if (config != null) {
                  getFactory().setConfiguration(config);
              }
              dialog = new ElementListDialog(getFactory(), clazz, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
              dialog.open();
          } finally {
              getFactory().setConfiguration(originalCfg);
          }
          // On cancel nothing changes and false is returned. An exception from the chooser
          // propagates past this point, so dialog is not null here.
          if (dialog.hasBeenCanceled()) {
              return false;
          }
          boolean showInfo = false;
          // Each selected object is re-read through the factory. A configurable element inactive
          // in config is dropped and flags the notice; non-configurable elements, and all elements
          // when config is null, are always added.
          for (Object obj : dialog.getSelectedObjects()) {
              T e = getFactory().<T>readObject(obj);
              if (config != null && e instanceof IConfigurable && !((IConfigurable)e).isActive(config)) {
                  showInfo = true;
              } else {
                  coll.add(e);
              }
          }
          // The list is rebuilt from the whole set, so it shows TreeSet order rather than
          // selection order.
          list.setListData(new Vector<T>(coll));
          if (showInfo) {
              // Shown at most once per add, however many elements were dropped.
              EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
                      "Einige der ausgewählten Elemente sind in der Konfiguration nicht aktiv und wurden entfernt.");
          }
          return true;
    }

    private <T extends DBObject> void remove(Collection<T> coll, JList<T> list) {
        // Removes only the highlighted entries; the set's equality decides which element goes, and
        // the list is then rebuilt from what remains.
        for (T obj : list.getSelectedValuesList()) {
            coll.remove(obj);
        }
        list.setListData(new Vector<T>(coll));
    }

    private JList<ECU> getListECUs() {
        if (listECUs == null) {
            listECUs = new JList<ECU>();
            listECUs.setCellRenderer(new ElementListCellRenderer());
            listECUs.setName("listECUs");
        }
        return listECUs;
    }

    protected JTextField getExportFileTextField() {
        if (exportFileTextField == null) {
            exportFileTextField = new JTextField();
            exportFileTextField.setEditable(false);
            exportFileTextField.setName("exportFileTextField");
        }
        return exportFileTextField;
    }

    protected JButton getExportFileButton() {
        if (exportFileButton == null) {
            exportFileButton = new JButton();
            exportFileButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pEvent) {
                  selectFileForExport();
                }
            });
            exportFileButton.setText("...");
            exportFileButton.setName("exportFileButton");
        }
        return exportFileButton;
    }

    protected void selectFileForExport() {
      SecureFileChooser fileDialog = new SecureFileChooser();
      fileDialog.setName("fileDialog");
      // The start folder is the remembered directory for this export type, user and factory
      // configuration. It uses the factory's configuration, not the one chosen in this dialog.
      fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(this.exportType,
                factory.getUser(), factory.getConfiguration())));
      // FIBEX uses the shared XML filter instance; AUTOSAR builds a new filter each time. Its
      // extension is also used to complete the file name below.
      GeneralFileFilter fileFilter = exportFibex ? XMLFilter.FIBEX_FILTER : new AUTOSARFilter();
      fileDialog.setFileFilter(fileFilter);
      int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
      // Cancel or error leaves the current export file untouched.
      if (result != JFileChooser.APPROVE_OPTION) {
         return;
      }
      File currentDirectory = fileDialog.getCurrentDirectory();
      // Saves the folder the user ended in, so the next export of this type starts there.
      EEDBProperties.setDirectory(this.exportType, currentDirectory.getPath(),
            factory.getConfiguration(), factory);
      // FileUtils.completeExtension is given the raw selection and the filter's extension; its
      // result, not the raw selection, becomes the export file.
      File file = FileUtils.completeExtension(fileDialog.getSelectedFile(),
                fileFilter.getExtension());
      setExportFile(file);
    }

    private boolean checkFile() {
        if (exportFile == null) {
            // Shows the warning and reports false, which makes doAccept return without accepting.
            EEDBOptionPane.showMessageDialog(getParent(), "NO_FILE_SELECTED");
            return false;
        }
        return true;
    }

    @Override
    public void doAccept() {
        // Checks run in order: configuration, then at least one ECU or service, then the file. The
        // first failure shows its message and returns without calling the superclass.
        if (config == null) {
            EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, "Sie haben keine Konfiguration ausgewählt");
            return;
        }
        if (ecus.isEmpty() && services.isEmpty()) {
            EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, "Sie haben keine Elemente ausgewählt");
            return;
        }
        if (checkFile()) {
            super.doAccept();
        }
    }

    @Override
    protected void resizeHook(JComponent component) {
        // Delegates the component's sizing to Resizer with factor 0.5f.
        new Resizer(0.5f).resize(component);
    }

    @Override
    public boolean prepareData(Factory fct, AbstractExportFilter filter) {
        if (!(filter instanceof ExportFilterService)) {
            return false;
        }
        ExportFilterService f = (ExportFilterService)filter;
        updateConfig(f.getCfg() == null ? fct.getConfiguration() : f.getCfg());
        if (CollectionsOps.notEmpty(f.ecus)) {
            ecus.addAll(f.ecus);
            // Array form of setListData; as with the Vector form, the list gets its own copy.
            getListECUs().setListData(ecus.toArray(new ECU[0]));
            services.clear();
            // Clearing services here is what hides the service picker after the refresh below.
            getListServices().setListData(new Service[0]);
        } else if (CollectionsOps.notEmpty(f.services)) {
            services.clear();
            services.addAll(f.services);
            getListServices().setListData(services.toArray(new Service[0]));
        }      
        // The file path is taken from the filter as-is, without the extension completion the file
        // chooser applies.
        setExportFile(new File(f.filePath));        
        updateEcusAndServices();
        return true;
    }

    public final JLabel getEcuInfo() {
        if (ecuInfo == null) {
            // Hint shown in place of the ECU picker while services are selected and no ECUs are;
            // it is hidden until updateEcusAndServices runs.
            ecuInfo = new JLabel("Um einzelne ECUs auszuwählen entfernen Sie zunächst alle Services");
            ecuInfo.setName("ecuInfo");
            ecuInfo.setFont(ecuInfo.getFont().deriveFont(Font.ITALIC));
            ecuInfo.setForeground(Color.red.darker());
            ecuInfo.setVisible(false);
        }
        return ecuInfo;
    }

    public final JLabel getServiceInfo() {
        if (serviceInfo == null) {
            // Hint shown in place of the service picker while only ECUs are selected.
            serviceInfo = new JLabel("Die Services bestimmen sich über die an den ECUs angeschlossenen FBlöcken");
            serviceInfo.setName("serviceInfo");
            serviceInfo.setFont(serviceInfo.getFont().deriveFont(Font.ITALIC));
            serviceInfo.setForeground(Color.red.darker());
            serviceInfo.setVisible(false);
        }
        return serviceInfo;
    }

    public final boolean isExportFibex() {
        // Reports the export mode fixed at construction.
        return exportFibex;
    }
}
