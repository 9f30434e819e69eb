/*
 * Table model with one row per port: the port name and a comma-separated list of its busses for
 * the ECU and configuration set on the model. resetPortItems replaces all rows at once, while ecu
 * and cfg are set separately and read on every getValueAt call, so changing them changes the bus
 * column without reloading rows.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * TableModel fr Ports eines Moduls
 */

public class SVAModulePortsTableModel extends SortableOverColumnsTableModel<Port>{

     /**
      * Column indices matching the order of COLUMN_NAMES and COLUMN_CLASSES.
      */
     public static final int COL_PORT = 0;
     public static final int COL_BUSSES = 1;
 	  private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
 	
 	  private final static Class<?>[] COLUMN_CLASSES =
        new Class[] { String.class, String.class};

     private final static String[] COLUMN_NAMES = new String[] { 
  		  resGUI.getString("TransformationModulePortsTableModel.Column.Port"), 	    		 
	        resGUI.getString("TransformationModulePortsTableModel.Column.Bus")};

     private static final int[][] SORTING_COLUMNS = { { 0, 1 }, { 1, 0 } };

     /**
      * Fixed in the constructor; only the port column can ever be editable, and only when this is
      * true.
      */
     private final boolean editable;
     
     // das aktuelle Steuergerät
     private ECU ecu;
     // die Konfiguration, in der aktuell gearbeitet wird
     private Configuration cfg;

     public SVAModulePortsTableModel( boolean edit) {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
        editable = edit;
     }

     @Override
     public Object getValueAt(int rowIndex, int columnIndex) {
        Port port = getPort(rowIndex);

        switch (columnIndex) {
           case COL_PORT:
              return port.getName();
           case COL_BUSSES:
              // The bus list is computed anew on each call from the current cfg and ecu.
              return CollectionsOps.commaSeparatedList(port.getBusses(cfg, ecu));
        }
        // Any column index other than the two defined ones yields null.
        return null;
     }

     protected Port getPort(int rowIndex) {
        Port pie = null;

        pie = getRowObject(rowIndex);

        return pie;
     }

     /**
      * turns the given ports into rows of the contained model
      * 
      * @param newPorts the ports to show
      */
     public void resetPortItems(Collection<Port> newPorts) {

        setRowObjects(newPorts);

     }

     @Override
     public boolean isCellEditable(int row, int col) {
        // SVAModulePortsPanel creates this model with false, so no cell is editable there.
        return col == COL_PORT && editable;
     }

		public ECU getEcu() {
			return ecu;
		}

		public void setEcu(ECU ecu) {
			this.ecu = ecu;
		}

		public Configuration getCfg() {
			return cfg;
		}

		public void setCfg(Configuration cfg) {
			this.cfg = cfg;
		}

  }
