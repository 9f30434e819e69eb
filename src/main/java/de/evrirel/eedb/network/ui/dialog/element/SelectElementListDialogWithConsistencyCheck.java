/*
 * Extends the element list dialog with a table of check results beneath the list, in a vertical
 * split pane. The superclass constructor calls the overridden initialize, so the split pane,
 * results panel, table and its model are all built through lazy getters before this class's own
 * field initializers run. showDialog fills the list with the elements and the table with the check
 * results, then shows an OK/Cancel pane and returns its option code. The class also serves as the
 * IElementTypeFactory handed to the results table model.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.AbstractElementType;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.CheckResultsTableModel;
import de.evrirel.eedb.network.checks.IElementTypeFactory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.checks.CheckResultsTable;
import de.evrirel.eedb.network.ui.dialog.JExtendedOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class SelectElementListDialogWithConsistencyCheck extends SelectElementListDialog implements IElementTypeFactory {

    /**
     * Messages and the title key are resolved from this bundle, not from the superclass's GUI
     * bundle.
     */
    private static final ResourceBundle RES_GUI = GUIResources.getBundle();

    /**
     * This initializer runs after super() has returned, when initialize has already built the
     * table with the model from getResultsTableModel. The table keeps that model and this field
     * receives a new one, which is why showDialog adds rows through the table's getModel.
     */
    private CheckResultsTableModel resultsTableModel = new CheckResultsTableModel(this, false);

	private CheckResultsTable tableResults;

	private JScrollPane scrollPaneResults;
	private JLabel labelResults;
	private JPanel panelResults;
	private JSplitPane splitPane;

    public SelectElementListDialogWithConsistencyCheck() {
        super();
        setName("SelectElementListDialogWithConsistencyCheck");
    }

    /** Choose elements and show check results
     * @param parent 
     * @param elements List
     * @param messageId String 
     * @return int
     */
    public static int showDialog(Component parent, List<?> elements, List<CheckResult> results, String messageId) {

        final SelectElementListDialogWithConsistencyCheck dialog = new SelectElementListDialogWithConsistencyCheck();
        final DefaultListModel listModel = new DefaultListModel();
        for (Object o : elements) {
            listModel.addElement(o);
        }
        dialog.getElementList().setModel(listModel);
        // Each result becomes one row, added in list order.
        for (CheckResult o : results) {
            ((CheckResultsTableModel) dialog.getTableResults().getModel()).addRowObject(o);
        }
        // Gives the split content a preferred size of 800 by 600 for the option pane to lay out.
        dialog.setPreferredSize(new Dimension(800,600));
        return JExtendedOptionPane.showDialog(parent, RES_GUI.getString(messageId), dialog, RES_GUI.getString(TITLE),
            JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * This method initializes this
     * 
     */
    protected void initialize()
    {
        setSize(500,400);
        // A single growing cell holds the split pane, replacing the superclass's BoxLayout around
        // the list alone; the list's scroll pane now sits in the top half of the split.
        setLayout(new FormLayout(
                new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)"),},
                new RowSpec[] {RowSpec.decode("default:grow(1.0)"),}));
        add(getSplitPane(), new CellConstraints("1,1"));
    }

	protected JSplitPane getSplitPane() 
	{
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setName("splitPane");
			// Extra space is divided equally between the list and the results when the split is
			// resized.
			splitPane.setResizeWeight(0.5);
			splitPane.setOneTouchExpandable(true);
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// With VERTICAL_SPLIT, the left component sits on top and the right one below.
			splitPane.setLeftComponent(getJScrollPane1());
			splitPane.setRightComponent(getPanelResults());
		}
		return splitPane;
	}

	protected JPanel getPanelResults() 
	{
		if (panelResults == null) {
			panelResults = new JPanel();
			panelResults.setName("panelResults");
			// The columns are gap, growing content, gap; the rows are gap, title label, gap, and a
			// row that grows and fills with the results table.
			FormLayout panelResultsLayout = new FormLayout(
					new ColumnSpec[] {
							FormFactory.RELATED_GAP_COLSPEC,
							ColumnSpec.decode("default:grow(1.0)"),
							FormFactory.RELATED_GAP_COLSPEC,},
							new RowSpec[] {
							FormFactory.RELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("fill:default:grow(1.0)"),});
			panelResults.setLayout(panelResultsLayout);
			panelResults.add(getLabelResults(), new CellConstraints("2, 2"));
			panelResults.add(getScrollPaneResults(), new CellConstraints("2, 4"));
		}
		return panelResults;
	}

	protected JLabel getLabelResults() 
	{
		if (labelResults== null) {
			labelResults= DefaultComponentFactory.getInstance().createTitle(RES_GUI.getString("ConsistencyCheckPanel.label.results"));
		}
		return labelResults;
	}

	protected JScrollPane getScrollPaneResults() 
	{
		if (scrollPaneResults== null) {
			scrollPaneResults= new JScrollPane();
			scrollPaneResults.setName("scrollPaneResults");
			scrollPaneResults.setViewportView(getTableResults());
		}
		return scrollPaneResults;
	}

	protected CheckResultsTable getTableResults() 
	{
		if (tableResults== null) {
			tableResults= new CheckResultsTable(getResultsTableModel(), false);
			tableResults.setName("tableResults");
			// Remove doubleClick on ResultsTable
			for (MouseListener m : tableResults.getMouseListeners()) tableResults.removeMouseListener(m);
		}
		return tableResults;
	}

	private CheckResultsTableModel getResultsTableModel()
	{
		// Reached during initialize, when the field is still null because the field initializers
		// have not yet run.
		if (resultsTableModel == null) {
			resultsTableModel = new CheckResultsTableModel(this, false);
		}
		return resultsTableModel;
	}

	@Override
	public AbstractElementType createElementType(Class clazz) {
		return new ElementResources.ElementType(clazz);
	}

}
