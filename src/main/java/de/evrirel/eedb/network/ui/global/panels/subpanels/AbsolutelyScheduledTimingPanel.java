/*
 * Shows the absolutely scheduled timings of one element as a titled separator above a sortable
 * table inside a scroll pane. The table, its model and the scroll pane are created on first
 * access. Requesting the scroll pane creates the table, and the table in turn creates its model,
 * so all of them exist after initialize. The element is passed through setElement to the model.
 * Configuration changes, whether taken from the UIController or passed in directly, are pushed
 * into the model and the table is then redrawn.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.IAbsolutelyScheduledTimeable;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.global.subpanels.AbsolutelyScheduledTimingTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel for timing
 *
 */
public class AbsolutelyScheduledTimingPanel extends JPanel {
    /**
     * Shared GUI resource bundle; its FlexRay key supplies the separator title.
     */
    public static final ResourceBundle resGUI = GUIResources.getBundle();
    private JNewSortingTable timingSortingTable;
    private AbsolutelyScheduledTimingTableModel timingSortingTableModel;

    private JScrollPane scrollPaneTimings;
    private JComponent separator;

    /**
     * Default constructor.
     */

    public AbsolutelyScheduledTimingPanel()
        {
        super();
        initialize();

    }


    protected void initialize() {
            setName("timingsPanel");

            setBorder(null);
            // One growing column and five rows: row 1 stays empty, rows 2 and 4 are gaps, and row
            // 5 fills and grows so the table takes the remaining height.
            setLayout(new FormLayout(
                    new ColumnSpec[]{
                            ColumnSpec.decode("default:grow(1.0)"),
                    },
                    new RowSpec[]{
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode("fill:default:grow(1.0)")
                    }));
            add(getTimingsSeparator(),          new CellConstraints(1, 3));
            add(getScrollPaneTimings(), new CellConstraints(1, 5));
        }

        protected JComponent getTimingsSeparator() {
            if (separator == null) {
                // The separator's title text comes from the resource bundle.
                separator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("FlexRay.AbsolutelyScheduledTimimg"));
                separator.setName("pduSignalTriggeringsSeparator");
            }
            return separator;
        }

        protected JScrollPane getScrollPaneTimings() {
            if (scrollPaneTimings == null) {
                scrollPaneTimings = new JScrollPane();
                // Setting the viewport creates the table and, through it, the table model with its
                // first configuration.
                scrollPaneTimings.setViewportView(getTimingSortingTable());
                scrollPaneTimings.setName("scrollPaneTimings");
            }
            return scrollPaneTimings;
        }




        // Property getter/setter methods
        public JNewSortingTable getTimingSortingTable() {
            if (timingSortingTable == null) {
                timingSortingTable = new JNewSortingTable();
                timingSortingTable.setName("abstractScheduledTimingSortingTable");
                // The model is set before createDefaultColumnsFromModel, so the columns are built
                // from this model's column definitions.
                timingSortingTable.setModel(getTimingSortingTableModel());
                timingSortingTable.createDefaultColumnsFromModel();
            }
            return timingSortingTable;
        }


        public void setElement(IAbsolutelyScheduledTimeable t)
        {
            // Hands the element to the model, which supplies the table rows.
            getTimingSortingTableModel().setElement(t);
        }

        protected AbsolutelyScheduledTimingTableModel getTimingSortingTableModel() {
            if (timingSortingTableModel == null)
            {
                // When the model is first created, it receives the configuration currently
                // registered with the UIController.
                timingSortingTableModel = new AbsolutelyScheduledTimingTableModel(false);
                timingSortingTableModel.setCfg(UIController.getConfigurationRegistered());
            }
            return timingSortingTableModel;
        }

        /**
         * Updates the panel contents if the MainController has been notified of a
         * configuration change.
         */
        public void contextConfigChanged()
        {
            // Update the timing table
            getTimingSortingTableModel().setCfg(UIController.getConfigurationRegistered());
            // updateUI redraws the table so that values depending on the new configuration become
            // visible.
            getTimingSortingTable().updateUI();
        }


        public void setConfiguration(Configuration cfg)
        {
            // Same refresh as contextConfigChanged, but with a configuration chosen by the caller
            // instead of the registered one.
            getTimingSortingTableModel().setCfg(cfg);
            getTimingSortingTable().updateUI();

        }

}
