/*
 * Shows the ports passed to the constructor with their busses and, when showTriggerings is on, a
 * second check table below a "Prüfung" separator listing triggerings for one port's busses and a
 * signal. The constructor fixes the layout and port collection; setModel(cfg, module, ecu) hands
 * ecu and cfg to both table models and then reloads the port rows.
 * resetAvailableTriggeringCheckTableModel fills the check table from a port and signal. Tables,
 * scroll panes and models are created lazily by their getters, so the constructor and later calls
 * share the same instances.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringColumnCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class SVAModulePortsPanel extends CaptionPanel {

   private static final long serialVersionUID = -7171099905066139072L;

   /**
    * GUI text bundle, used for the panel caption.
    */
   private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

   JScrollPane                   portsScrollPane;

   private JNewSortingTable      portTable;

   /**
    * Created lazily by getPortTableModel as a non-editable model.
    */
   protected SVAModulePortsTableModel      portTableModel;

   // aktuell anzuzeigendes Modul
   private Module                module;
   
   // aktuelles Steuergerät
   ECU ecu;
   
   // aktuelle Konfiguration
   Configuration cfg;
   
   // zu verwendenede Ports
   Collection<Port> portsColl;

   private JScrollPane              availableTriggeringCheckScrollPane;
   private JNewSortingTable            availableTriggeringCheckTable;
   private SVAAvailableTriggeringTableModel availableTriggeringCheckTableModel;
   private JComponent               availableTriggeringCheckSeparator;
   
   /**
    * Decides the layout in the constructor and whether resetAvailableTriggeringCheckTableModel
    * does anything.
    */
   boolean showTriggerings = false;
   

   /**
    * Create the panel.
    */
   public SVAModulePortsPanel(Collection<Port> ports, boolean showTriggerings) {
      setName("ModulePorts");
      setCaption(resGUI.getString("Module.TabPane.Ports"));
		setBorder(Borders.DIALOG_BORDER);
		setPanelClassification(PORTS);

		this.showTriggerings = showTriggerings;
		
		portsColl = ports;

		// Rows 1, 3 and 5 hold the ports table (100dlu), the separator (20dlu) and the check table
		// (100dlu), with unrelated gaps in rows 2 and 4.
		if(showTriggerings) {
			setLayout(new FormLayout(new ColumnSpec[] { FormFactory.GLUE_COLSPEC },
					new RowSpec[] {					
							RowSpec.decode("100dlu")
							,FormFactory.UNRELATED_GAP_ROWSPEC, RowSpec.decode("20dlu")
							,FormFactory.UNRELATED_GAP_ROWSPEC, RowSpec.decode("100dlu")}));
	     	add(getPortsPanelScrollPane(), new CellConstraints(1, 1));
	      add(getAvailableTriggeringCheckSeparator(), new CellConstraints(1, 3));
	      add(getAvailableTriggeringCheckScrollPane(), new CellConstraints(1, 5));
		}
		else {
			// A single growing row holds only the ports table; the check table and its scroll pane
			// are not created here.
			setLayout(new FormLayout(new ColumnSpec[] { FormFactory.GLUE_COLSPEC },
					new RowSpec[] {					
							RowSpec.decode("fill:0px:grow(1.0)")}));
	     	add(getPortsPanelScrollPane(), new CellConstraints());
		}
      // This name replaces "ModulePorts" set at the start of the constructor.
      setName("ModuleUPorts");
   }


   /**
    * ecu and cfg reach the models before setModule reloads the rows, because the bus column is
    * computed from them on each read. The triggering model is created here even when triggerings
    * are hidden.
    */
   public void setModel(Configuration cfg, Module module, ECU ecu) {
   	this.ecu = ecu;
   	this.cfg = cfg;
   	getPortTableModel().setEcu(ecu);
   	getPortTableModel().setCfg(cfg);
   	getAvailableTriggeringCheckTableModel().setConfiguration(cfg);
   	setModule(module);
   	
   }

   protected void resetPortTable() {
      // Rows always come from the collection given to the constructor, not from the module.
      getPortTableModel().resetPortItems(portsColl);
   }


   @Override
   public void setFactory(Factory fct) {
      super.setFactory(fct);
   }


   @Override
   public void setModel(Object object) {
      // Any argument that is not a Module makes the cast throw ClassCastException; ecu and cfg
      // stay unchanged.
      setModule((Module) object);
   }

   
   public void setPortAndMessages(Port port, Signal sig) {
   	resetAvailableTriggeringCheckTableModel(port, sig);   	
   }

   
   
   /**
    * Setzt das Modul und lädt die Port-Tabelle neu.
    * 
    * @param module
    *           das anzuzeigende Modul
    */
   protected void setModule(Module module) {
      // The module is only stored; the reloaded rows are still the constructor's port collection.
      this.module = module;
      resetPortTable();
   }


	/**
	 * Setzt die Daten der Triggering-Prüftabelle für die Busse des Ports und das Signal neu,
	 * sofern Triggerings angezeigt werden.
	 */
	public void resetAvailableTriggeringCheckTableModel(Port port, Signal sig) {
		// Does nothing when triggerings are hidden; otherwise the busses are read with cfg and ecu
		// from setModel, both null before it is called.
		if(showTriggerings) 
			getAvailableTriggeringCheckTableModel().setData(port.getBusses(cfg, ecu), sig);
	}
	


   public Module getModule() {
      return module;
   }


   private JScrollPane getPortsPanelScrollPane() {
      if (portsScrollPane == null) {
         portsScrollPane = new JScrollPane();
         portsScrollPane.setName("portsScrollPane");
         portsScrollPane.setViewportView(getPortTable());
      }
      return portsScrollPane;
   }

   public JNewSortingTable getPortTable() {
      if (portTable == null) {
         portTable = new JNewSortingTable(this.getPortTableModel());
         portTable.setName("portTable");
      }
      return portTable;
   }


   /**
    * @return die ausgewählten Ports
    */
   public Collection<Port> getSelectedPorts() {
      Collection<Port> result = new ArrayList<Port>();
      // getSelectedRows gives view indices; after sorting, view row 0 may be model row 3, so each
      // index is converted before the row object is read.
      for (int i : getPortTable().getSelectedRows()) {
         result.add(getPortTableModel().getRowObject(getPortTable().convertRowIndexToModel(i)));
      }
      return result;
   }

   public SVAModulePortsTableModel getPortTableModel() {
      if (portTableModel == null) {
         // false makes isCellEditable return false for every cell.
         portTableModel = new SVAModulePortsTableModel(false);
      }
      return portTableModel;
   }


   /**
    * Wird dann aufgerufen, wenn sich die Konfiguration ?ndert. Aktualisiert die Tabellendarstellung.
    */
   @Override
   protected void contextConfigChanged() {
      super.contextConfigChanged();
      // Redrawing makes the bus column, which is computed on each read, reflect the new
      // configuration.
      getPortTable().updateUI();
   }


	private JScrollPane getAvailableTriggeringCheckScrollPane() {
		if (availableTriggeringCheckScrollPane == null) {
			availableTriggeringCheckScrollPane = new JScrollPane();
			availableTriggeringCheckScrollPane.setName("availableTriggeringCheckScrollPane");
			availableTriggeringCheckScrollPane.setViewportView(getAvailableTriggeringCheckTable());
		}
		return availableTriggeringCheckScrollPane;
	}

	private JNewSortingTable getAvailableTriggeringCheckTable() {
		if (availableTriggeringCheckTable == null) {
			availableTriggeringCheckTable = new JNewSortingTable();
			availableTriggeringCheckTable.setName("availableTriggeringCheckTableModel");
			availableTriggeringCheckTable.setModel(getAvailableTriggeringCheckTableModel());
			
			// Column 1 of the check table gets the triggering renderer.
			availableTriggeringCheckTable.getColumnModel().getColumn(1).setCellRenderer(TriggeringColumnCellRenderer.getInstance());
			availableTriggeringCheckTable.setColumnSizeToFit(2, 3);

		}
		return availableTriggeringCheckTable;
	}

	private SVAAvailableTriggeringTableModel getAvailableTriggeringCheckTableModel() {
			if (availableTriggeringCheckTableModel == null) {
				// When the constructor builds the check table, cfg is still null; setModel later
				// passes the configuration. The data starts empty.
				availableTriggeringCheckTableModel = new SVAAvailableTriggeringTableModel(cfg, Collections.emptyList());
			}
			return availableTriggeringCheckTableModel;
		}

	private JComponent getAvailableTriggeringCheckSeparator() {
		if (availableTriggeringCheckSeparator == null) {
			availableTriggeringCheckSeparator = DefaultComponentFactory.getInstance().createSeparator("Prüfung");
			availableTriggeringCheckSeparator.setName("availableTriggeringCheckSeparator");
		}
		return availableTriggeringCheckSeparator;
	}

}
