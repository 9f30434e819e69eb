/*
 * Shows the FBlock instances attached to a Function in a sortable table beneath a configuration
 * filter, and lets administrators in development mode add or remove them. Components are built
 * lazily by their getters, so the first call creates and wires each one. setModel stores the
 * function and reinitialises the shared table model only when a different function arrives. The
 * filter panel reports mode changes through configModeChanged, and the add, remove and mode-change
 * paths all rebuild the model's rows for the filter's current mode.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.FBlockInstance;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.IConfigModeListener;
import de.evrirel.eedb.network.ui.common.ConfigFilterPanel;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveEditConfigurable;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.FunctionFBlocksTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * UI bean editor for the FBlockInstances of a Function.
 * 
 * <p>
 * Creates on demand the GUI components from JGoodies Forms.
 */
public class FunctionUIDetails  extends CaptionPanel implements IConfigModeListener {
	private ConfigFilterPanel configPanel;
	private PanelAddRemove fBlocksPanel;
	private JNewSortingTable fBlockTable;
	private FunctionFBlocksTableModel fBlockTableModel;
	/**
	 * The function currently shown, set through setModel. addFBlock reads it directly, so a
	 * function must have been set before the add button can do anything.
	 */
	private Function function;
	
	public FunctionUIDetails() {
		super();
		initialize();
		setName("FunctionUIDetails"); //$NON-NLS-1$
	}
	
	private void initialize() {
		setSize(722, 653);
		
		this.setCaption("Details"); //$NON-NLS-1$
		this.setPanelClassification(DETAILS);
		this.setBorder(Borders.DIALOG_BORDER);
		// There is a single growing column. Row 1 holds the filter panel at its default height,
		// and row 3 fills the remaining height with the FBlock list.
		FormLayout layout = new FormLayout(
		new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)"),}, //$NON-NLS-1$
		new RowSpec[] {
			FormFactory.DEFAULT_ROWSPEC,
			FormFactory.RELATED_GAP_ROWSPEC,
			RowSpec.decode("fill:pref:grow(1.0)"),}); //$NON-NLS-1$
		this.setLayout(layout);
		CellConstraints cc = new CellConstraints();
		this.add(getConfigPanel(), cc.xy(1,1));
		this.add(getFBlocksPanel(), cc.xy(1,3));
	}
	
	/**
	 * Sets the function to be shown in this panel.
	 */
	@Override
	public void setModel(Object model) {
		setFunction((Function)model);
		updateEnablement();
	}
	
	
	/**
	 * This is an identity check, so passing the same instance again keeps the model's current
	 * rows. A different instance, including null, reinitialises the model with the filter's
	 * current mode.
	 */
	private final void setFunction(Function aFunction) {
		if(function!=aFunction) {
			function=aFunction;
			getFBlockTableModel().init(function, getConfigPanel().getConfigMode());
		}
	}
	
	protected JNewSortingTable getFBlockTable() {
		if(fBlockTable==null) {
			fBlockTable = new JNewSortingTable();
			fBlockTable.setModel(getFBlockTableModel());
			fBlockTable.setName("fBlockTable"); //$NON-NLS-1$
			
	          // Colours the first column's text by whether the instance's FBlock belongs to the
	          // registered configuration.
	          TableCellRenderer coloredCellRenderer = new DefaultTableCellRenderer() {
	                @Override
	                public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	                	final JLabel comp = (JLabel)super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
	                	// The view row is converted to a model index because sorting can make the
	                	// on-screen order differ from the model's order.
	                	FBlockInstance fBlockInst = getFBlockTableModel().getRowObject(table.convertRowIndexToModel(row));

	                   	// For selected rows, or when no row object is found, the foreground set by
	                   	// the superclass call is kept.
	                   	if (!isSelected && fBlockInst!=null) {
	            			if(fBlockInst.getFBlock().isInConfiguration(UIController.getConfigurationRegistered())) {
	            				setForeground(ElementInConfigurationListCellRenderer.COLOR_IN_CONFIGURATION);
	                		}
	                		else {
	                			setForeground(ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION);
	                		}
	                	}
	                	return comp;
	                }
	          };	
	          // Only column 0 gets this renderer; the other columns use the table's default
	          // renderers.
	          fBlockTable.getColumnModel().getColumn(0).setCellRenderer(coloredCellRenderer);
		}
		return fBlockTable;
	}
	
	private FunctionFBlocksTableModel getFBlockTableModel() {
		if(fBlockTableModel==null) {
			fBlockTableModel = new FunctionFBlocksTableModel();
			fBlockTableModel.addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
				}
			});
		}
		return fBlockTableModel;
	}

	private PanelAddRemove getFBlocksPanel() {
		if(fBlocksPanel==null) {
			fBlocksPanel = new PanelAddRemoveEditConfigurable(this);
			fBlocksPanel.getScrollPane().setViewportView(getFBlockTable());
			// The development-mode and administrator check is repeated at click time, so the
			// action does nothing for other users even if the button is enabled. Afterwards the
			// rows are rebuilt so that newly added FBlocks appear under the current filter.
			fBlocksPanel.getAddButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					if(ApplicationContext.isDevelopment() && getFactory().getUser().isAdministrator()) {
						addFBlock();
						getFBlockTableModel().resetFBlockItems(getConfigPanel().getConfigMode());
					}
				}
			});
			fBlocksPanel.getRemoveButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					if(ApplicationContext.isDevelopment() && getFactory().getUser().isAdministrator()) {
						// Rows are removed in the model first, then rebuilt for the current filter
						// mode.
						getFBlockTableModel().removeRows(getFBlockTable().getSelectedSortedRows());
						getFBlockTableModel().resetFBlockItems(getConfigPanel().getConfigMode());
					}
				}
			});
			fBlocksPanel.setName("fBlocksPanel"); //$NON-NLS-1$
		}
		return fBlocksPanel;
	}
	
	private void addFBlock() {
		ElementListDialog dialog = new ElementListDialog(getFactory(), ProcessingModule.class, 2, false );
		dialog.open();
		// Cancelling returns before the loop, so the function is left unchanged.
		if (dialog.hasBeenCanceled()) return;
		for (Object f : dialog.getSelectedObjects()) {
			// Each selection is registered with the factory, and the returned instance is what
			// gets checked and added. FBlocks the function already holds are skipped, so a
			// repeated pick adds no duplicate.
			ProcessingModule fBlock = (ProcessingModule)getFactory().registerObject(f);
			if(!function.getFBlocks().contains(fBlock)) {
				function.addFBlock(fBlock);
			}
		}
	}
	
	public final ConfigFilterPanel getConfigPanel() {
		if(configPanel==null)	{
			// The filter starts in CONTEXT mode, and registering this panel as a listener routes
			// every mode change to configModeChanged.
			configPanel = new ConfigFilterPanel(ConfigMode.CONTEXT);
			configPanel.setName("configPanel"); //$NON-NLS-1$
			configPanel.addConfigModeListener(this);
		}
		return configPanel;
	}
	
	
	@Override
	public void configModeChanged(ConfigMode configMode) {
		// The current function is handed to the model before the reset, so rows are rebuilt for
		// this function under the new mode.
		getFBlockTableModel().setFunction(function);
		getFBlockTableModel().resetFBlockItems(configMode);
	}
	
	@Override
	public void disableInput() {
		super.disableInput();
		// The filter is re-enabled after the superclass disables input, so the mode can still be
		// switched while the panel is read-only.
		getConfigPanel().setEnabled(true);
	}
	
	@Override
	public void enableInput() {
		super.enableInput();
		// Runs after the superclass, so the add, remove and additional buttons stay disabled
		// unless the user is an administrator in development mode.
		updateEnablement();
	}
	
	private void updateEnablement() {
		// This is the same rule the add and remove actions check at click time.
		boolean isAllowed = ApplicationContext.isDevelopment() && getFactory().getUser().isAdministrator();
		getFBlocksPanel().getAddButton().setEnabled(isAllowed);
		getFBlocksPanel().getRemoveButton().setEnabled(isAllowed);
		getFBlocksPanel().getAdditionalButton().setEnabled(isAllowed);
	}
}
