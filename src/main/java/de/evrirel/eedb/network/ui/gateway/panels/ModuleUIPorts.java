/*
 * Shows the ports of a module in a sortable table, with add and remove buttons. The module arrives
 * through setModel, which refills the table with the module's ports in sorted order. The table,
 * its model and the button panel are each created on first access. Adding or removing a port
 * changes the module directly, fires a "portChanged" property change on the main model and then
 * refills the table, so the table shows the module's state after every action. setModule must be
 * called before any button is pressed, because both actions refresh through getModule().
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.DefaultPortNotRemovableException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedPortException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemovePortException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemovePortFromFBlockException;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

public class ModuleUIPorts extends CaptionPanel  {

	/**
	 * Localized captions and button texts come from the "GUI" bundle, which is loaded once and
	 * shared by all instances.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	private PanelAddRemove mPanelAddRemove;
	private JNewSortingTable portTable;
	/**
	 * Protected so that subclasses can reach the model; it is still created on demand by
	 * getPortTableModel.
	 */
	protected TransformationModulePortsTableModel portTableModel;

	private Module module;

	public ModuleUIPorts(){
		setName("ModuleUPorts");
		setCaption(resGUI.getString("Module.TabPane.Ports"));
		setBorder(Borders.DIALOG_BORDER);
		setPanelClassification(PORTS);
		// One growing column and one row that fills the full height; this cell holds only the
		// add/remove panel.
		setLayout(new FormLayout(
			new ColumnSpec[] {FormFactory.GLUE_COLSPEC,},
			new RowSpec[] {RowSpec.decode("fill:0px:grow(1.0)")}
		));
		add(getPanelAddRemove(), new CellConstraints());
		setName("ModuleUPorts");
	}

	/**
	 * Set the factory to use it in this component and in it's sub components.
	 */
	@Override
	public void setFactory(Factory pFactory) {
		super.setFactory(pFactory);
		// This also reaches the port table model, creating it if needed, so the model works with
		// the same factory as the panel.
		getPortTableModel().setFactory(pFactory);
	}

	@Override
	public void setModel(Object object) {
		setModule((Module) object);
	}

	protected void setModule(Module module) {
		this.module = module;
		// Any previous table content is replaced. A null module fails in resetPortTable when its
		// ports are read.
		resetPortTable();
	}

	public Module getModule() {
		return module;
	}

	/**
	 * This method initializes mPanelAddRemove
	 *
	 * @return PanelAddRemove
	 */
	protected PanelAddRemove getPanelAddRemove() {
		if (mPanelAddRemove == null) {
			mPanelAddRemove = new PanelAddRemove();
			mPanelAddRemove.getRemoveButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
                    // The selection is captured before the loop because removals and the final
                    // reset change the table rows.
                    Collection<Port> portsToBeRemoved = getSelectedPorts();
                    for (Port lPort : portsToBeRemoved) {
                        try{
                        	// Only processing and transformation modules remove ports. For any
                        	// other module type, the loop still fires the change event without
                        	// removing anything.
                        	if(getModule() instanceof ProcessingModule){
                        		((ProcessingModule) getModule()).removePort(lPort);
                        	}else if(getModule() instanceof TransformationModule){
                        		((TransformationModule) getModule()).removePort(lPort);
                        	}
                        }catch (IllegalRemovePortException e) {
                            // A rejected removal shows the exception in a message dialog, and the
                            // loop continues with the next selected port, so one failure does not
                            // stop the rest.
                            EEDBOptionPane.showMessageDialog(e);
                        }catch (IllegalRemoveConnectedPortException e) {
                            EEDBOptionPane.showMessageDialog(e);
                        }catch (IllegalRemovePortFromFBlockException e) {
                            EEDBOptionPane.showMessageDialog(e);
                        }catch (DefaultPortNotRemovableException e) {
                            EEDBOptionPane.showMessageDialog(e);
						}
                        // This fires for every selected port, whether its removal succeeded or
                        // failed. The source passed is the listener object, not the panel.
                        MainController.getInstance().getMainModel().firePropertyChange("portChanged", null, lPort, this);
                    }
                    resetPortTable();
				}
			});
			mPanelAddRemove.getRemoveButton().setText(resGUI.getString("ModulePortsPanel.Button.RemovePort"));
			mPanelAddRemove.getAddButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					Port p = null;
					if(getModule() instanceof ProcessingModule){
						// The port is added to the object returned by registerNewObject, not to
						// getModule() directly.
						p = ((ProcessingModule)getFactory().registerNewObject(getModule())).addPort();
					}
					else if(getModule() instanceof TransformationModule){
						p = ((TransformationModule)getFactory().registerNewObject(getModule())).addPort();						
					}
					// For any other module type p stays null, and the event carries a null port.
					MainController.getInstance().getMainModel().firePropertyChange("portChanged", null, p, this);
					resetPortTable();
				}
			});
			mPanelAddRemove.getScrollPane().setViewportView(getPortTable());
			mPanelAddRemove.getAddButton().setText(resGUI.getString("ModulePortsPanel.Button.AddPort"));
			mPanelAddRemove.setName("mPanelAddRemove");
		}
		return mPanelAddRemove;
	}

	/**
	 * This method initializes portTable
	 *
	 * @return JNewSortingTable
	 */
	protected JNewSortingTable getPortTable() {
		if (portTable == null) {
			portTable = new JNewSortingTable(getPortTableModel());
			portTable.setName("portTable");
			// Column 1 is read-only from the start; disableInput later adds column 0.
			portTable.setUnchangeableColumns(new int[]{1});
		}
		return portTable;
	}

	public Collection<Port> getSelectedPorts() {
		Collection<Port> result = new ArrayList<Port>();
		for (int selectedRow : getPortTable().getSelectedRows()) {
			// Selected view indices are converted to model indices, so sorting does not pick the
			// wrong port.
			result.add(getPortTableModel().getRowObject(getPortTable().convertRowIndexToModel(selectedRow)));
		}
		return result;
	}

	/**
	 * This method initializes portTableModel
	 *
	 * @return TransformationModulePortsTableModel
	 */
	public TransformationModulePortsTableModel getPortTableModel() {
		if (portTableModel == null) {
			// The editable flag in effect at first access is handed to the model when it is
			// created.
			portTableModel = new TransformationModulePortsTableModel(isEditable());
		}
		return portTableModel;
	}

	protected void resetPortTable() {
		// The module's ports are copied into a new list before sorting, so the module's own
		// collection is not reordered. The sort uses the ports' natural ordering.
		List<Port> ports = new ArrayList<Port>(getModule().getPorts());
		Collections.sort(ports);
		getPortTableModel().resetPortItems(ports);
	}

	@Override
	protected void contextConfigChanged() {
		super.contextConfigChanged();
		// Refreshes the table's look after the configuration context changes.
		getPortTable().updateUI();
	}

	@Override
	public void disableInput() {
		super.disableInput();
		// Makes both of the first two columns read-only once input is disabled.
		getPortTable().setUnchangeableColumns(new int[]{0, 1});
	}

}
