/*
 * Ethernet variant of the default-values table, with two columns: a type name and the send type,
 * driven by SEND_TYPE_REF. All other behaviour comes from CANDefValuesSetterUITableModel.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.util.ResourceBundle;

public class EthDefValuesSetterUITableModel extends CANDefValuesSetterUITableModel{
	
	
	/**
	 * Must be declared before COLUMN_NAMES, because static initializers run in textual order and
	 * COLUMN_NAMES reads this bundle.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	public static final ConfigurableAttributeRef<?, ?>[] ETH_REFS = { 
		DefaultValuesEntry.SEND_TYPE_REF
	};

	/**
	 * The first header is a fixed literal and the second comes from the bundle; header i pairs
	 * with COLUMN_CLASSES[i].
	 */
	private static final String[] COLUMN_NAMES = {"Botschaftstyp",resGUI.getString("CANMessageTriggering.Table.ColumnHeader.SendType")};
	private static final Class<?>[] COLUMN_CLASSES = { String.class, CANMsgDbcSendType.class};
	/**
	 * A single sort key: column 0.
	 */
	private static final int[][] SORTING_COLUMNS = {{0}};
	
	
	public EthDefValuesSetterUITableModel (Configuration configuration, DefaultValuesElement defValueElement){
		super(configuration, defValueElement, COLUMN_NAMES,	SORTING_COLUMNS, COLUMN_CLASSES);
	}

	@Override
	public ConfigurableAttributeRef<?, ?>[] getRefs() {
		return ETH_REFS;
	}
}
