/*
 * Shows the function-ID triggerings of a MOST bus as a sortable table under a titled separator,
 * inside a captioned panel. The constructor runs initialize, which lays out both components and so
 * creates the table, which in turn creates the shared table model. setModel hands the bus to that
 * model, setFactory gives the same factory to the superclass and the model, and a context
 * configuration change refreshes the table's look.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.most.subpanels.FunctionIDTriggeringTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MOSTBusUIKMatrix extends CaptionPanel 
{

	/**
	 * Loaded once per class; a key absent from the bundle makes getString throw
	 * MissingResourceException.
	 */
	private static ResourceBundle resGUI 			= ResourceBundle.getBundle("GUI");
	private PanelTableEditFunctionIDTriggering functionIDTriggeringsTable = null;
	private FunctionIDTriggeringTableModel functionIDTriggeringTableModel = null;
	private JComponent separator;
	
	public MOSTBusUIKMatrix() 
	{
		super();
		initialize();
	}
	
	private JComponent getSeparator() 
	{
		if (separator == null) 
		{
			separator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("MOSTBusUIKMatrix.Triggerings"));
			separator.setName("separator");
		}
		return separator;
	}
	
	private PanelTableEditFunctionIDTriggering getFunctionIDTriggeringTable()
	{
		if(functionIDTriggeringsTable == null)
		{
			functionIDTriggeringsTable = new PanelTableEditFunctionIDTriggering();
			functionIDTriggeringsTable.setName("functionIDTriggeringsTable");
			functionIDTriggeringsTable.setModel(getFunctionIDTriggeringTableModel());
			
			// Columns are rebuilt from the model first, so the widths set next are not lost; the
			// model needs at least two columns or getColumn throws.
			JNewSortingTable table = functionIDTriggeringsTable.getSortingTable();
			table.createDefaultColumnsFromModel();
			table.getColumnModel().getColumn(0).setPreferredWidth(250);
			table.getColumnModel().getColumn(1).setPreferredWidth(80);
			
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e){
					// Skips the interim events fired while a selection is still being dragged, so
					// the handler runs once per finished change.
					if(!e.getValueIsAdjusting()) {
						selectedFunctionIDTriggeringChanged(e);
					}
				}
			});
		}
		return functionIDTriggeringsTable;
	}
	
	private FunctionIDTriggeringTableModel getFunctionIDTriggeringTableModel()
	{
		if(functionIDTriggeringTableModel == null)
			functionIDTriggeringTableModel = new FunctionIDTriggeringTableModel();
		
		return functionIDTriggeringTableModel;
	}
	
	private void initialize() 
	{
		setName("MOSTBusUIKMatrix");
		setBorder(Borders.DIALOG_BORDER);

		setPanelClassification(TRIGGERINGS);
		setCaption(resGUI.getString("CANBus.TabPane.Triggerings"));

		// Three columns (right-aligned, gap, growing) and three rows (default, gap, growing fill).
		setLayout(new FormLayout(
			//columns
			new ColumnSpec[] {
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)")
			},
			//rows
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)")
			}));
		
		// The separator spans all three columns of row 1; the table sits in the growing cell at
		// column 3, row 3.
		add(getSeparator(), new CellConstraints(1, 1, 3, 1));
		add(getFunctionIDTriggeringTable(), new CellConstraints(3, 3));
	}
	
	private void selectedFunctionIDTriggeringChanged(ListSelectionEvent e)
	{
	}
	
	public void setModel(Object model) 
	{
		// Any non-MOSTBus argument throws ClassCastException here.
		getFunctionIDTriggeringTableModel().setMOSTBus((MOSTBus) model);
	}
	
	public void setFactory(Factory factory) {
		super.setFactory(factory);
		getFunctionIDTriggeringTableModel().setFactory(factory);
	}
	
	@Override
	protected void contextConfigChanged() {
		super.contextConfigChanged();
		
		// updateUI reapplies the current look-and-feel to the table after the configuration
		// change.
		getFunctionIDTriggeringTable().getSortingTable().updateUI();
	}

}
