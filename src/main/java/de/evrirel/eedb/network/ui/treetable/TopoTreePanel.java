/*
 * Lets the user add, remove and edit the modules of the ECU held by a topology tree table's model,
 * using the buttons of an add/remove panel. Add offers only manually created modules and adds the
 * chosen ones that the ECU lacks. Remove sorts the selected module instances by whether their
 * module was manually created, requires rights and a confirmation for the others, and keeps
 * Ethernet modules whose ports are still referenced. The extra button edits the single selected
 * node and, for a port under a module instance, then copies triggerings. Whether the add button is
 * enabled gates all other editing checks.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.treetable.TopoTreeTableModel.AbstractTopoNode;
import de.evrirel.eedb.network.ui.treetable.TopoTreeTableModel.PortNode;
import de.tellevo.collection.CollectionsOps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class TopoTreePanel extends PanelAddRemove {
	
	private final TopoTreeTable table;

	/**
	 * Passes the edit-configurable button to the superclass so it becomes the panel's additional
	 * button; its listener is wired in initTable.
	 */
	public TopoTreePanel(TopoTreeTable table) {
		super(table, PanelTableAddRemove.createEditConfigurableButton(), 0);
		this.table = table;
		table.setName("topoTreeTable");
		initTable();
	}

	private void initTable() {
		getTable().setName("topoTreeTable");
		getScrollPane().setViewportView( table );
		// Multiple selection lets several modules be removed at once, while editing still needs
		// exactly one selected row.
		getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getAddButton().setText(resGUI.getString("PanelAddRemove.button.add"));
		getAddButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent pE) {
				addNewNode();
			}
		});
		getRemoveButton().setText(resGUI.getString("PanelAddRemove.button.remove"));
		getRemoveButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent pE) {
				removeSelectedNodes();
			}
		});
		
		setClearSelection(false);
		
		setName("TopoTreePanel");
		
		getAdditionalButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedNode yields null unless exactly one row is selected, and
				// openEditDialog then returns without opening anything.
				openEditDialog(getSelectedNode());
			}			
		});
		
	}
	
	/**
	 * Does nothing when there is no node or the node has no configurable. After the dialog closes,
	 * the LIN bus master entries are recomputed and the table is repainted, whether or not the
	 * dialog was canceled.
	 */
	protected void openEditDialog(AbstractTopoNode<?> node) {
		if( node == null || node.getConfigurable() == null )
			return;
		
		ConfigurableRelationDialog dialog = new ConfigurableRelationDialog(getTopoTreeModel().getFactory(), Collections.singletonList(node.getConfigurable()), node.getConfigurable(), node.getAttributeRefs()) {
			// Removes both Escape key bindings and the "cancel" action, so pressing Escape does
			// not close this dialog.
			@Override
			protected void configureWindowClosing() {
				// suppress auto-closing on Esc
				this.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( "ESCAPE" ));
		        this.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).remove( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ));
		        this.getRootPane().getActionMap().remove( "cancel" );
			}
		};
		
		if( node instanceof PortNode ) {
			// For port nodes, the dialog's config tree model is made unmodifiable with argument 1
			// before the dialog opens.
			dialog.getConfigTree().getTreeTableModel().setUnmodifiable(1);
		}
		
		dialog.open();
		
		// getConfigurable reads the selection again and is non-null only while the add button is
		// enabled. Triggerings are therefore copied only for an editable model, a selected port
		// whose configurable is a ModuleInstance, and a dialog that was not canceled.
		if( node instanceof PortNode && getConfigurable() instanceof ModuleInstance ) {
			if( !dialog.hasBeenCanceled() )
				copyTriggerings();
		}
		
		ECU ecu = getTopoTreeModel().getECU();
		ecu.updateLinBusMasterEntries();
		getTable().updateUI();
		
	}

	/**
	 * The cast relies on the caller's instanceof check. The reports and the final count message
	 * appear only if the progress dialog actually attempted to copy; replaced and duplicate
	 * entries are each reported only when present.
	 */
	private void copyTriggerings() {
		CopyTriggeringsProgressDialog pDialog = 
				new CopyTriggeringsProgressDialog((ModuleInstance) getConfigurable(), getTopoTreeModel().getFactory());
		pDialog.open();
		if( pDialog.copyingAttempted ) {
			if( pDialog.hasReplaced() ) 
				pDialog.reportReplaced(MainController.getDefaultParentStaticFrame());
			if( pDialog.hasDoubles()  ) 
				pDialog.reportDoubles(MainController.getDefaultParentStaticFrame());
		    JOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(), 
		    		pDialog.count + " " + resGUI.getString("TopoTreePanel.copyTriggerings.done.text"), 
		    		resGUI.getString("TopoTreePanel.copyTriggerings.done.title"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * The add button is enabled only for a non-null editable model. Remove stays disabled until a
	 * selection change recomputes it through viewSelectionChanged.
	 */
	public void setTopoTreeModel(TopoTreeTableModel model) {
		getTable().setTreeTableModel(model);
		getAddButton().setEnabled(model != null && model.isEditable());
		getRemoveButton().setEnabled(false);
	}
	
	public TopoTreeTableModel getTopoTreeModel() {
		return (TopoTreeTableModel)getTable().getTreeTableModel();
	}
	
	@Override
	protected void viewSelectionChanged(int pSelectedRowNum) {
		// Both buttons are recomputed on every selection change, so their state always follows the
		// current rows.
		getRemoveButton().setEnabled(canRemove());
		getAdditionalButton().setEnabled(canEdit());
	}
	
	/**
	 * Returns null when the model is not editable or the selection is not exactly one node.
	 */
	private Configurable getConfigurable() {
		if(getAddButton().isEnabled() && getSelectedNode() != null)
			return getSelectedNode().getConfigurable();
		else
			return null;
	}

	/**
	 * Zero or two or more selected rows give null. getSelectedNodes builds a new list on each
	 * call, so this method builds it twice.
	 */
	private AbstractTopoNode<?> getSelectedNode() {
		if(getTable().getSelectedNodes().size() == 1)
			return getTable().getSelectedNodes().iterator().next();
		else
			return null;
	}

	/**
	 * Removal is allowed only for an editable model and a non-empty selection that contains no
	 * PortNode. For example, a module row plus a port row gives false.
	 */
	private boolean canRemove() {
		if(getAddButton().isEnabled() && !getTable().getSelectedNodes().isEmpty()) {
			for(AbstractTopoNode<?> node : getTable().getSelectedNodes()) {
				if(node instanceof PortNode)
					return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Although any non-empty selection passes the first check, a multi-row selection makes node
	 * null, so the result is false. Editing needs the original version of the node's module from
	 * the main factory, and that module must belong to the current UI configuration.
	 */
	private boolean canEdit() {
		if(getAddButton().isEnabled() && !getTable().getSelectedNodes().isEmpty()) {
			AbstractTopoNode<?> node = getSelectedNode();
			Module originalModule = null;
			if(node != null && node.getConfigurable() != null){
				Factory fct = MainController.getInstance().getFactory();
				originalModule = fct.getOriginalVersionOfObject(node.getConfigurable().getModule());
			}
			return (originalModule != null && originalModule.isInConfiguration(UIController.getConfiguration()));
		} else {
			return false;
		}
	}
	
	protected void addNewNode() {
		// Without an ECU there is nothing to add to.
		if(getTopoTreeModel().getECU() == null)
			return;
		Factory fct = getTopoTreeModel().getFactory();
		ElementCache.markReload();
		ElementListDialog dialog = new ElementListDialog(fct, Module.class, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
		dialog.setConfigMode(ConfigMode.CONTEXT);
		// Removes every module that was not manually created from the candidate collection in
		// place, so only manual modules can be picked.
		dialog.setObjectFilter(new ObjectFilter() {
			public Collection<Object> doFiltering(Collection<Object> pCollection) {
				for(Iterator<Object> iterator = pCollection.iterator(); iterator.hasNext(); ) {
					Module mod = (Module) iterator.next();
					if(!mod.isManuallyCreated())
						iterator.remove();
				}
				return pCollection;
			}
		});
		dialog.open();
		if(!dialog.hasBeenCanceled()) {
			// The selected objects are registered with the factory first, and only the registered
			// results are added. Modules the ECU already contains are skipped, so choosing one
			// twice adds it once.
			for(Object m : fct.registerAllObjects(dialog.getSelectedObjects())) {
				if(!getTopoTreeModel().getECU().getModules().contains(m))
					getTopoTreeModel().getECU().addModule((Module)m);
			}
			getTopoTreeModel().refreshRootNode();
		}
	}
	
	/**
	 * Only selected nodes whose element is a Module with a matching instance in the ECU are
	 * counted; port nodes and modules without an instance are ignored. The HashSets drop duplicate
	 * instances.
	 */
	protected void removeSelectedNodes() {
		ECU ecu = getTopoTreeModel().getECU();
		if(ecu == null)
			return;
		Collection<ModuleInstance> notManuallyCreatedModule = new HashSet<ModuleInstance>();
		Collection<ModuleInstance> manuallyCreatedModule = new HashSet<ModuleInstance>();
		Collection<? extends AbstractTopoNode<?>> selectedNodes = getTable().getSelectedNodes();
		for(AbstractTopoNode<?> node : selectedNodes) {
			if(node.getElement() instanceof Module) {
				ModuleInstance modInst = ecu.findModuleInstance((Module)node.getElement());
				if(modInst != null) {
					if(modInst.getModule().isManuallyCreated())
						manuallyCreatedModule.add(modInst);
					else
						notManuallyCreatedModule.add(modInst);
				}
			}
		}
		if(notManuallyCreatedModule.size() > 0) {
			// Without the right to manage functions, the message lists the non-manual modules and
			// nothing is removed, not even the manual ones.
			if(!MainController.getInstance().getFactory().getUser().isAllowedToManageFunctions()) {
				String msg = String.format("Einige Module wurden nicht manuell angelegt. Sie besitzten nicht ausreichend Rechte um folgende Module aus dem " +
						"Steuergerät zu entfernen:\n-%s", CollectionsOps.insertSeparator(notManuallyCreatedModule, "\n-"));
				EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, msg);
				return;
			}
			String msg = String.format("Einige Module wurden nicht manuell angelegt. Diese können daher nicht nachträglich dem Steuergerät wieder hinzugefügt werden.\n " +
					"Wollen Sie die folgenden Module wirklich aus dem Steuergerät entfernen?\n-%s", CollectionsOps.insertSeparator(notManuallyCreatedModule, "\n-"));
			int answer = EEDBOptionPane.showConfirmDialog(JOptionPane.WARNING_MESSAGE, msg);

			// Any answer other than yes cancels the whole removal, including the manually created
			// modules.
			if( answer != JOptionPane.YES_OPTION)
				return;
			
			deleteModuleInstances(notManuallyCreatedModule, ecu);
			deleteModuleInstances(manuallyCreatedModule, ecu);
		} else {
			// Manually created modules alone are removed without asking.
			deleteModuleInstances(manuallyCreatedModule, ecu);
		}
		// Runs even when no selected node matched an instance, so the tree is refreshed in every
		// case that gets this far.
		ecu.updateLinBusMasterEntries();
		getTopoTreeModel().refreshRootNode();
	}

	/**
	 * Non-Ethernet instances are removed at once. Ethernet instances are held back and removed
	 * only if no ports connected to them are found.
	 */
	private void deleteModuleInstances(Collection<ModuleInstance> moduleInstances, ECU ecu) {
		Collection<ModuleInstance> ethernetModules = new HashSet<ModuleInstance>();
		for(ModuleInstance modInst : moduleInstances){
			if(modInst.getModule() instanceof EthernetModule)
				ethernetModules.add(modInst);
			else
				ecu.removeModuleInstance(modInst);
		}
		for(ModuleInstance ethMod : ethernetModules) {
			Configuration cfg = UIController.getConfiguration();
			final Collection<Port> connectedPorts = new ArrayList<Port>();
			// Walks from the current configuration up through its super configurations. It stops
			// at the first configuration that yields connected ports, or when there is no further
			// parent. For example, if the current configuration has none and its parent has one,
			// the search stops at the parent and the instance is kept.
			while(cfg != null && connectedPorts.isEmpty()) {
				connectedPorts.addAll(ethMod.getConnectedModulePorts(ecu, ecu.getBusses(), cfg));
				cfg = cfg.getSuperConfiguration();
			}
			// If any port still references the module, the user is told which ports they are and
			// this instance stays in the ECU.
			if(!connectedPorts.isEmpty()) {
				String message = "Das Steuergerät " + ecu + " referenziert noch den Port " 
																		+ CollectionsOps.commaSeparatedList(connectedPorts) + " . \n" 
																		+ "Entfernen Sie bitte zuerst die Referenz.";
				EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, message);
			} else {
				ecu.removeModuleInstance(ethMod);
			}
		}
	}

	public TopoTreeTable getTable() {
		return table;
	}

	
	
}
