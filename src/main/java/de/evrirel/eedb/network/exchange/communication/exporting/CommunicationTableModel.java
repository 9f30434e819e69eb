/*
 * Table model of sender/receiver pairs. Each row Entry holds a sender node and a receiver node,
 * either of which may be null, plus the configurations the row belongs to. enterGraph adds one row
 * per pair that a CommGraph reports, and getValueAt turns a node into the text of its column.
 * mergeEntries replaces the rows with the result of InnerConfigurationMerger. Sorting follows
 * SORTING_ORDER.
 */
package de.evrirel.eedb.network.exchange.communication.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.CommGraph;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.global.HavingConfigurations;
import de.evrirel.eedb.network.businessobjects.global.MultipleConfigEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.gateway.exporting.InnerConfigurationMerger;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

public class CommunicationTableModel extends SortableOverColumnsTableModel<CommunicationTableModel.Entry> {
	
	static final int COL_CONFIGURATIONS = 0;
	
	static final int COL_BLK1 = 1;		
	static final int COL_SND_TYPE = 2;
	static final int COL_SND_SIG = 3;
	static final int COL_SND_MSG = 4;
	static final int COL_SND_ECU = 5;
	static final int COL_SND_BUS = 6;
		
	static final int COL_BLK2 = 7;
	static final int COL_RCV_TYPE = 8;
	static final int COL_RCV_SIG = 9;
	static final int COL_RCV_MSG = 10;
	static final int COL_RCV_ECU = 11;
	static final int COL_RCV_BUS = 12;
	
	/**
	 * A single sort key sequence: configurations first, then the sender columns, then the receiver
	 * columns. Bus is compared before ECU even though ECU is shown first, and the separator
	 * columns take no part.
	 */
	static final int [][] SORTING_ORDER = {
		{ COL_CONFIGURATIONS, 
			COL_SND_SIG, COL_SND_MSG, COL_SND_BUS, COL_SND_ECU, COL_SND_TYPE,
			COL_RCV_SIG, COL_RCV_MSG, COL_RCV_BUS, COL_RCV_ECU, COL_RCV_TYPE,
		}};

	/**
	 * Thirteen entries, one per column index 0 to 12, the same length as COL_NAMES.
	 */
	static final Class<?> [] COL_CLASS = {
		String.class, String.class, String.class, String.class, String.class, 
		String.class, String.class, String.class, String.class, String.class,
		String.class, String.class, String.class };
	
	//
	// Text ressources
	//
	private static final String GUI_PREFIX = "CommunicationMatrix.Table.ColumnHeader.";
	/**
	 * The header texts are looked up once, when the class loads.
	 */
	private static final String CONFIGURATIONS = ExchangeResources.getString(GUI_PREFIX + "Configurations");
	private static final String SIGNAL_PARAMETER =ExchangeResources.getString(GUI_PREFIX + "Signal_Parameter");
	private static final String MESSAGE_PDU_FUNCTION = ExchangeResources.getString(GUI_PREFIX + "Message_PDU_Function");
	private static final String ECU = ExchangeResources.getString(GUI_PREFIX + "ECU");
	private static final String BUS = ExchangeResources.getString(GUI_PREFIX + "Bus");	


	/**
	 * Positions match the COL_ constants; for example, index 5 holds the ECU header for
	 * COL_SND_ECU.
	 */
	static final String [] COL_NAMES = { 
		CONFIGURATIONS,				  
		"", // Senders and receivers are separated by a black column						  
		"S/S*",
		SIGNAL_PARAMETER, 
		MESSAGE_PDU_FUNCTION,
		ECU,
		BUS, 
		"", // Senders and receivers are separated by a black column
		"E/E*",
		SIGNAL_PARAMETER,
		MESSAGE_PDU_FUNCTION,
		ECU,
		BUS					
	};
	
	/**
	 * Sender and receiver are fixed at construction; the configurations are collected through
	 * MultipleConfigEntry, starting with the one passed in.
	 */
	static class Entry extends MultipleConfigEntry {
		final CommNode sender, receiver;
		
		Entry(Configuration c, CommNode snd, CommNode rcv) {
			sender = snd; receiver = rcv;
			addConfiguration(c);
		}

		public Message getMessage() {
			return null;
		}

		public Signal getSignal() {
			return null;
		}
	}
	
	public CommunicationTableModel() {
		super(COL_NAMES, COL_CLASS, SORTING_ORDER, 0);
	}
	
	public void enterGraph(final Configuration cfg, CommGraph graph) {
		CommGraph.PathReceiver rec = new CommGraph.PathReceiver() {
			public void receivePath(CommNode pSnd, CommNode pRec) {				
				// Each reported pair becomes a new row, even if the same pair came from another
				// configuration; combining such rows is left to mergeEntries.
				addRowObject( new Entry(cfg, pSnd, pRec) );				
			}
		};
		// The three passes cover full paths, receivers without senders, and senders without
		// receivers. Their order decides the row order before any sorting.
		graph.sendAllPaths(rec);
		graph.sendAllReceiversWithoutSenders(rec);
		graph.sendAllSendersWithoutReceivers(rec);
	}
	
	public Object getValueAt(int pRowIndex, int pColumnIndex) {
		Entry entry = getRowObject(pRowIndex);
		return getValueAt(entry, pColumnIndex);
	}
	
	public Object getValueAt(Entry entry, int pColumnIndex) {
		// The separator columns 1 and 7 match no case and yield null, so they stay empty.
		switch(pColumnIndex) {
			case COL_CONFIGURATIONS:	return entry.getConfigurationNames();
			
			case COL_SND_TYPE:			return getType(entry.sender);
			case COL_SND_SIG:			return getSubInfo(entry.sender);
			case COL_SND_MSG:			return getInfo(entry.sender);
			case COL_SND_BUS:			return getBus(entry.sender);
			case COL_SND_ECU:			return getECU(entry.sender);
		
			case COL_RCV_TYPE:			return getType(entry.receiver);
			case COL_RCV_SIG:			return getSubInfo(entry.receiver);
			case COL_RCV_MSG:			return getInfo(entry.receiver);
			case COL_RCV_ECU:			return getECU(entry.receiver);
			case COL_RCV_BUS:			return getBus(entry.receiver);
		}
		
		return null;
	}

	/**
	 * The null checks let rows with only a sender or only a receiver show empty cells on the
	 * missing side.
	 */
	private static String getECU(CommNode n) {
		return n == null ? null : n.getECU().getName();
	}
	
	private static String getSubInfo(CommNode n) {
		return n == null ? null : n.getSubInfo().getName();
	}
	
	private static String getInfo(CommNode n) {
		return n == null ? null : n.getInfoName();
	}
	
	private static String getBus(CommNode n) {
		return n == null ? null : n.getBus().getName();
	}
	
	private static String getType(CommNode n) {
		if (n == null)
			return null;
		
		String res;
		// Receiver is tested first, so a node that is both receiver and served gets "E". For
		// example, a served sender that does no processing gets "S*", and a node that is neither
		// gets "0".
		if (n.isReceiver())
			res = "E";
		else if (n.isServed())
			res = "S";
		else
			res = "0"; 
		if (!n.isProcessing())
			res += "*";
		return res;
	}
	
	/**
	 * The merger is told which column holds configurations and reads cells through this model's
	 * getValueAt, so it compares the same texts the sheet shows.
	 */
	public void mergeEntries(){
		InnerConfigurationMerger merger = new InnerConfigurationMerger() {
			
			@Override
			public boolean isColumnWithConfigurations(int columnNum) {
				return columnNum == COL_CONFIGURATIONS;
			}
			
			@Override
			public Object getValueAt(HavingConfigurations entry, int columnNum) {
				return CommunicationTableModel.this.getValueAt((Entry)entry, columnNum);
			}
			
			@Override
			public int getColumnCount() {
				return CommunicationTableModel.this.getColumnCount();
			}
		};
		setRowObjects(merger.mergeEntriesForInnerConfig(getRowObjects()));
	}
}
