/*
 * Builds a two-column table of buses for one signal: the bus name and a marker for whether the
 * signal is carried on that bus in the current configuration. setData clears the rows, works out
 * which buses carry the signal and then adds one row per given bus. The second column is read from
 * the same map, so the configuration must be set before setData is called. A later setData
 * recomputes everything for the new signal.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;

public class SVAAvailableTriggeringTableModel extends SortableOverColumnsTableModel<Bus> {
	
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	
	private static final String[] COL_NAMES = 
    {
			resGUI.getString("AvailableTriggeringTableModel.Table.ColumnHeader.Buses"),
			resGUI.getString("AvailableTriggeringTableModel.Table.ColumnHeader.Triggering")
	};

	private static final Class<?>[] COL_CLASSES =
    {
		String.class,
		String.class
	};
	
	/**
	 * True for a bus when the signal reaches it. Only calculateBusToMessagesMapping fills this
	 * map, and getValueAt reads it for the second column.
	 */
	private final Map<Bus, Boolean> busToTriggeringForSignal = new HashMap<Bus, Boolean>();
	
	/** Not registered configuration to use */
	private Configuration cfg;
	
	public SVAAvailableTriggeringTableModel(Configuration configuration, Collection<Bus> buses) {
		super(COL_NAMES, COL_CLASSES);
		cfg = configuration;
	}
	
	/**
	 * A bus counts as carrying the signal in two cases: it owns a CAN triggering of any of the
	 * signal's positions, or it is a bus of a LIN frame among the messages of a position's message
	 * structure in the configuration.
	 */
	private void calculateBusToMessagesMapping(Collection<Bus> buses, Signal signal) {
		busToTriggeringForSignal.clear();
		
		Collection<Bus> busesWithSignal = new HashSet<Bus>();
		
		Collection<SignalPosition> signalPositions = signal.getSignalPositions(cfg);
		for(SignalPosition signalPosition : signalPositions) {
			Collection<CANSignalTriggering> canSignalTriggerings = signalPosition.getCANSignalTriggerings(cfg);
			for(CANSignalTriggering canSignalTriggering : canSignalTriggerings) {
				// The bus is the owner of the triggering's owner. When that is null, nothing is
				// added to the set.
				BusWithMessageTriggerings owner = canSignalTriggering.getOwner().getOwner();
				if(owner != null) {
					busesWithSignal.add(owner);
				}
			}
			
			Collection<Message> messagesInConfiguration = signalPosition.getMessageStructure().getMessagesInConfiguration(cfg);
			for(Message message : messagesInConfiguration) {
				if(message instanceof LINFrame) {
					busesWithSignal.addAll(((LINFrame)message).getBusses(cfg));
				}
			}
		}
		
		// Only buses from the given collection get entries, so a bus that carries the signal but
		// was not passed in is dropped. Duplicate buses become one key.
		for(Bus bus : buses) {
			busToTriggeringForSignal.put(bus, busesWithSignal.contains(bus));
		}
	}

	public void setData(Collection<Bus> buses, Signal signal) {
		clearRowObjects();
		
		calculateBusToMessagesMapping(buses, signal);
		
		// Rows follow HashMap key order, not the order of the given collection.
		for(Bus b : busToTriggeringForSignal.keySet()) {
			addRowObject(b);
		}
	}
	
	@Override
	public int[] getSortingColumns(int selectedColumn) 
	{
		return new int[] {
				selectedColumn
		};
	}

	@Override
	public Object getValueAt(int row, int col) 
	{
		Bus bus = getRowObject(row);

		switch (col) {
		case 0:
			return bus.getName();
		case 1:
			// Rows come from this map's keys, so the lookup finds every row's bus.
			return (busToTriggeringForSignal.get(bus) ? "WITH_TRIGG" : "WITHOUT_TRIGG");
		}
		
		throw new IllegalStateException("Parameter col is greater than the number of columns");
	}

	public void setConfiguration(Configuration conf) {
		cfg = conf;
	}

	
}
