/*
 * FlexRay variant of the default-values table. It has a PDU-type column followed by six timing and
 * send columns (send type, two cycle times, inhibit/delay time, repetitions, start offset), backed
 * by the six refs in FR_REFS. Row handling is inherited from CANDefValuesSetterUITableModel.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.math.BigDecimal;
import java.util.ResourceBundle;

public class FlexRayDefValuesSetterUITableModel extends CANDefValuesSetterUITableModel{

	/**
	 * Declared before COLUMN_NAMES because static fields initialize in textual order and the
	 * headers are looked up in this bundle.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	/**
	 * Six refs against seven columns; column 0 is the PDU type and has no ref in this array.
	 */
	public static final ConfigurableAttributeRef<?, ?>[] FR_REFS = { 
		DefaultValuesEntry.SEND_TYPE_REF,
		DefaultValuesEntry.CYCLE_TIME_1_REF,
		DefaultValuesEntry.CYCLE_TIME_2_REF,
		DefaultValuesEntry.INHIBIT_TIME_REF,
		DefaultValuesEntry.NR_OF_REPETITION_REF,
		DefaultValuesEntry.START_OFFSET_REF,

	};

	/**
	 * Seven headers: one literal and six from the bundle, in the same order as COLUMN_CLASSES.
	 */
	private static final String[] COLUMN_NAMES = {"PDU-Type",
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.SendType"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.CycleTime"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.CycleTime2"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.DelayTime"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.NrRep"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.StartDelayTime")};
	/**
	 * The two cycle times are BigDecimal; the delay time, repetition count and start offset are
	 * Integer.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { String.class, CANMsgDbcSendType.class, BigDecimal.class, BigDecimal.class,
		Integer.class, Integer.class, Integer.class};
	/**
	 * A single sort key: column 0.
	 */
	private static final int[][] SORTING_COLUMNS = {{0}};
	
	public FlexRayDefValuesSetterUITableModel(Configuration configuration,
			DefaultValuesElement defValueElement) {
		super(configuration, defValueElement, COLUMN_NAMES, SORTING_COLUMNS,
				COLUMN_CLASSES);
	}

	@Override
	public ConfigurableAttributeRef<?, ?>[] getRefs() {
		return FR_REFS;
	}
}
