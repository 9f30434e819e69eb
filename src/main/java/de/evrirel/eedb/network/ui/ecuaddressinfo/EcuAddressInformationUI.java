/*
 * Builds a Swing panel that analyses which buses and messages an ECU uses, and shows the results
 * in a sortable, filterable table that can be exported as an XLSX workbook. The user chooses a
 * configuration, an ECU, a bus technology and message-type check boxes in the lower panels;
 * checkForErrors enables the start button only when the choices fit together. Starting runs
 * calculateTableElements inside a progress dialog, and it fills the shared tableElements list with
 * one row per ECU, bus, message and transport-protocol node. refreshTableContent then filters that
 * list by the bus type in the filter box and by the check boxes, and sets one column for each
 * configuration that the rows use. Changing the filter box swaps in a table model for that bus
 * type. The export builds one sheet for each concrete bus type from the same tableElements list.
 */
package de.evrirel.eedb.network.ui.ecuaddressinfo;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;

import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageChannelType;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.FileUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.TableFilterHeader;

/**
 * User interface for tool to analyze ECU address information based on user or global configuration input. All information
 * is calculated recursively (including sub-configurations).
 * <p>
 * The results in the table are sub-divided in three views, CAN, FlexRay and Ethernet.
 */
public class EcuAddressInformationUI extends AbstractHeaderPanel {

    /**
     * The resources bundle for any text resources.
     */
    private static final ResourceBundle RES_GUI = GUIResources.getBundle();

    /**
     * The icon.
     */
    private static final Icon ICON = null;
    /**
     * The title.
     */
    private static final String TITLE = RES_GUI.getString("EcuAddressInformationUI.title");
    /**
     * The message.
     */
    private static final String MESSAGE = RES_GUI.getString("EcuAddressInformationUI.msg");

    /**
     * The global label for selected items.
     */
    private static final String GLOBAL = RES_GUI.getString("EcuAddressInformationUI.analyse.global");
    /**
     * The global label for selected ECUs if no ECU is selected, results are calculated for ALL ECUs.
     */
    private static final String ALL = RES_GUI.getString("EcuAddressInformationUI.analyse.alle");

    /**
     * The selected header panel.
     */
    private HeaderPanel headerPanel;
    /**
     * The selected scroll-pane.
     */
    private JScrollPane scrollPane;

    /**
     * The panel that holds the result table.
     */
    private JPanel resultPanel;
    /**
     * The used input panel for the configurations.
     */
    private JPanel analysisConfigurationPanel;

    /**
     * The panel holding the filter and configuration elements.
     */
    private JPanel auswahlPanel;
    /**
     * The panel holding the message selection elements.
     */
    private JPanel botschaftstypenPanel;
    /**
     * The panel holding the buttons for the analysis (Start, Saveas)
     */
    private JPanel buttonPanel;
    /**
     * The panel for the message types.
     */
    private JPanel optionsPanel;

    /**
     * The filter text-field.
     */
    private JTextField filterTextField;
    /**
     * The field holding the selected configuration for display/ analysis, label will be displayed if nothing is
     * selected.
     */
    private JTextField konfigurationTextfield;
    /**
     * The field holding the selected ECU for display, label text will be displayed if nothing is selected.
     */
    private JTextField steuergeraetTextfield;

    /**
     * Drop down to select the active bus type filter.
     */
    private JComboBox<BusType> filterBox;
    /**
     * The bus type used for display/ analysis, consists of all registered {@link BusType}s.
     */
    private JComboBox<BusType> cbBusType;

    /**
     * The selected configuration label.
     */
    private JLabel lblKonfiguration;
    /**
     * The selected ECU label.
     */
    private JLabel lblSteuergeraet;
    /**
     * The selected/ used {@link BusType} label.
     */
    private JLabel lblBustechnologie;
    /**
     * The message type label.
     */
    private JLabel lblBotschaftstypen;

    /**
     * The button to browse for a configuration.
     */
    private JButton btnKonfiguration;
    /**
     * The button to browse for an ECU.
     */
    private JButton btnSteuergeraet;
    /**
     * The button to start the calculation.
     */
    private JButton btnStart;
    /**
     * The button to start the export of the results to an XLSX file.
     */
    private JButton btnSaveas;

    /**
     * Checkbox for displaying transport protocol messages.
     */
    private JCheckBox tpCheckBox;
    /**
     * Checkbox for displaying network management messages.
     */
    private JCheckBox nmCheckBox;
    /**
     * Checkbox for displaying KN messages.
     */
    private JCheckBox knCheckBox;
    /**
     * The result table.
     */
    private JNewSortingTable sgInformationTable = null;
    /**
     * The abstract table model, differs for each bus type.
     */
    private AbstractEcuAdressTableModel sgInformationTableModel = null;
    /**
     * The configuration used for the calculation (can be null if none have been selected or a global calculation will be
     * done).
     */
    private Configuration selectedKonfiguration;
    /**
     * The ECU where we want to display connected busses and messages for (can be null if none have been selected or a
     * global calculation will be done).
     */
    private ECU selectedSteuergeraet;
    /**
     * The bus type that we want to display or ALL.
     */
    private BusType selectedBusType = BusType.ALL;
    /**
     * The used results of the analysis, will be used as base dataset for each of the result views.
     */
    Collection<EcuAdressTableItem> tableElements = new ArrayList<EcuAdressTableItem>();
    /**
     * The filter header, set to {@link TableFilterHeader}, which allows to filter UI-containing-rows.
     */
    private TableFilterHeader filterHeader;

    /**
     * The current bus type being displayed, also used as enumeration type for the filter box.
     */
    enum BusType {
        /**
         * ALL means no restriction when it is chosen as the bus technology. updateFilterBoxItems
         * never puts it into the filter box, and createTableModel returns null for it, so the view
         * and the export always use one of the three concrete types.
         */
        ALL, CAN, FlexRay, Ethernet;

        /**
         * Gives the text shown in the filter box and the filter text field. For example, CAN
         * yields "Ergebnisse für CAN", and ALL yields "keine Auswahl".
         */
        public String getDisplayString() {
            return this == ALL ? "keine Auswahl" : "Ergebnisse für " + name();
        }

        /**
         * Used by checkForErrors to test whether a bus belongs to the selected technology. ALL
         * falls through to the default branch and accepts every bus.
         */
        public boolean isMatchingBus(Bus bus) {
            switch (this) {
                case CAN: return bus instanceof CANBus;
                case FlexRay: return bus instanceof FlexRayChannel;
                case Ethernet: return bus instanceof EthernetBus;
                default: return true;
            }
        }

        /**
         * Ethernet has no case of its own, so it and ALL accept any message; FlexRay rows pass
         * only for PDU messages and CAN rows only for CANMessage.
         */
        public boolean isMatchingMsg(Message msg) {
            switch (this) {
                case CAN: return msg instanceof CANMessage;
                case FlexRay: return msg instanceof PDU;
                default: return true;
            }
        }
    }

    /**
     * Default constructor, the model is not used.
     *
     * @param model the main model, not used in this implementation
     */
    public EcuAddressInformationUI(final MainModel model) {
        // The model argument is ignored; all data is read later through the factory of the UI
        // controller.
        initialize();
    }

    /**
     * Initializes the panel.
     */
    private void initialize() {
        // The panel is one growing column. From the top, the rows hold the header, the table
        // scroll pane (which takes the spare height), the filter row, a gap, and the selection and
        // option panels.
        setLayout(new FormLayout(new ColumnSpec[] {
            ColumnSpec.decode("default:grow(1.0)"),
        }, new RowSpec[] {
            FormFactory.DEFAULT_ROWSPEC,
            RowSpec.decode("default:grow(1.0)"),
            FormFactory.BUTTON_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC,
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC,
        }));
        setName("SgAddressInformationUI");

        // The order matters: getScrollPane creates the table and its filter header before
        // getResultPanel creates the filter box. Filling the filter box fires its listener, which
        // already uses sgInformationTable and filterHeader.
        add(getHeaderPanel(), new CellConstraints(1, 1));
        add(getScrollPane(), new CellConstraints(1, 2, CellConstraints.FILL, CellConstraints.FILL));
        add(getResultPanel(), new CellConstraints(1, 3));
        add(getAnalysisContextConfigurationPanel(), new CellConstraints(1, 5));
    }

    /**
     * Lazily creates the scroll pane. Its viewport view is the result table, and building the
     * table also builds the filter header.
     */
    protected JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setName("scrollPane");
            scrollPane.setBackground(Color.WHITE);
            scrollPane.setViewportView(getSGInformationTable());
        }
        return scrollPane;
    }

    private HeaderPanel getHeaderPanel() {
        if (headerPanel == null) {
            // ICON is null, so the header panel shows only the title and the message from the
            // resource bundle.
            headerPanel = new HeaderPanel(TITLE, MESSAGE, ICON);
            headerPanel.setName("headerPanel");
        }
        return headerPanel;
    }

    protected JPanel getResultPanel() {
        if (resultPanel == null) {
            resultPanel = new JPanel();
            resultPanel.setName("resultPanel");
            // The growing column 7 pushes the filter box (column 2, 90dlu) to the left edge and
            // the read-only filter text (column 10, 80dlu) to the right edge.
            resultPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("90dlu"),
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("80dlu"),
                FormFactory.RELATED_GAP_COLSPEC,
            }, new RowSpec[] {
                RowSpec.decode("fill:default"),
            }));
            resultPanel.add(getFilterListBox(), new CellConstraints(2, 1));
            resultPanel.add(getFilterTextField(), new CellConstraints(10, 1));
        }
        return resultPanel;
    }

    /**
     * The filter box starts disabled and is enabled only by the start button, so the user cannot
     * switch views before a first calculation.
     */
    protected JComboBox<BusType> getFilterListBox() {
        if (filterBox == null) {
            filterBox = new JComboBox<BusType>();
            filterBox.setName("filterListBox");
            filterBox.setEnabled(false);
            filterBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The model is swapped first so that refreshTableContent fills the table model
                    // that matches the newly selected bus type.
                    updateModel();
                    refreshTableContent();
                }
            });
            filterBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(final JList<?> pList, final Object pValue,
                        final int pIndex, final boolean pIsSelected, final boolean pCellHasFocus) {
                    super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected, pCellHasFocus);
                    // Shows the display string of the BusType instead of its enum name; a null
                    // value gives empty text.
                    setText(pValue == null ? null : ((BusType)pValue).getDisplayString());
                    return this;
                }
            });

            // Filling the box here selects its first item. That fires the action listener above,
            // so the table model is built once during construction.
            updateFilterBoxItems();

            // Resets the filter text to the neutral label after the listener has run and written
            // the display string of the first bus type.
            getFilterTextField().setText("keine Auswahl");
        }
        return filterBox;
    }

    protected JTextField getFilterTextField() {
        if (filterTextField == null) {
            filterTextField = new JTextField();
            filterTextField.setName("filterTextField");
            filterTextField.setEditable(false);
            filterTextField.setText("keine Auswahl");
        }
        return filterTextField;
    }

    protected JPanel getAnalysisContextConfigurationPanel() {
        if (analysisConfigurationPanel == null) {
            analysisConfigurationPanel = new JPanel();
            analysisConfigurationPanel.setName("analysisConfiguationPanel");
            analysisConfigurationPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
            }, new RowSpec[] {
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default"),
                FormFactory.RELATED_GAP_ROWSPEC,
            }));
            // The selection panel, the message-type panel and the button panel go into columns 2,
            // 6 and 10, with gap columns between them.
            analysisConfigurationPanel.add(getAuswahlPanel(), new CellConstraints(2, 2));
            analysisConfigurationPanel.add(getBotschaftstypenPanel(), new CellConstraints(6, 2));
            analysisConfigurationPanel.add(getButtonPanel(), new CellConstraints(10, 2));
        }
        return analysisConfigurationPanel;
    }

    /**
     * Create layout for the option elements.
     *
     * @return the {@link JPanel} holding the messages elements.
     */
    private JPanel getAuswahlPanel() {
        if (auswahlPanel == null) {
            auswahlPanel = new JPanel();
            auswahlPanel.setName("auswahlPanel");
            auswahlPanel.setLayout(new FormLayout(new ColumnSpec[] {
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("80dlu"),
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("150dlu"),
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("10dlu"),
                    FormFactory.RELATED_GAP_COLSPEC,
            }, new RowSpec[] {
                    RowSpec.decode("fill:default"),
                    FormFactory.RELATED_GAP_ROWSPEC,
                    RowSpec.decode("fill:default"),
                    FormFactory.RELATED_GAP_ROWSPEC,
                    RowSpec.decode("fill:default"),
            }));
            // Labels sit in column 2, value fields and the bus combo box in column 4, and the
            // browse buttons in column 6. The rows are configuration, ECU and bus technology, in
            // that order.
            auswahlPanel.add(getKonfigurationLbl(), new CellConstraints(2, 1));
            auswahlPanel.add(getSteuergeraetLbl(), new CellConstraints(2, 3));
            auswahlPanel.add(getBustechnologieLbl(), new CellConstraints(2, 5));
            auswahlPanel.add(getKonfigurationField(), new CellConstraints(4, 1));
            auswahlPanel.add(getSteuergeraetField(), new CellConstraints(4, 3));
            auswahlPanel.add(getBustechnologieCB(), new CellConstraints(4, 5));
            auswahlPanel.add(getKonfigurationButton(), new CellConstraints(6, 1));
            auswahlPanel.add(getSteuergeraetButton(), new CellConstraints(6, 3));
        }
        return auswahlPanel;
    }

    /**
     * Create layout for the message type elements.
     *
     * @return the {@link JPanel} holding the option elements.
     */
    private JPanel getBotschaftstypenPanel() {
        if (botschaftstypenPanel == null) {
            botschaftstypenPanel = new JPanel();
            botschaftstypenPanel.setName("botschaftstypenPanel");
            botschaftstypenPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("120dlu"),
                FormFactory.RELATED_GAP_COLSPEC,
            }, new RowSpec[] {
                RowSpec.decode("fill:default"),
                RowSpec.decode("fill:default"),
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default"),
            }));
            // The label goes above the check-box panel that getBotschaftsTypenOptions builds.
            botschaftstypenPanel.add(getBotschaftstypenLbl(), new CellConstraints(2, 1));
            botschaftstypenPanel.add(getBotschaftsTypenOptions(), new CellConstraints(2, 2));
        }
        return botschaftstypenPanel;
    }

    /**
     * Panel for the global analysis button elements.
     *
     * @return button panel
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setName("buttonPanel");
            buttonPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("80dlu"),
            }, new RowSpec[] {
                RowSpec.decode("fill:default"),
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default"),
                FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("fill:default"),
            }));
            // Start goes in the first row and Save as in the third, with a related gap row between
            // them.
            buttonPanel.add(getStartBtn(), new CellConstraints(2, 1));
            buttonPanel.add(getSaveasBtn(), new CellConstraints(2, 3));
        }
        return buttonPanel;
    }

    protected JLabel getKonfigurationLbl() {
        if (lblKonfiguration == null) {
            lblKonfiguration = new JLabel(RES_GUI.getString("EcuAddressInformationUI.analyse.konfiguration"));
            lblKonfiguration.setName("lblKonfiguration");
        }
        return lblKonfiguration;
    }

    protected JLabel getSteuergeraetLbl() {
        if (lblSteuergeraet == null) {
            lblSteuergeraet = new JLabel(RES_GUI.getString("EcuAddressInformationUI.analyse.steuergeraet"));
            lblSteuergeraet.setName("lblSteuergeraet");
        }
        return lblSteuergeraet;
    }

    protected JLabel getBustechnologieLbl() {
        if (lblBustechnologie == null) {
            lblBustechnologie = new JLabel(RES_GUI.getString("EcuAddressInformationUI.analyse.bustechnologie"));
            lblBustechnologie.setName("lblBustechnologie");
        }
        return lblBustechnologie;
    }

    protected JTextField getKonfigurationField() {
        if (konfigurationTextfield == null) {
            // GLOBAL is shown while selectedKonfiguration is null. In that state calculateConfigs
            // uses every configuration that the factory knows.
            konfigurationTextfield = new JTextField(GLOBAL);
            konfigurationTextfield.setEditable(false);
            konfigurationTextfield.setName("konfigurationTextfield");
        }
        return konfigurationTextfield;
    }

    protected JTextField getSteuergeraetField() {
        if (steuergeraetTextfield == null) {
            // ALL is shown while selectedSteuergeraet is null. In that state calculateECUs
            // collects the ECUs of all chosen configurations.
            steuergeraetTextfield = new JTextField(ALL);
            steuergeraetTextfield.setEditable(false);
            steuergeraetTextfield.setName("steuergeraetTextField");
        }
        return steuergeraetTextfield;
    }

    protected JButton getKonfigurationButton() {
        if (btnKonfiguration == null) {
            btnKonfiguration = new JButton("...");
            btnKonfiguration.setName("btnKonfiguration");
            btnKonfiguration.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Opens a selection dialog over all Configuration objects from the factory,
                    // with the dialog's own configuration filter hidden.
                    ElementListDialog dialog = new ElementListDialog(getFct(), Configuration.class, false);
                    dialog.setHideConfigFilter(true);
                    dialog.open();
                    if (!dialog.hasBeenCanceled()) {
                        // An empty selection that is not a cancel resets to the global case: the
                        // field shows GLOBAL and the field below is set to null.
                        getKonfigurationField().setText(dialog.getSelectedObject() == null ? GLOBAL : dialog.getSelectedObject().toString());
                        selectedKonfiguration = (Configuration) dialog.getSelectedObject();
                        // Re-validates the choices, because a new configuration can exclude the
                        // selected ECU or bus technology and so disable the start button.
                        checkForErrors();
                    }
                }
            });
        }
        return btnKonfiguration;
    }

    protected JButton getSteuergeraetButton() {
        if (btnSteuergeraet == null) {
            btnSteuergeraet = new JButton("...");
            btnSteuergeraet.setName("btnSteuergeraet");
            btnSteuergeraet.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    ElementListDialog dialog = new ElementListDialog(getFct(), ECU.class, false);
                    dialog.setHideConfigFilter(true);
                    // Lists ECUs with the shared element renderer instead of the dialog's default
                    // rendering.
                    dialog.getMainPanel().getElementList().setCellRenderer(new ElementListCellRenderer());
                    dialog.open();
                    if (!dialog.hasBeenCanceled()) {
                        // As with the configuration, an empty selection sets the field to ALL and
                        // clears selectedSteuergeraet, so every ECU is analysed.
                        getSteuergeraetField().setText(dialog.getSelectedObject() == null ? ALL : dialog.getSelectedObject().toString());
                        selectedSteuergeraet = (ECU) dialog.getSelectedObject();
                        EcuAddressInformationUI.this.checkForErrors();
                    }
                }
            });
        }
        return btnSteuergeraet;
    }

    protected JComboBox<BusType> getBustechnologieCB() {
        if (cbBusType == null) {
            // The combo box holds every BusType in declaration order, so ALL is selected at first,
            // which matches the initial selectedBusType.
            cbBusType = new JComboBox<BusType>(BusType.values());
            cbBusType.setName("cbBustechnologie");
            cbBusType.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The bus type is stored before the filter box is refilled, because
                    // updateFilterBoxItems switches on selectedBusType.
                    selectedBusType = (BusType) cbBusType.getSelectedItem();
                    updateFilterBoxItems();
                    // Validation runs last so that the start button reflects the newly chosen
                    // technology.
                    EcuAddressInformationUI.this.checkForErrors();
                }
            });
        }
        return cbBusType;
    }

    protected JLabel getBotschaftstypenLbl() {
        if (lblBotschaftstypen == null) {
            lblBotschaftstypen = new JLabel(RES_GUI.getString("EcuAddressInformationUI.analyse.botschaftstypen"));
            lblBotschaftstypen.setName("lblBotschaftstypen");
        }
        return lblBotschaftstypen;
    }

    protected JPanel getBotschaftsTypenOptions() {
        if (optionsPanel == null) {
            optionsPanel = new JPanel();

            // Each check box only calls refreshTableContent. Toggling one filters the existing
            // tableElements again without running a new calculation.
            tpCheckBox = new JCheckBox(RES_GUI.getString("EcuAddressInformationUI.analyse.tp"));
            tpCheckBox.setName("tpRdButton");
            tpCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    refreshTableContent();
                }
            });

            nmCheckBox = new JCheckBox(RES_GUI.getString("EcuAddressInformationUI.analyse.nm"));
            nmCheckBox.setName("nmRdButton");
            nmCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    refreshTableContent();
                }
            });

            knCheckBox = new JCheckBox(RES_GUI.getString("EcuAddressInformationUI.analyse.knmsg"));
            knCheckBox.setName("knmsgRdButton");
            knCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    refreshTableContent();
                }
            });

            optionsPanel.setName("optionsPanel");
            optionsPanel.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("80dlu"),
            }, new RowSpec[] {
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),
                    RowSpec.decode("fill:default"),
            }));
            // The three check boxes are stacked vertically as TP, NM and KN, in that order.
            optionsPanel.add(tpCheckBox, new CellConstraints(2, 1));
            optionsPanel.add(nmCheckBox, new CellConstraints(2, 2));
            optionsPanel.add(knCheckBox, new CellConstraints(2, 3));
        }
        return optionsPanel;
    }

    /**
     * Update elements in the filter drop-down based on the selected bus technology type.
     */
    private void updateFilterBoxItems() {
        // While the items are removed, the box's selection can become null. The listener reaches
        // updateModel, which returns early in that case.
        filterBox.removeAllItems();

        // For example, with FlexRay chosen as the technology the box holds only FlexRay; with ALL
        // it holds CAN, FlexRay and Ethernet, in that order.
        switch (selectedBusType) {
            case CAN:
                filterBox.addItem(BusType.CAN);
                break;
            case FlexRay:
                filterBox.addItem(BusType.FlexRay);
                break;
            case Ethernet:
                filterBox.addItem(BusType.Ethernet);
                break;
            case ALL:
                filterBox.addItem(BusType.CAN);
                filterBox.addItem(BusType.FlexRay);
                filterBox.addItem(BusType.Ethernet);
                break;
            default:
                break;
        }

        // Select first item on the list by default
        filterBox.setSelectedItem(filterBox.getItemAt(0));
    }

    /**
     * Used when selecting a different item on the drop-down e.g. Information for ALL, CAN, FlexRay or Ethernet
     * busses.
     */
    private void updateModel() {
        // A null selection occurs while the box is being emptied or refilled; there is no bus type
        // to build a model for then.
        if (filterBox.getSelectedItem() == null) {
            return;
        }
        // Initialize new table model
        initTableModel();

        // Set text field to correct value
        getFilterTextField().setText(((BusType) filterBox.getSelectedItem()).getDisplayString());
    }

    protected JButton getStartBtn() {
        if (btnStart == null) {
            btnStart = new JButton(RES_GUI.getString("EcuAddressInformationUI.analyse.start"));
            btnStart.setName("btnStart");
            // Ensure the saveas button is disabled by default
            getSaveasBtn().setEnabled(false);
            btnStart.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Ensure the saveas button is enabled
                    getSaveasBtn().setEnabled(true);
                    // Ensure the busfilter can be used when the calculation has finished
                    filterBox.setEnabled(true);
                    // Runs the confirmation, the progress dialog and the table refresh. The column
                    // resize below only runs after startCalculation returns.
                    startCalculation();
                    // Sizes the columns to fit their content, starting at column 0, once the new
                    // rows are in place.
                    getSGInformationTable().setColumnSizeToFitWithResizability(0);
                }
            });
        }
        return btnStart;
    }

    protected JButton getSaveasBtn() {
        if (btnSaveas == null) {
            btnSaveas = new JButton(RES_GUI.getString("EcuAddressInformationUI.analyse.speichernunter"));
            btnSaveas.setName("btnSaveas");
            btnSaveas.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Export works on the tableElements from the last calculation, not on the rows
                    // currently visible in the table.
                    export();
                }
            });
        }
        return btnSaveas;
    }

    private JNewSortingTable getSGInformationTable() {
        if (sgInformationTable == null) {
            // The table starts with the lazily built CAN model. Later, initTableModel swaps models
            // through setModel on this same table instance.
            sgInformationTable = new JNewSortingTable(getSGInformationTableModel());
            sgInformationTable.setName("sgInformationTable");
            // With auto-resize off, the columns keep their fitted widths and a wide table scrolls
            // horizontally inside the scroll pane.
            sgInformationTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            sgInformationTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent pMouseEvent) {
                    // Only a double click with the left button opens an object; single clicks and
                    // other buttons leave the selection alone.
                    if (pMouseEvent.getButton() == MouseEvent.BUTTON1) {
                        if (pMouseEvent.getClickCount() == 2) {
                            // getSelectedSortedRow is used so that the row index refers to the
                            // model order, which may differ from the visible, sorted order.
                            Object o = getSGInformationTableModel().getRowObject(sgInformationTable.getSelectedSortedRow());
                            if (o instanceof EcuAdressTableItem) {
                                EcuAdressTableItem el = (EcuAdressTableItem) o;
                                // Switches the main view to the ECU of the clicked row.
                                UIController.getUIController().switchViewAndShowObject(el.getEcu(), this);
                            }
                        }
                    }
                }
            });
            // Sizes the initial columns to fit their content, starting at column 0.
            sgInformationTable.setColumnSizeToFitWithResizability(0);

            // The filter header adds a filter row above the columns, with choices built
            // automatically from the cell values. updateTableContent hides it when the table has
            // no rows.
            filterHeader = new TableFilterHeader(sgInformationTable, AutoChoices.ENABLED);
            filterHeader.setName("filterHeader");
        }
        return sgInformationTable;
    }

    public AbstractEcuAdressTableModel getSGInformationTableModel() {
        if (sgInformationTableModel == null) {
            // The CAN model is the default until initTableModel replaces it for the bus type
            // selected in the filter box.
            sgInformationTableModel = new EcuAdressCANTableModel();
        }
        return sgInformationTableModel;
    }

    private List<Configuration> getConfigsToDisplay(final BusType type) {
        // Without a factory no configurations can be read, so the table gets no configuration
        // columns.
        if (getFct() == null) {
            return Collections.emptyList();
        }
        // calculateConfigs already returns a sorted list, and retainAll keeps that order. For
        // example, configurations A, B and C, where only A and C appear as keys in some row's
        // configMap, give the columns A and C.
        List<Configuration> configsToDisplay = calculateConfigs();
        List<Configuration> usedConfigs = new ArrayList<Configuration>();
        for (EcuAdressTableItem e : getFilteredElements(type)) {
            // Rows without config info, such as Ethernet rows built with a null info, add no
            // configurations.
            if (e.info != null && e.info.configMap != null) {
                usedConfigs.addAll(e.info.configMap.keySet());
            }
        }
        configsToDisplay.retainAll(usedConfigs);
        return configsToDisplay;
    }

    private void calculateTableElements() {
        // The list is replaced rather than cleared, so each calculation starts from nothing and
        // earlier rows never mix into it.
        tableElements = new ArrayList<EcuAdressTableItem>();
        List<Configuration> configs = calculateConfigs();
        Collection<ECU> ecus = calculateECUs(configs);
        for (ECU ecu : ecus) {
            Collection<Bus> ecuBusses = calculateConnectedBusses(ecu, configs);
            for (Bus bus : ecuBusses) {
                // LIN and MOST buses produce no rows at all.
                if (bus instanceof LINBus || bus instanceof MOSTBus) {
                    continue;
                } else if (bus instanceof EthernetBus) {
                    // An Ethernet bus gets exactly one row per ECU, with no message info and no TP
                    // node.
                    tableElements.add(new EcuAdressTableItem(ecu, bus, null, null, configs));
                    continue;
                }
                // Every remaining bus is treated as a BusWithMessageTriggerings; its message
                // triggerings give one config info per message.
                Collection<EcuAdressConfigInfo> infos = calculatConfigInfos(ecu, (BusWithMessageTriggerings) bus, configs);
                for (EcuAdressConfigInfo info : infos) {
                    List<TPNodeInstance> tpNodeInstances = calculateTPConnections(ecu, info.msg, configs);
                    // A message without matching TP nodes gives one row; a message with k TP nodes
                    // gives k rows. For example, a message with two matching TP nodes produces two
                    // rows that share the same info.
                    if (tpNodeInstances.isEmpty()) {
                        tableElements.add(new EcuAdressTableItem(ecu, bus, info, null, configs));
                    } else {
                        for (TPNodeInstance tpNodeInstance : tpNodeInstances) {
                            tableElements.add(new EcuAdressTableItem(ecu, bus, info, tpNodeInstance, configs));
                        }
                    }
                }
            }
        }
    }

    private List<TPNodeInstance> calculateTPConnections(final ECU ecu, final Message msg, final Collection<Configuration> configs) {
        // Collects the TP channel types that the message uses in any of the configurations; the
        // set removes duplicates across configurations.
        HashSet<TPChannelType> types = new HashSet<TPChannelType>();
        for (Configuration cfg : configs) {
            for (MessageChannelType tpChannelType : msg.getTpChannelTypes(cfg)) {
                types.add(tpChannelType.getTPChannelType());
            }
        }

        // A message that uses no TP channel type cannot have TP nodes, so the more costly lookup
        // below is skipped.
        if (types.isEmpty()) {
            return Collections.emptyList();
        }

        Collection<TPNodeInstance> tpNodeInstances = new HashSet<TPNodeInstance>();
        for (TPChannelType tpChannelType : types) {
            for (Configuration cfg : configs) {
                // Both the CAN and the FlexRay TP node instances of the ECU are gathered for each
                // channel type and each configuration; the set drops repeats.
                tpNodeInstances.addAll(ecu.getTPNodeInstances(tpChannelType, ECU.TPType.CAN, cfg));
                tpNodeInstances.addAll(ecu.getTPNodeInstances(tpChannelType, ECU.TPType.FR, cfg));
            }
        }

        // The ECU's processing modules across all configurations; a TP connection counts only if
        // it shares at least one of them.
        Collection<ProcessingModule> ecuModules = new HashSet<ProcessingModule>();
        for (Configuration cfg : configs) {
            ecuModules.addAll(ecu.getProcessingModules(cfg));
        }

        // The loop walks over a copy because it removes entries from tpNodeInstances. Removing
        // from the set being iterated would throw a ConcurrentModificationException.
        Collection<TPNodeInstance> tempInstances = new HashSet<TPNodeInstance>(tpNodeInstances);
        for (TPNodeInstance tpNodeInstance : tempInstances) {
            Collection<ProcessingModule> tpModules = tpNodeInstance.getTPConnection().getProcessingModules();
            // After retainAll, tpModules holds only those modules of the connection that also
            // belong to this ECU.
            tpModules.retainAll(ecuModules);

            // A node instance is kept only if its connection shares a module with the ECU and
            // hasMsgConnected confirms the message on both ends.
            if (tpModules.isEmpty() || !hasMsgConnected(msg, tpNodeInstance.getTPConnection(), configs)) {
                tpNodeInstances.remove(tpNodeInstance);
            }
        }
        // Sorting gives a stable row order; the HashSet iteration order would vary.
        return CollectionsOps.asSortedList(tpNodeInstances);
    }

    /**
     * The message must be carried by some source module and by some target module of the
     * connection, and the connection must be active in at least one configuration. With no
     * configurations the method returns false.
     */
    private boolean hasMsgConnected(final Message msg, final TPConnection connection, final Collection<Configuration> configs) {
        Collection<ProcessingModule> col = new HashSet<ProcessingModule>();
        col.addAll(connection.getSources());
        if (!hasMsgConnected(msg, col, configs)) {
            return false;
        }
        // The same set is reused for the targets, so it is cleared first; otherwise a match among
        // the sources would also satisfy the target check.
        col.clear();
        col.addAll(connection.getAllTargets());
        if (!hasMsgConnected(msg, col, configs)) {
            return false;
        }
        // Returns on the first configuration in which the connection is active.
        for (Configuration cfg : configs) {
            if (connection.isActive(cfg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first signal transfer, in any configuration and any module, whose info
     * structure lists the message; it returns false when nothing matches.
     */
    private boolean hasMsgConnected(final Message msg, final Collection<ProcessingModule> modules, final Collection<Configuration> configs) {
        for (Configuration cfg : configs) {
            for (ProcessingModule mod : modules) {
                for (SignalTransfer t : mod.getSignalTransfers(cfg)) {
                    // Transfers without info have no structure to inspect, so they are skipped.
                    if (t.getInfo() != null) {
                        if (t.getInfo().getStructure().getMessages().contains(msg)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private List<Configuration> calculateConfigs() {
        // Determine all configurations
        List<Configuration> configs = new ArrayList<Configuration>();
        // With no configuration chosen, every configuration that the factory knows is analysed.
        // startCalculation asks for confirmation in that global case.
        if (selectedKonfiguration == null) {
            configs.addAll(getFct().readAllObjects(Configuration.class));
        } else {
            // Otherwise the chosen configuration is expanded by getAllSubConfigurations(true),
            // which carries out the recursive analysis over sub-configurations.
            configs.addAll(selectedKonfiguration.getAllSubConfigurations(true));
        }
        // The sorted list fixes the order of the configuration columns in the table and the
        // export.
        return CollectionsOps.asSortedList(configs);
    }

    private List<ECU> calculateECUs(final Collection<Configuration> configs) {
        // Determine all ECUs
        Collection<ECU> ecus = new HashSet<ECU>();
        // A selected ECU is analysed on its own, even if it is absent from these configurations;
        // checkForErrors reports that case with a dialog.
        if (selectedSteuergeraet != null) {
            ecus.add(selectedSteuergeraet);
        } else {
            for (Configuration cfg : configs) {
                ecus.addAll(getFct().readAllObjectsFromConfiguration(cfg, ECU.class));
            }
        }
        return CollectionsOps.asSortedList(ecus);
    }

    /**
     * Builds one EcuAdressConfigInfo per message that the ECU's module instances send or receive
     * on this bus. Each info collects the configurations and signal transfers in which the message
     * occurs.
     */
    private Collection<EcuAdressConfigInfo> calculatConfigInfos(final ECU ecu, final BusWithMessageTriggerings bus, final Collection<Configuration> configs) {
        Collection<EcuAdressConfigInfo> infos = new HashSet<EcuAdressConfigInfo>();
        for (Configuration cfg : configs) {
            // Only messages triggered on this bus in this configuration count.
            Collection< ? extends TriggeredMessage> busMessages = bus.getMessages(cfg);
            for (ModuleInstance mi : ecu.getModuleInstances(cfg)) {
                for (SignalTransfer st : mi.getSignalTransfers(cfg, bus)) {
                    if (st.getInfo() != null) {
                        Collection<Message> coll = st.getInfo().getStructure().getMessagesInConfiguration(cfg);
                        // The messages of the transfer's structure are cut down to those on this
                        // bus, so a structure that spans several buses adds only this bus's
                        // messages.
                        coll.retainAll(busMessages);
                        for (Message msg : coll) {
                            // The same message seen in several configurations or transfers is
                            // merged into a single info, and each occurrence is recorded through
                            // initConfigInfo.
                            getOrCreateConfigInfo(msg, infos).initConfigInfo(cfg, st);
                        }
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Finds an info by a linear search with reference equality on the message. It creates and adds
     * a new info only when none matches.
     */
    private EcuAdressConfigInfo getOrCreateConfigInfo(final Message msg, final Collection<EcuAdressConfigInfo> infos) {
        for (EcuAdressConfigInfo info : infos) {
            if (info.msg == msg) {
                return info;
            }
        }
        EcuAdressConfigInfo info = new EcuAdressConfigInfo(msg);
        infos.add(info);
        return info;
    }

    /**
     * Collects the ECU's buses across all configurations into a set, so a bus present in several
     * configurations appears once, then sorts them.
     */
    private List<Bus> calculateConnectedBusses(final ECU ecu, final Collection<Configuration> configs) {
        Collection<Bus> ecuBusses = new HashSet<Bus>();
        for (Configuration cfg : configs) {
            ecuBusses.addAll(ecu.getBusses(cfg));
        }
        return CollectionsOps.asSortedList(ecuBusses);
    }

    private void startCalculation() {
        // The confirmation appears only when no ECU is chosen and the configuration field's text
        // starts with the literal GLOBAL. Any answer other than OK aborts before the table is
        // touched.
        if (selectedSteuergeraet == null) {
            if (getKonfigurationField().getText().startsWith("GLOBAL")) {
                int result =
                        EEDBOptionPane
                                .showConfirmDialog(1,
                                        "Die globale Berechnung für alle Steuergeräte ist sehr zeitaufwendig.\nMöchten Sie wirklich fortfahren ?");
                if (result != JOptionPane.OK_OPTION)
                {
                    return;
                }
            }
        }
        // Shows the display string of the bus type currently in the filter box.
        getFilterTextField().setText(((BusType) filterBox.getSelectedItem()).getDisplayString());

        // create empty tabelle
        getSGInformationTableModel().clearRows();

        // start berechnung
        NewProgressDialog pDialog = new NewProgressDialog("Berechnung läuft", "Berechne SG-Adressinformationen - bitte warten...") {
            @Override
            protected List<LocalizedException> perform() throws Exception {
                calculateTableElements();
                return null;
            }
        };
        pDialog.open();
        // The rows are refreshed after open() returns, from the tableElements that
        // calculateTableElements has rebuilt.
        refreshTableContent();
    }

    /**
     * A row is kept only if both its bus and its message fit the given type, so ALL and null
     * always yield an empty list.
     */
    private List<EcuAdressTableItem> getFilteredElements(final BusType type) {
        List<EcuAdressTableItem> filteredElements = new ArrayList<EcuAdressTableItem>();
        for (EcuAdressTableItem e : tableElements) {
            if (filterBus(e, type)) {
                if (filterMessage(e.getMsg(), type)) {
                    filteredElements.add(e);
                }
            }
        }
        return filteredElements;
    }

    /**
     * Maps the bus type to the matching row predicate. ALL and null match no row, which keeps the
     * filter box's three concrete types as the only views.
     */
    private boolean filterBus(final EcuAdressTableItem e, final BusType type) {
        if(type == null) {
            return false;
        }
        switch (type) {
            case CAN: return e.isCanBus();
            case FlexRay: return e.isFlexRayChannel();
            case Ethernet: return e.isEthernet();
            default: return false;
        }
    }

    private boolean filterMessage(final Message msg, final BusType type) {
        // Rows without a message, such as Ethernet rows, pass this check only for the Ethernet
        // view.
        if (msg == null) {
            return type == BusType.Ethernet;
        }
        // Drops messages of the wrong class for the view, for example a CANMessage in the FlexRay
        // view.
        if (type != null && !type.isMatchingMsg(msg)) {
            return false;
        }
        // With no box ticked every message passes. With boxes ticked, a message must match at
        // least one of them. For example, with only TP ticked, an ISO-TP CAN message passes and a
        // CAN NM message is dropped.
        if (tpCheckBox.isSelected() || nmCheckBox.isSelected() || knCheckBox.isSelected()) {
            // CAN messages are tested through their CAN-specific type flags and other messages
            // through the generic isTp and isTypeNetworkManagement. KN requires a triggered
            // application message whose name starts with "KN_".
            return (tpCheckBox.isSelected() && ((msg instanceof CANMessage && ((CANMessage)msg).isTypeTransportProtocolIsoTp()) || (!(msg instanceof CANMessage) && msg.isTp())))
                    || (nmCheckBox.isSelected() && ((msg instanceof CANMessage && ((CANMessage)msg).isTypeNetworkManagementHigh()) || (!(msg instanceof CANMessage) && msg.isTypeNetworkManagement())))
                    || (knCheckBox.isSelected() && (msg instanceof TriggeredMessage) && ((TriggeredMessage)msg).isApplicationMessage() && msg.getName().startsWith("KN_"));
        }
        // No message-type box is ticked, so every message that passed the type check is shown.
        return true;
    }

    private void refreshTableContent() {
        // The order matters: the rows are cleared, the configuration columns set and the header
        // rebuilt before any new rows go in. The sizing loop below relies on those configuration
        // columns being present.
        getSGInformationTableModel().clearRows();
        List<Configuration> configsToDisplay = getConfigsToDisplay(getBusFilter());
        getSGInformationTableModel().setConfigurationColumns(configsToDisplay);
        // The header is rebuilt so that the table's column model reflects the configuration
        // columns just set.
        getSGInformationTableModel().updateHeaderColumns(sgInformationTable);
        for (int i = 0; i < configsToDisplay.size(); i++) {
            // Configuration columns start at getFirstConfigColumn. For example, if it returns 5
            // and there are two configurations, columns 5 and 6 are fitted.
            TableColumn column = sgInformationTable.getColumnModel().getColumn(getSGInformationTableModel().getFirstConfigColumn() + i);
            column.sizeWidthToFit();
        }
        // The rows are filtered with the same bus type that chose the columns, so cells and
        // headers match.
        getSGInformationTableModel().setRowObjects(getFilteredElements(getBusFilter()), false);
        updateTableContent();
    }

    private void updateTableContent() {
        // The change event is posted to the event dispatch thread, which also runs it after
        // earlier pending UI events.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    getSGInformationTableModel().fireTableDataChanged();
                    // The filter header is hidden when there are no rows and is limited to 20
                    // visible choice rows.
                    filterHeader.setVisible(getSGInformationTableModel().getRowCount() > 0);
                    filterHeader.setMaxVisibleRows(20);
                } catch (ConcurrentModificationException e) {
                    // A ConcurrentModificationException while redrawing is printed and the update
                    // is dropped; the table keeps what it last showed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The current view type. It is null while the filter box is being emptied, and then filtering
     * yields no rows.
     */
    private BusType getBusFilter() {
        return (BusType) filterBox.getSelectedItem();
    }

    private void initTableModel() {
        AbstractEcuAdressTableModel model = createTableModel((BusType) filterBox.getSelectedItem());
        // Only ALL leads to a null model; the current model is then kept unchanged.
        if (model == null) {
            return;
        }
        sgInformationTableModel = model;
        // The existing table takes the new model, so its mouse listener and filter header stay in
        // place.
        getSGInformationTable().setModel(sgInformationTableModel);
        sgInformationTableModel.updateHeaderColumns(sgInformationTable);
    }

    private AbstractEcuAdressTableModel createTableModel(final BusType type) {
        switch (type) {
            case CAN: return new EcuAdressCANTableModel();
            case FlexRay: return new EcuAdressFlexRayTableModel();
            case Ethernet: return new EcuAdressEthernetTableModel();
            default: return null;
        }
    }

    /**
     * Every data lookup goes through the factory held by the UI controller.
     */
    private Factory getFct() {
        return UIController.getUIController().getFactory();
    }

    /**
     * Method to check if input given by the user is correct, method fetching the contents based on the input should only be
     * called if there are no errors.
     */
    private void checkForErrors() {

        // With neither a configuration nor an ECU chosen, starting is not allowed. Both selections
        // start out null, so the user must pick at least one.
        if (selectedKonfiguration == null && selectedSteuergeraet == null) {
            updateStartButton(false);
            return;
        }

        // Determine all configurations
        List<Configuration> cfgs = calculateConfigs();
        // found is reused by each check below; thereIsError carries an earlier failure into later
        // calls of updateStartButton.
        boolean found = false;
        boolean thereIsError = false;

        // Reports an error when the chosen ECU is in none of the configurations that
        // calculateConfigs returns.
        if (selectedSteuergeraet != null) {
            for (Configuration cfg : cfgs) {
                if (selectedSteuergeraet.isInConfiguration(cfg)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                thereIsError = true;
                EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE,
                        "Ausgewähltes Steuergerät, befindet sich nicht in der ausgewählten Konfiguration.");
            }
        }

        // The bus technology checks run only for a concrete type; ALL accepts whatever the
        // configurations contain.
        if (selectedBusType != null && selectedBusType != BusType.ALL) {
            // Check if selected bus technology is in configuration
            found = false;
            for (Configuration cfg : cfgs) {
                if (BusTechnologyInCfg(cfg, selectedBusType)) {
                    found = true;
                    break;
                }
            }

            // No configuration holds a bus of this type, so the remaining checks are skipped and
            // the start button is disabled at once.
            if (!found) {
                EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Ausgewählte Bus-Technologie, befindet sich nicht in der ausgewählten Konfiguration.");
                // Bus technology does not exist; should not be able to start calculation
                updateStartButton(true);
                return;
            }

            // With an ECU chosen, the check passes if any bus connected to it in these
            // configurations matches the type. An earlier ECU error still disables the button
            // through thereIsError.
            if (selectedSteuergeraet != null) {
                // Check if ECU is used
                for (Bus bus : calculateConnectedBusses(selectedSteuergeraet, cfgs)) {
                    if (selectedBusType.isMatchingBus(bus)) {
                        updateStartButton(thereIsError);
                        return;
                    }
                }
                thereIsError = true;
                EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Bustechnologie wird vom ausgewählten Steuergerät nicht verwendet.");
            } else {
                // Without an ECU, the walk over every ECU of the configurations stops at the first
                // bus of the type. For example, if only one ECU uses a FlexRay channel, FlexRay
                // passes as soon as that ECU is reached.
                for (ECU ecu : calculateECUs(cfgs)) {
                    List<Bus> busses = calculateConnectedBusses(ecu, cfgs);
                    for (Bus bus : busses) {
                        if (selectedBusType.isMatchingBus(bus)) {
                            updateStartButton(thereIsError);
                            return;
                        }
                    }
                }
                thereIsError = true;
                EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Bustechnologie wird von Steuergeräten nicht verwendet.");
            }
        }

        // Reached when the bus type is ALL or null, so only the result of the ECU check decides.
        updateStartButton(thereIsError);
    }

    /**
     * Tests whether the configuration holds at least one bus object of the type by reading all
     * objects of the matching class from the factory.
     */
    private boolean BusTechnologyInCfg(final Configuration cfg, final BusType type) {
        switch (type) {
            case CAN: return !getFct().readAllObjectsFromConfiguration(cfg, CANBus.class).isEmpty();
            case FlexRay: return !getFct().readAllObjectsFromConfiguration(cfg, FlexRayChannel.class).isEmpty();
            case Ethernet: return !getFct().readAllObjectsFromConfiguration(cfg, EthernetBus.class).isEmpty();
            // The default case covers ALL and accepts a configuration that holds at least one CAN
            // bus, FlexRay channel or Ethernet bus.
            default:
                return !getFct().readAllObjectsFromConfiguration(cfg, CANBus.class).isEmpty() ||
                        !getFct().readAllObjectsFromConfiguration(cfg, FlexRayChannel.class).isEmpty() ||
                        !getFct().readAllObjectsFromConfiguration(cfg, EthernetBus.class).isEmpty();
        }
    }

    /**
     * true means an error and disables the start button; false enables it.
     */
    private void updateStartButton(final boolean thereIsError) {
        // Ensure the start button can only be pressed if there are no errors
        getStartBtn().setEnabled(!thereIsError);
    }

    /**
     * Clears the result table and resets the configuration and ECU selection.
     */
    public void clear() {
        // Only the table rows and the two selections are reset; tableElements, the bus type, the
        // filter box and the check boxes keep their values.
        getSGInformationTableModel().clearRows();
        selectedKonfiguration = null;
        selectedSteuergeraet = null;
        getKonfigurationField().setText(GLOBAL);
        getSteuergeraetField().setText(ALL);
    }

    /**
     * Set-up the excel file and do the export of all three bus technologies, each using individual column headers and their
     * own corresponding result table.
     * <p>
     * Add the file extension if it does not exist, and open an {@link NewProgressDialog} to indicate that something is happening.
     */
    private void export() {
        try {
            // Creates the SecureFileChooser for the save dialog.
            final SecureFileChooser fileDialog = new SecureFileChooser();
            fileDialog.setName("fileDialogChooser");
            // The dialog opens in the export directory stored for XLS files under the current user
            // and configuration of the factory.
            fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.XLS, getFct()
                    .getUser(), getFct().getConfiguration())));
            // Only the XLSX filter is offered, because the catch-all filter is switched off below.
            fileDialog.setFileFilter(new XLSXFilter());
            fileDialog.setAcceptAllFileFilterUsed(false);
            final int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
            final File file = fileDialog.getSelectedFile();
            // A cancelled dialog or a missing file ends the export without writing anything.
            if (result != JFileChooser.APPROVE_OPTION || file == null) {
                return;
            }
            NewProgressDialog pDialog = new NewProgressDialog("Export SG-Adressinformationen",
                    "Ergebnisse werden gespeichert - bitte warten...") {
                @Override
                protected List<LocalizedException> perform() throws Exception {
                    // Appends ".xlsx" when the chosen name has no such extension.
                    File excelFile = FileUtils.completeExtension(file, "xlsx");
                    EcuAdressInformationWorkbook wb = new EcuAdressInformationWorkbook(getFct());
                    // Each concrete bus type gets its own sheet, named after the enum constant, so
                    // the workbook holds CAN, FlexRay and Ethernet sheets whatever the filter box
                    // shows.
                    for (BusType type : BusType.values()) {
                        if (type != BusType.ALL) {
                            AbstractEcuAdressTableModel model = createTableModel(type);
                            // Each sheet gets its own configuration columns, based on the
                            // configurations that its filtered rows use, just as in
                            // refreshTableContent.
                            List<Configuration> configsToDisplay = getConfigsToDisplay(type);
                            model.setConfigurationColumns(configsToDisplay);
                            model.addRowObjects(getFilteredElements(type));
                            // A fresh model of the sheet's type holds the rows that
                            // getFilteredElements returns for that type, so the current check
                            // boxes also apply to the export.
                            wb.getSheets().add(new EcuAdressInformationSheet(wb, type.name(), model, configsToDisplay.size()));
                        }
                    }
                    // All sheets are registered first; the workbook then builds them and writes
                    // them to the file.
                    wb.createSheets();
                    wb.write(excelFile);
                    return null;
                }
            };
            pDialog.open();
        }
        catch (Exception ex) {
            // Exceptions thrown while setting up the file dialog or the progress dialog go to the
            // global GUI error handler without a parent component.
            GUIErrorHandler.getInstance().error(null, ex);
        }
    }
}
