/*
 * Shows the to-do port-config connections of a configuration and its subconfigurations in a
 * sortable, filterable table, as either the sender or the receiver view, and lets the user pick
 * elements per row, hand rows to the agile ant, start the SVA pilot on one row or export the table
 * to XLSX. setModel registers the configuration and calls updateTable, which builds a fresh table
 * model from computeTableItems inside a progress dialog and then builds a new table over it.
 * itemMap keeps row items by connection id across refreshes, so marks, element picks and computed
 * senders survive a rebuild. colorMap caches one background colour per view row and is rebuilt
 * after each refresh or sort. isDirty records element picks that are not yet committed; the ant
 * and pilot actions commit them before touching the database.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.export.bus.BusExportDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.general.renderer.AbstractElementCellEditor;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVADialog;
import de.evrirel.eedb.network.ui.tree.decorator.sbt.AbstractPortRequirementDecorator;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.BooleanRenderer;
import de.tellevo.swing.table.ButtonColumn;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.Assert;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.TableFilterHeader;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Detailansicht für den TO-DO-Überblick.
 */
public class ConfigurationSVAToDoUI extends CaptionPanel {

    /**
     * Icons are loaded once per class, not per panel instance.
     */
    private static final ImageIcon ANT_ICON = SwingResourceManager.getIcon(ConfigurationSVAToDoUI.class,
            "/Icons/ant16.png");
    private static final ImageIcon XLS_ICON = SwingResourceManager.getIcon(BusExportDialog.class,
            "/Icons/Excel16.gif");

    /**
     * The colour constants are compared by identity in getBackgroundColor. resetColorMap seeds
     * Color.white, which is the same object as WHITE, so the == test works for row 0 too.
     */
    private static final Color WHITE = Color.white;
    private static final Color GREEN = new Color(220, 255, 220);
    // zuletzt gewählte Ansicht (Sender/Empfänger), für alle Instanzen gemeinsam
    private static boolean SENDER = true;

    /**
     * This is the factory-registered copy returned by registerObject, not the object passed to
     * setModel. It is null until setModel is called, and computePortConfigConnections needs it to
     * be set.
     */
    private Configuration configuration;
    private JScrollPane scrollPane;
    private JRadioButton senderButton;
    private JRadioButton receiverButton;
    private JPanel senderReceiverPanel;
    private JPanel buttonPanel;
    private JButton exportButton;
    private ButtonGroup senderReceiverGroup;
    private TableFilterHeader filterHeader;
    private JNewSortingTable table;
    private ConfigurationSVAToDoTableModel tableModel;
    // Zum "Wiederbeleben" alter Einträge
    private final HashMap<BigInteger, ConfigurationSVAToDoTableItem> itemMap = new HashMap<BigInteger, ConfigurationSVAToDoTableItem>();
    /**
     * Maps a view row index, not a model index, to its background colour. Entries are filled
     * lazily by getBackgroundColor and dropped whenever rows or sort order change.
     */
    private HashMap<Integer, Color> colorMap = new HashMap<Integer, Color>();
    private JPopupMenu popupMenu;
    /**
     * Holds the view row under the popup's top-left corner, or -1 if there is none. It is written
     * asynchronously after the popup opens and read by selectGroup.
     */
    private int lastPopupRow = -1;
    /**
     * Set when element picks are applied to the selected rows in setSelections. Cleared after each
     * commitAndResume in the ant and pilot actions.
     */
    private boolean isDirty = false;
    /**
     * Holds the SVA names of cached items that the last computePortConfigConnections no longer
     * found. It is null until the first refresh.
     */
    private HashSet<String> removed;

    /**
     * Builds a streaming XLSX workbook with exactly one sheet, which mirrors the panel's current
     * table model.
     */
    private class ToDoManagementWorkbook extends ExcelWorkbook {

        private ToDoManagementWorkbook(Factory pProxiedFactory) {
            super(pProxiedFactory, WORKBOOK_TYPE.XLSX_STREAM);
            // The sheet must be in getSheets before createSheets runs, or the workbook would be
            // created without it.
            getSheets().add(new ToDoManagementSheet(this));
            createSheets();
        }
    }

    private class ToDoManagementSheet extends DefaultExcelSheet {

        /**
         * Takes the panel's current table model, so the export shows whatever side (sender or
         * receiver) is active.
         */
        public ToDoManagementSheet(ExcelWorkbook workbook) {
            super(workbook);
            setRealTableModel(getTableModel());
        }

        /**
         * Reads through the table model by model index, so the export follows model order and
         * ignores the table's sort and filter. Boolean cells become "x" or an empty string, which
         * puts plain text marks in the sheet.
         */
        @Override
        public Object getValueAt(int row, int col) {
            Object value = getTableModel().getValueAt(row, col);
            if (value instanceof Boolean) {
                return ((Boolean) value).booleanValue() ? "x" : "";
            } else {
                return value;
            }
        }

        /**
         * Forces horizontal header text, whatever rotation the inherited header style carries.
         */
        @Override
        public CellStyle getHeaderStyle(int row, int pColumn) {
            CellStyle style = super.getHeaderStyle(row, pColumn);
            style.setRotation((short) 0);
            return style;
        }

        @Override
        public String getName() {
            return "ToDo-Management";
        }

    }

    /**
     * Default renderer for every column without its own renderer. It adds a per-cell tooltip and
     * colours unselected rows by group, using getBackgroundColor.
     */
    private class ToDoCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Tooltips
            c.setToolTipText(computeTooltip(row, column, c.getText()));
            // Selected rows keep the selection background set by the superclass; only unselected
            // rows get the group colour.
            if (!isSelected) {
                setBackground(getBackgroundColor(row));
            }

            return c;
        }

        /**
         * Uses the item's already loaded requirement if there is one, otherwise reads it through
         * the factory from the connection. Returns null for a missing item or connection, or when
         * the result is not an AbstractPortRequirement, so no tooltip is shown.
         */
        private String computeSVATooltip(ConfigurationSVAToDoTableItem item) {
            if ((item != null) && (item.pcc != null)) {
                Object req = item.req != null ? item.req : getFactory().readObject(
                        item.pcc.getPortRequirement());
                if (req instanceof AbstractPortRequirement) {
                    return AbstractPortRequirementDecorator.getToolTip((AbstractPortRequirement) req);
                }
            }
            return null;
        }

        /**
         * Column 0 gets the requirement tooltip. Other non-empty texts become HTML with line
         * breaks. If the text contains a '.', the platform line separators are replaced with <br>;
         * otherwise commas are. For example, "A,B" becomes "<html>A<br>B</html>", while "a.b,c"
         * keeps its comma. Empty text gives no tooltip.
         */
        protected String computeTooltip(int row, int col, String s) {
            if (col == 0) {
                return computeSVATooltip(getItem(row));
            }

            if (StringUtilities.notEmpty(s)) {
                String replace = s.indexOf('.') != -1 ? System.getProperty("line.separator") : ",";
                return String.format("<html>%s</html>", s.replaceAll(replace, "<br>"));
            }

            return null;
        }
    }
    
    /**
     * Renderer for the element selection column. It shows the item's choice or selected-object
     * text instead of the model value.
     */
    private class ElementSelectionCellRenderer extends ToDoCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            ConfigurationSVAToDoTableItem item = getItem(row);
            
            if (item != null) {
                c.setText(item.getChoicesOrSelectedObject());
            }
            
            return c;
        }

        /**
         * Lists the current selections, or else the available choices, sorted and comma separated,
         * then hands the text to the base tooltip formatting. If any listed name contains a '.',
         * the commas are not turned into line breaks. An item with neither selections nor choices
         * gets no tooltip.
         */
        @Override
        protected String computeTooltip(int row, int col, String s) {
            ConfigurationSVAToDoTableItem item = getItem(row);
            if (item == null) {
                return null;
            } else if (item.hasSelections()) {
                return super.computeTooltip(row, col, CollectionsOps.sortedCommaSeparatedList(item.getSelections()));
            } else if (item.hasChoices()) {
                return super.computeTooltip(row, col, CollectionsOps.sortedCommaSeparatedList(item.getChoices()));
            } else {
                return null;
            }
        }
    }    

    /**
     * Renderer, and for column 1 also the editor, for the receiver view's sender columns. A null
     * cell value means the senders are not computed yet, so a "Berechnen" button is shown;
     * otherwise the computed text is shown as a label.
     */
    private class ComputeSenderRenderer extends ButtonColumn implements TableCellRenderer {

        static final String COMPUTE = "Berechnen";
        JPanel panel = new JPanel();
        JLabel label = new JLabel();

        public ComputeSenderRenderer(JTable pTable, int pColumn) {
            super(pTable, pColumn);
            panel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:pref:grow(1.0)") }, new RowSpec[] { RowSpec
                    .decode("fill:pref:grow(1.0)") }));
            panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
            panel.setName("Panel");
            label.setName("label");
            // The button and the label share the same grid cell; getTableCellRendererComponent
            // makes exactly one of them visible.
            panel.add(renderButton, new CellConstraints(1, 1));
            panel.add(label, new CellConstraints(1, 1, CellConstraints.LEFT, CellConstraints.CENTER));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // The ButtonColumn superclass hands back its render button, which is already placed
            // inside the panel. The panel, not the button, is what gets returned.
            JButton button = (JButton) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            button.setVisible(value == null);
            label.setVisible(value != null);
            if (value == null) {
                button.setText(COMPUTE);
            } else {
                label.setText((String) value);
                // Any non-null value is cast to String, and its commas become line breaks in the
                // tooltip.
                panel.setToolTipText(String.format("<html>%s</html>", ((String) value).replaceAll(",", "<br>")));
            }

            panel.setBackground(isSelected ? table.getSelectionBackground() : getBackgroundColor(row));

            return panel;
        }

        /**
         * A click computes senders for every selected item (see getSelectedItems), not only for
         * the clicked row.
         */
        public void actionPerformed(ActionEvent pEvent) {
            computeSenders();
        }
    }

    /**
     * One panel type serves as both renderer and editor of the action column. Separate instances
     * are used for each role, so the editor's live buttons receive clicks while the renderer only
     * paints. The editor methods keep no state: editing can always stop, and listeners are not
     * recorded.
     */
    private class ActionCellRenderer extends JPanel implements TableCellRenderer, TableCellEditor {

        final JButton antButton = new JButton(ANT_ICON);
        final JButton svaPilotButton = new JButton("SVA-Pilot");

        public ActionCellRenderer() {
            setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("3px"),
                    FormFactory.DEFAULT_COLSPEC }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));

            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

            // The ant button starts disabled and is enabled per row at render time through
            // canProcessAnt.
            antButton.setEnabled(false);
            antButton.setName("antButton");
            antButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    performAntAction(e);
                }
            });
            svaPilotButton.setName("svaPilotButton");
            // This is only the initial state; each render call sets it again through
            // canProcessSVAPilot.
            svaPilotButton.setEnabled(isEditable());
            svaPilotButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    performSVAPilotAction(e);
                }
            });

            add(antButton, new CellConstraints(1, 1));
            add(svaPilotButton, new CellConstraints(3, 1));
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // The row arrives as a view index and is converted, so the item matches the row under
            // a sort or filter.
            ConfigurationSVAToDoTableItem item = getTableModel().getRowObject(getTable().convertRowIndexToModel(row));
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(getBackgroundColor(row));
            }

            antButton.setEnabled(canProcessAnt(item));
            svaPilotButton.setEnabled(canProcessSVAPilot(item));
            return this;
        }

        /**
         * The editor's value is the panel itself; the cell carries no data of its own.
         */
        public Object getCellEditorValue() {
            return this;
        }

        public boolean isCellEditable(EventObject anEvent) {
            return isEditable();
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            return true;
        }

        public void cancelCellEditing() {
        }

        public void addCellEditorListener(CellEditorListener l) {
        }

        public void removeCellEditorListener(CellEditorListener l) {
        }

        /**
         * Editing shows the same panel configured as for rendering, so the button states match the
         * row being edited.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            return getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
        }
    }

    /**
     * Editor for the element selection column. It opens a list dialog of the row's choices and
     * applies the result.
     */
    private class ElementSelectionCellEditor extends AbstractElementCellEditor {

        public ElementSelectionCellEditor() {
            super(ConfigurationSVAToDoUI.this.getFactory());
        }

        /**
         * Rows without choices cancel editing immediately. A cancelled dialog also cancels
         * editing. Otherwise setSelections applies the picks to this row and to matching selected
         * rows, then editing stops and the table is repainted to show the new texts.
         */
        @Override
        public void invokeDialog(JTable table, int row, int column) {
            ConfigurationSVAToDoTableItem item = getTableModel().getRowObject(
                    getTable().convertRowIndexToModel(row));

            // Auswahldialog nur, wenn Auswahlmöglichkeiten vorhanden sind
            if ((item != null) && item.hasChoices()) {
                // The dialog's single or multiple selection follows the item's own selection mode.
                ElementListDialog dialog = new ElementListDialog(item.getChoices(), "Auswahl", getFactory().getUser(), false);
                dialog.setHideConfigFilter(true);
                dialog.setSelectionMode(item.getSelectionMode());
                dialog.getMainPanel().getElementList().setCellRenderer(new ElementListCellRenderer());
                dialog.open();
                if (dialog.hasBeenCanceled()) {
                    cancelCellEditing();
                } else {
                    setSelections(item, dialog.getSelectedObjects());
                    stopCellEditing();
                    getTable().repaint();
                }
            } else {
                cancelCellEditing();
            }
        }

    }

    /**
     * Boolean column renderer that applies the group colour to unselected rows, like the other
     * renderers.
     */
    private class MyBooleanRenderer extends BooleanRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus,
                int pRow, int pColumn) {
            Component c = super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);
            if (!pIsSelected)
                c.setBackground(getBackgroundColor(pRow));
            return c;
        }
    }

    /**
     * All child components are built during initialize, through the lazy getters.
     */
    public ConfigurationSVAToDoUI() {
        initialize();
        setName("ConfigurationSVAToDoUI");
    }

    /**
     * Grid layout: the sender/receiver radio buttons sit in row 1, the table in row 3 (the only
     * row that grows), and the export button in row 5.
     */
    private void initialize() {
        setCaption("ToDo");
        setPanelClassification(SVA_TODO);
        setBorder(Borders.DIALOG_BORDER);
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)") }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("10dlu"), RowSpec.decode("fill:default:grow(1.0)"),
                FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));
        add(getSenderReceiverPanel(), new CellConstraints(1, 1));
        add(getScrollPane(), new CellConstraints(1, 3, CellConstraints.FILL, CellConstraints.FILL));
        add(getButtonPanel(), new CellConstraints(1, 5));
    }

    /**
     * Created once. updateTable later swaps in each rebuilt table through setViewportView.
     */
    protected JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(getTable());
            scrollPane.setName("scrollPane");
        }
        return scrollPane;
    }

    /**
     * Builds the table only on first access; updateTable calls initTable directly to replace it.
     */
    private JNewSortingTable getTable() {
        if (table == null) {
            initTable();
        }
        return table;
    }

    /**
     * Each call creates a new table, filter header and set of renderers over the current model.
     * That is needed because the receiver view adds the compute-sender columns, so the renderers
     * depend on the active side.
     */
    private void initTable() {
        table = new JNewSortingTable(getTableModel());
        table.setName("sgInformationTable");
        table.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
                // Space flips the mark of every highlighted row (see toggleTableSelections).
                if (Character.isSpaceChar(e.getKeyChar())) {
                    toggleTableSelections();
                }
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }
        });
        // The popup is shared across rebuilt tables, because getPopupMenu creates it only once.
        table.setComponentPopupMenu(getPopupMenu());
        table.setColumnSizeToFit(5);
        filterHeader = new TableFilterHeader(table, AutoChoices.ENABLED);
        filterHeader.setName("filterHeader");

        // colorMap is keyed by view row, so any change in sort order makes the cached colours
        // wrong; the map is reset to be recomputed.
        table.getRowSorter().addRowSorterListener(new RowSorterListener() {
            public void sorterChanged(RowSorterEvent e) {
                resetColorMap();
            }
        });

        // dafür, dass unsere wenigen Zeilenumbrüche richtig angezeigt werden
        table.setCellRenderer(new ToDoCellRenderer());
        // Column positions come from the model's getColumn. Logical column 6 holds the action
        // buttons, 4 the element selection, and 7 the boolean mark.
        table.getColumnModel().getColumn(getTableModel().getColumn(6))
                .setCellRenderer(new ActionCellRenderer());
        table.getColumnModel().getColumn(getTableModel().getColumn(6))
                .setCellEditor(new ActionCellRenderer());
        table.getColumnModel().getColumn(getTableModel().getColumn(4))
                .setCellRenderer(new ElementSelectionCellRenderer());
        table.getColumnModel().getColumn(getTableModel().getColumn(4))
                .setCellEditor(new ElementSelectionCellEditor());
        table.getColumnModel().getColumn(getTableModel().getColumn(7))
                .setCellRenderer(new MyBooleanRenderer());
        // The compute-sender columns exist only in the receiver view. Column 1 gets the renderer
        // as editor too, so its button can be clicked; column 2 only displays.
        if (getReceiverButton().isSelected()) {
            ComputeSenderRenderer cellRenderer = new ComputeSenderRenderer(table, 1);
            ComputeSenderRenderer cellRenderer2 = new ComputeSenderRenderer(table, 2);
            table.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
            table.getColumnModel().getColumn(1).setCellEditor(cellRenderer);
            table.getColumnModel().getColumn(2).setCellRenderer(cellRenderer2);
        }
        // A row height of 25 gives the action buttons room.
        table.setRowHeight(25);
        // The second-to-last column is fixed at 100 pixels by equal minimum and maximum widths.
        table.getColumnModel().getColumn(getTableModel().getColumnCount() - 2).setMinWidth(100);
        table.getColumnModel().getColumn(getTableModel().getColumnCount() - 2).setMaxWidth(100);
        table.setColumnSizeToFit(getTableModel().getColumnCount() - 1);
    }

    /**
     * Built once. "Gruppe" entries act on the row under the popup; "Alle" entries act on every
     * visible row.
     */
    private JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            popupMenu.setName("popupMenu");
            JMenuItem selectItem = new JMenuItem("Gruppe auswählen");
            selectItem.setName("selectItem");
            selectItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    selectGroup(true);
                }
            });
            JMenuItem unselectItem = new JMenuItem("Gruppe abwählen");
            unselectItem.setName("unselectItem");
            unselectItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    selectGroup(false);
                }
            });
            popupMenu.add(selectItem);
            popupMenu.add(unselectItem);
            JSeparator sep = new JSeparator();
            sep.setName("I hate providing stupid component names");
            popupMenu.add(sep);
            JMenuItem selectAllItem = new JMenuItem("Alle auswählen");
            selectAllItem.setName("selectAllItem");
            selectAllItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    selectAll(true);
                }
            });
            JMenuItem unselectAllItem = new JMenuItem("Alle abwählen");
            unselectAllItem.setName("unselectAllItem");
            unselectAllItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    selectAll(false);
                }
            });

            popupMenu.add(selectAllItem);
            popupMenu.add(unselectAllItem);

            popupMenu.addPopupMenuListener(new PopupMenuListener() {

                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // invokeLater runs after the popup is positioned. Converting the popup's
                    // origin into table coordinates then yields the row it was opened over, or -1.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            lastPopupRow = getTable().rowAtPoint(
                                    SwingUtilities.convertPoint(popupMenu, new Point(0, 0), getTable()));
                        }
                    });
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }
        return popupMenu;
    }

    /**
     * Built lazily with the current side. updateTable replaces the field outright on each refresh.
     */
    private ConfigurationSVAToDoTableModel getTableModel() {
        if (tableModel == null) {
            tableModel = new ConfigurationSVAToDoTableModel(getSenderButton().isSelected(), isEditable());
        }
        return tableModel;
    }

    /**
     * The initial state comes from the static SENDER, so new panels reopen on the last side
     * chosen. Choosing a side stores it and triggers a full refresh.
     */
    private JRadioButton getSenderButton() {
        if (senderButton == null) {
            senderButton = new JRadioButton("Sender", SENDER);
            senderButton.setName("senderButton");
            senderButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    SENDER = senderButton.isSelected();
                    updateTable(true);
                }
            });
        }
        return senderButton;
    }

    private JRadioButton getReceiverButton() {
        if (receiverButton == null) {
            receiverButton = new JRadioButton("Empfänger", !SENDER);
            receiverButton.setName("receiverButton");
            receiverButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The receiver button writes the inverse into SENDER, so both buttons keep one
                    // shared flag.
                    SENDER = !receiverButton.isSelected();
                    updateTable(true);
                }
            });
        }
        return receiverButton;
    }

    private JPanel getSenderReceiverPanel() {
        if (senderReceiverPanel == null) {
            senderReceiverPanel = new JPanel();
            senderReceiverPanel.setName("senderReceiverPanel");
            senderReceiverPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
            senderReceiverPanel.add(getSenderButton(), new CellConstraints(1, 1));
            senderReceiverPanel.add(getReceiverButton(), new CellConstraints(3, 1));
            // The group makes the two radio buttons mutually exclusive.
            senderReceiverGroup = new ButtonGroup();
            senderReceiverGroup.add(getSenderButton());
            senderReceiverGroup.add(getReceiverButton());
        }
        return senderReceiverPanel;
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setName("buttonPanel");
            buttonPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)") }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
            buttonPanel.add(getExportButton(), new CellConstraints(1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
        }
        return buttonPanel;
    }

    /**
     * Stores whatever registerObject returns. The table is refreshed only for a non-null
     * configuration; a null one leaves the current rows in place.
     */
    private void setCfg(Configuration cfg) {
        configuration = getFactory().registerObject(cfg);
        if (cfg != null) {
            updateTable(true);
        }
    }

    private Configuration getConfiguration() {
        return configuration;
    }

    private JButton getExportButton() {
        if (exportButton == null) {
            exportButton = new JButton(" Export...  ", XLS_ICON);
            exportButton.setName("exportButton");
            exportButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    export();
                }
            });
        }
        return exportButton;
    }

    /**
     * The object passed in must be a Configuration, or the cast throws.
     */
    @Override
    public void setModel(Object pObject) {
        setCfg((Configuration) pObject);
    }

    /**
     * Rebuilds model, colours and table in that order. With checkRemoved set, it reports the SVA
     * names that dropped out since the previous refresh. The panel's own actions pass false,
     * because the rows they remove are expected to disappear.
     */
    private void updateTable(final boolean checkRemoved) {
        NewProgressDialog pDialog = new NewProgressDialog("ToDo-Management", "Einträge werden berechnet...") {

            @Override
            protected List<LocalizedException> perform() throws Exception {
                // A new model is built so its columns match the side currently chosen.
                tableModel = new ConfigurationSVAToDoTableModel(getSenderButton().isSelected(), isEditable());
                getTableModel().setRowObjects(computeTableItems());
                // Rows have changed, so the colours cached per view row no longer apply.
                resetColorMap();
                return null;
            }
        };
        pDialog.open();

        // The table is rebuilt after the dialog so its renderers and filter header attach to the
        // new model.
        initTable();
        getScrollPane().setViewportView(getTable());

        if (checkRemoved) {
            // informieren, falls sich in der Zwischenzeit irgendetwas bereits fertig bearbeitet worden ist
            if (CollectionsOps.notEmpty(removed)) {
                EEDBOptionPane
                        .showDialog(
                                JOptionPane.INFORMATION_MESSAGE,
                                "Folgende Anträge wurden nicht mehr gefunden da sie sich gerade in Bearbeitung befinden\noder zwischenzeitlich bereits an SBT bestätigt wurden:\n  "
                                        + CollectionsOps.insertSeparator(removed, "\n  "));
            }
        }
    }

    /**
     * Row 0 is seeded white; every later row's colour is derived from the one above it on demand.
     */
    private void resetColorMap() {
        colorMap = new HashMap<Integer, Color>();
        colorMap.put(0, Color.white);
    }

    /**
     * Rows of the same group share a colour, and the colour alternates at each group boundary. For
     * example, with rows 0 to 3 where row 1 starts a new group, row 2 matches row 1, and row 3
     * differs: 0 is white, 1 green, 2 green, 3 white.
     */
    private Color getBackgroundColor(int row) {
        if (colorMap.get(Integer.valueOf(row)) == null) {
            // Row 0 is always present after resetColorMap, so only later rows reach this point.
            Assert.isTrue(row > 0);
            // vorigen Wert flippen
            Color color = colorMap.get(Integer.valueOf(row - 1)) == WHITE ? GREEN : WHITE;
            // The previous row's colour is read from the map as it stands, not computed here, so
            // the result depends on rows being coloured top-down.
            ConfigurationSVAToDoTableItem item = getItem(row);
            ConfigurationSVAToDoTableItem previousItem = getItem(row - 1);
            if ((item != null) && (previousItem != null)) {
                if ((previousItem).hasSameChoiceAndTodo(item)) {
                    color = colorMap.get(row - 1);
                }
            }
            colorMap.put(row, color);
        }

        return colorMap.get(row);
    }

    /**
     * Takes a view row. Only a row beyond the row count yields null; otherwise the row is
     * converted to a model index.
     */
    private ConfigurationSVAToDoTableItem getItem(int row) {
        if (getTableModel().getRowCount() < row) {
            return null;
        }
        return getTableModel().getRowObject(getTable().convertRowIndexToModel(row));
    }

    /**
     * Keeps only the connections on the chosen side, reusing any cached item for each of them.
     */
    private List<ConfigurationSVAToDoTableItem> computeTableItems() {
        boolean sender = getSenderButton().isSelected();
        List<ConfigurationSVAToDoTableItem> items = new ArrayList<ConfigurationSVAToDoTableItem>();
        for (PortConfigConnection pcc : computePortConfigConnections()) {
            // A connection can pass this test on both sides, but only the side currently chosen is
            // checked.
            if ((sender && pcc.isSender()) || (!sender && pcc.isReceiver())) {
                items.add(getOrCreateItem(sender, pcc));
            }
        }
        return items;
    }

    /**
     * Reusing the cached item keeps the user's marks, picks and computed senders. Only its
     * connection is swapped for the freshly read one; the sender flag it was built with stays
     * unchanged.
     */
    private ConfigurationSVAToDoTableItem getOrCreateItem(boolean sender, PortConfigConnection pcc) {
        ConfigurationSVAToDoTableItem item = itemMap.get(pcc.getId());
        if (item == null) {
            item = new ConfigurationSVAToDoTableItem(getFactory(), pcc, sender);
            itemMap.put(pcc.getId(), item);
        } else {
            item.pcc = pcc;
        }
        return item;
    }

    /**
     * Collects the connections of every requirement still flagged to-do whose connection lies in
     * the configuration set, and evicts cached items that were not found. For example, with cached
     * ids {1,2,3} and found ids {2,3,4}, item 1 is evicted and its SVA name goes into removed,
     * while 4 gets a new item later.
     */
    private Collection<PortConfigConnection> computePortConfigConnections() {
        Collection<PortConfigConnection> coll = new HashSet<PortConfigConnection>();
        // Starts from every cached id; each connection that is found is struck off, and whatever
        // remains is obsolete.
        Collection<BigInteger> obsoleteIDs = new HashSet<BigInteger>(itemMap.keySet());
        removed = new HashSet<String>();
        Collection<Configuration> cfgs = configuration.getAllSubConfigurations(true);
        Collection<CommunicationPortRequirement> svas = getFactory().readAllPartialObjects(CommunicationPortRequirement.class);
        for (CommunicationPortRequirement sva : svas) {
            if (sva.isTodo()) {
                for (PortConfigConnection pcc : sva.getConfigConnections()) {
                    if (pcc.isInConfigurations(cfgs)) {
                        coll.add(pcc);
                        obsoleteIDs.remove(pcc.getId());
                    }
                }
            }
        }

        // Eviction does not depend on the side filter, so cached items of the other side are kept
        // while they are still to-do.
        for (BigInteger id : obsoleteIDs) {
            if (itemMap.get(id) != null) {
                removed.add(itemMap.get(id).getSVA());
            }
            itemMap.remove(id);
        }

        return coll;
    }

    /**
     * Rejects baselines. For the eligible selected items, it clears the requirement's to-do flag
     * and switches it to the SVA pilot, then commits and refreshes. Requirements that can no
     * longer be read are listed to the user instead.
     */
    protected void performAntAction(ActionEvent e) {
        if (getFactory().isBaseline()) {
            EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
                    "Die Bearbeitung über die Agile Ameise ist in einer Baseline nicht möglich");
            return;
        }

        Collection<ConfigurationSVAToDoTableItem> antItems = new HashSet<ConfigurationSVAToDoTableItem>();
        for (ConfigurationSVAToDoTableItem item : getSelectedItems()) {
            if (canProcessAnt(item)) {
                antItems.add(item);
            }
        }

        // With nothing eligible, no question is asked and the action ends.
        int response = antItems.isEmpty() ? JOptionPane.NO_OPTION : EEDBOptionPane.showConfirmDialog(
                JOptionPane.QUESTION_MESSAGE, "Ausgewählte Einträge an die agile Ameise übergeben ?");

        if (response == JOptionPane.YES_OPTION) {
            // Änderungen speichern
            if (isDirty) {
                // Pending element picks are committed first, so they are stored before the
                // requirements change.
                getFactory().commitAndResume(true);
                isDirty = false;
            }

            Collection<String> alreadyProcessed = new HashSet<String>();
            for (ConfigurationSVAToDoTableItem item : antItems) {
                // The requirement is re-read by id to notice rows that someone else has processed
                // since the last refresh.
                AbstractPortRequirement req = getFactory().readObjectWithID(CommunicationPortRequirement.class,
                        item.pcc.getPortRequirement().getId());

                if (req == null) {
                    alreadyProcessed.add(item.pcc.getPortRequirement().getName());
                    continue;
                }

                req = getFactory().registerObject(req);
                req.setTodo(false);
                req.setUseSVAPilot(true);

                // The to-do log entries are cleared only on the connection this row stands for,
                // and only when the row has element picks.
                for (PortConfigConnection pcc : req.getConfigConnections()) {
                    if (pcc.isSame(item.pcc) && item.hasSelections()) {
                        pcc.removeAllToDoLogEntries();
                    }
                }
            }
            getFactory().commitAndResume(true);
            isDirty = false;
            // The refresh skips the removal notice, because the processed rows are meant to
            // vanish.
            updateTable(false);

            if (!alreadyProcessed.isEmpty()) {
                EEDBOptionPane
                        .showDialog(
                                JOptionPane.INFORMATION_MESSAGE,
                                "Folgende Anträge wurden nicht an die Ameise übergeben,da sie zwischenzeitlich bereits bearbeitet wurden:\n  "
                                        + CollectionsOps.insertSeparator(alreadyProcessed, "\n  "));
            }
        }
    }

    /**
     * Acts on exactly one highlighted row. Unsaved picks need confirmation, but a commit happens
     * in every case before the connection is re-read, registered, cleared of its to-do log and
     * handed to a semi-automatic SVA dialog.
     */
    protected void performSVAPilotAction(ActionEvent e) {
        ConfigurationSVAToDoTableItem item = getSelectedItem();
        if (item == null || item.pcc == null) {
            return;
        }

        if (isDirty) {
            int response = EEDBOptionPane.showConfirmDialog(JOptionPane.QUESTION_MESSAGE, "Änderungen speichern und weiter zum SVAPilot ?");
            if (response != JOptionPane.YES_OPTION) {
                return;
            }
        }

        getFactory().commitAndResume(true);
        isDirty = false;

        // A null result means the connection was processed or deleted after the last refresh.
        PortConfigConnection portConn = getFactory().readObjectWithID(PortConfigConnection.class, item.pcc.getId());
        if (portConn == null) {
            EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
                    "Der Antrag wurde zwischenzeitlich bereits bearbeitet bzw. gelöscht.");
            return;
        }
        AbstractPortRequirement req = getFactory().registerObject(portConn.getPortRequirement());

        // Looks for the requirement's own instance of this connection; if none matches, the
        // freshly read one is used.
        for (PortConfigConnection pc : req.getConfigConnections()) {
            if (pc.isSame(item.pcc)) {
                portConn = pc;
                break;
            }
        }

        final PortConfigConnection registeredPortConn = getFactory().registerObject(portConn);
        registeredPortConn.removeAllToDoLogEntries();
        NewProgressDialog pDialog = new NewProgressDialog("ToDo-Management",
                "SVAPilot wird konfiguriert und gestartet...") {

            @Override
            protected List<LocalizedException> perform() throws Exception {
                SVADialog dialog = new SVADialog(getFactory(), registeredPortConn, null, true, null);
                dialog.getContext().setStartedFromTodoList(true);
                dialog.open(SVAContext.RunMode.SEMI_AUTO);
                return null;
            }

        };
        pDialog.open();

        // Refreshes only if the connection is gone or its status now reads true, so an unfinished
        // pilot run leaves the table as it is.
        PortConfigConnection finishedPcc = getFactory().readObjectWithID(PortConfigConnection.class, item.pcc.getId());
        if (finishedPcc == null || finishedPcc.getStatusAsBool()) {
            updateTable(false);
        }
    }

    /**
     * Requires an editable panel and an item that carries a connection.
     */
    protected boolean canProcessAnt(ConfigurationSVAToDoTableItem value) {
        return isEditable() && value != null && value.pcc != null;
    }

    /**
     * Depends only on whether the panel is editable, not on the row.
     */
    protected boolean canProcessSVAPilot(ConfigurationSVAToDoTableItem value) {
        return isEditable();
    }

    /**
     * Works on highlighted view rows, converting each to the model row before flipping its mark.
     */
    protected void toggleTableSelections() {
        int[] rows = getTable().getSelectedRows();
        if (rows.length == 0)
            return;
        for (int i = 0; i < rows.length; i++) {
            ConfigurationSVAToDoTableItem item = getTableModel().getRowObject(
                    getTable().convertRowIndexToModel(rows[i]));
            if (item != null) {
                item.setSelected(!item.isSelected);
            }
        }
        getTable().repaint();
    }

    /**
     * Returns the union of the single highlighted row (only when exactly one row is highlighted)
     * and every marked item in the model. The set removes duplicates. Highlighting several rows
     * without marks therefore yields only the marked items.
     */
    private Collection<ConfigurationSVAToDoTableItem> getSelectedItems() {
        Collection<ConfigurationSVAToDoTableItem> selectedItems = new HashSet<ConfigurationSVAToDoTableItem>();
        if ((getTable().getSelectedRowCount() == 1) && (getTable().getSelectedRow() != -1)) {
            ConfigurationSVAToDoTableItem selectedItem = getTableModel().getRowObject(
                    getTable().convertRowIndexToModel(getTable().getSelectedRow()));
            if (selectedItem != null) {
                selectedItems.add(selectedItem);
            }
        }
        for (ConfigurationSVAToDoTableItem item : getTableModel().getRowObjects()) {
            if (item.isSelected) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    /**
     * Returns null unless exactly one row is highlighted.
     */
    private ConfigurationSVAToDoTableItem getSelectedItem() {
        if ((getTable().getSelectedRowCount() == 1) && (getTable().getSelectedRow() != -1)) {
            return getTableModel().getRowObject(getTable().convertRowIndexToModel(getTable().getSelectedRow()));
        }
        return null;
    }

    /**
     * Marks or unmarks the row the popup was opened over, plus every model row with the same
     * choice and to-do. Rows hidden by a filter are included.
     */
    private void selectGroup(boolean select) {
        if (lastPopupRow == -1) {
            return;
        }
        ConfigurationSVAToDoTableItem item = getItem(lastPopupRow);
        if (item != null) {
            item.setSelected(select);
            for (ConfigurationSVAToDoTableItem groupItem : getTableModel().getRowObjects()) {
                if (groupItem.hasSameChoiceAndTodo(item)) {
                    groupItem.setSelected(select);
                }
            }
        }
        getTable().repaint();
    }

    /**
     * Iterates view rows, so rows hidden by the filter keep their marks.
     */
    private void selectAll(boolean select) {
        for (int row = 0; row < getTable().getRowCount(); row++) {
            ConfigurationSVAToDoTableItem item = getTableModel().getRowObject(getTable().convertRowIndexToModel(row));
            item.setSelected(select);
        }
        getTable().repaint();
    }

    /**
     * Applies the picks to the edited item, then to each selected item whose choices contain all
     * the picks; other selected items are unmarked. A false result from any update shows a message
     * and refreshes the table. With null picks, only the edited item changes.
     */
    private void setSelections(ConfigurationSVAToDoTableItem item, Collection<? extends DBObject> selectedObjects) {
        boolean result = item.setSelections(selectedObjects);
        if (selectedObjects != null) {
            // und jetzt noch die Gruppe beackern
            for (ConfigurationSVAToDoTableItem selected : getSelectedItems()) {
                // Picks applied to the selected items are not yet committed; the ant and pilot
                // actions commit them first.
                isDirty = true;
                // nur Konfigs die hier auch auswählbar sind
                if (selected.hasChoices() && selected.getChoices().containsAll(selectedObjects)) {
                    // Once result is false, the short-circuit skips the remaining updates.
                    result = result && selected.setSelections(selectedObjects);
                } else {
                    selected.setSelected(false);
                }
            }
        }

        if (!result) {
            EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
                    "Auswahl konnte nicht gesetzt werden da der Antrag nicht mehr existiert.");
            updateTable(true);
        }
    }

    /**
     * Computes senders once for each selected item that has none yet, and copies them to every row
     * with the same signal and configuration. Items filled by an earlier copy are skipped.
     */
    private void computeSenders() {
        for (ConfigurationSVAToDoTableItem selItem : getSelectedItems()) {
            if (selItem.senderECUs != null) {
                continue;
            }
            selItem.initSender();

            // und update der echten Table
            for (ConfigurationSVAToDoTableItem item : getTableModel().getRowObjects()) {
                // The match is by signal and configuration only, so rows of other requirements
                // receive the same senders.
                if (item.hasSameSignalAndConfig(selItem)) {
                    item.senderECUs = selItem.senderECUs;
                    item.senderFBlocks = selItem.senderFBlocks;
                }
            }

            // Fired once per computed item, so the compute-sender cells show the new text.
            getTableModel().fireTableDataChanged();
        }
    }

    /**
     * Offers a save dialog preset with a timestamped name of the form
     * Busnet_ToDoManagement_ddMMyyyy_HHmmss.xlsx in the user's XLS directory. It then writes the
     * workbook inside a progress dialog. Exceptions raised while preparing the dialog go to the
     * GUI error handler.
     */
    private void export() {
        try {
            final SecureFileChooser fileDialog = new SecureFileChooser();
            String filename = String.format("Busnet_ToDoManagement_%s.xlsx",
                    StringUtilities.getDateAsString(new Date(), "ddMMyyyy_HHmmss"));
            fileDialog.setName("fileDialogChooser");
            fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.XLS, getFactory().getUser(),
                    getConfiguration())));
            fileDialog.setFileFilter(new XLSXFilter());
            fileDialog.setSelectedFile(new File(fileDialog.getCurrentDirectory().toString(), filename));
            int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
            final File file = fileDialog.getSelectedFile();
            // Stops when the dialog is cancelled or no file was chosen.
            if ((result != JFileChooser.APPROVE_OPTION) || (file == null))
                return;

            NewProgressDialog pDialog = new NewProgressDialog("Export ToDo-Management",
                    "Ergebnisse werden gespeichert - bitte warten...") {

                @Override
                protected List<LocalizedException> perform() throws Exception {
                    // Appends "xlsx" when the chosen name lacks it, so the file on disk matches
                    // its format.
                    File excelFile = FileUtils.completeExtension(file, "xlsx");
                    ToDoManagementWorkbook wb = new ToDoManagementWorkbook(getFactory());
                    wb.write(excelFile);
                    return null;
                }
            };
            pDialog.open();
        } catch (Exception ex) {
            GUIErrorHandler.getInstance().error(null, ex);
        }
    }

    @Override
    public void disableInput() {
        super.disableInput();
        // Umschalten zwischen Sender und Empfänger bleibt immer möglich
        getSenderButton().setEnabled(true);
        // These calls follow the base call so the re-enabling takes effect after the base class
        // disables input.
        getReceiverButton().setEnabled(true);
    }

}
