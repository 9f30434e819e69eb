/*
 * Builds the rows and cell values of a sortable gateway configuration table. Each Entry wraps a
 * ConfigTableEntry and, when built, collects addresses, network management messages and dynamic
 * protocol ids from its sending ECUs on that entry's bus and configuration. The model finds
 * senders per bus through SignalMatrix objects that it builds, calculates once and caches, then
 * groups them by protocol id. getValueAt maps each column constant to a display value, mostly
 * integer sets as comma-separated hex, and leaves the KS column to subclasses.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractStructureInfo;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.util.PartitionMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class GatewayConfigTableModel extends SortableOverColumnsTableModel<GatewayConfigTableModel.Entry> {
	/**
	 * Column indexes that getValueAt switches on; any other index yields null.
	 */
	public static final int COL_GW = 0;
	public static final int COL_POS = 1;
	public static final int COL_SG = 2;
	public static final int COL_SG_ID = 3;
	public static final int COL_SG_VAG_TP = 4;
	public static final int COL_BUS = 5;
	public static final int COL_KS = 6;
	public static final int COL_DTC = 7;
	public static final int COL_DIAG = 8;
	public static final int COL_FRTP = 9;
	public static final int COL_RX_ID = 10;
	
	public static final class Entry {		
		private final ConfigTableEntry configTableEntry;
		private final TreeSet<ECU> senders;
		public static enum State {
			NEW,
			OLD,
			MISSING,
			UNKNOWN
		}
		
		/**
		 * These sets are sorted and hold no duplicates, so the hex strings built from them come
		 * out in ascending order.
		 */
		private final Set<Message> nmMsgs = new TreeSet<Message>();
		private final TreeSet<Integer> tps = new TreeSet<Integer>();
		private final TreeSet<Integer> frTps = new TreeSet<Integer>();
		/**
		 * A list rather than a set so getDynTp can read by position; it is filled from a sorted
		 * set, so it is ascending and has no duplicates.
		 */
		private final List<Integer> dynTps = new ArrayList<Integer>();
		private State state = State.UNKNOWN;

		/**
		 * Creates a new instance of this class.
		 * @param e the configured table entry
		 * @param s the sending ECUs
		 * @param pState the state of the entry
		 */
		public Entry(ConfigTableEntry e, Collection<? extends ECU> s, State pState) {
			this.configTableEntry = e;
			// Copying into a TreeSet sorts the senders and drops duplicates before the loop below
			// reads them.
			this.senders = new TreeSet<ECU>(s);
			this.state = pState;
			// Only a BusWithMessageTriggerings is passed on for the network management lookup; any
			// other bus passes null.
			BusWithMessageTriggerings busWithMessageTriggerings = (BusWithMessageTriggerings) (e.getBus() instanceof BusWithMessageTriggerings ? e.getBus() : null);
			TreeSet<Integer> sortedDynTps = new TreeSet<Integer>();
			for(ECU ecu : this.senders) {
				Integer tp = ecu.getDBCVAGTP20_TargetAddress(e.getConfiguration(), e.getBus());
				if (tp != null) this.tps.add(tp);
				frTps.addAll(ecu.getFRTPAddresses(e.getConfiguration(), e.getBus()));
				nmMsgs.addAll(ecu.getSentNetworkManagementMessages(e.getConfiguration(), busWithMessageTriggerings));
				addIds(ecu.findTp20Dynamic(e.getConfiguration(), e.getBus()), sortedDynTps);
			}
			// Ids are gathered in a TreeSet first so that the list ends up sorted and free of
			// duplicates.
			this.dynTps.addAll(sortedDynTps);
		}

		/**
		 * @return the state
		 */
		public State getState() {
			return this.state;
		}

		/**
		 * Messages whose protocol id is null are skipped.
		 */
		private static void addIds(Collection<? extends CANMessage> col, Collection<Integer> ids) {
			for(CANMessage msg : col) {
				if (msg.getProtocolId() != null) ids.add(msg.getProtocolId());
			}
		}
		
		/**
		 * @return the ConfigTableEntry
		 */
		public ConfigTableEntry getConfigTableEntry() {
			return configTableEntry;
		}
		
		/**
		 * @return the Gateway
		 */
		public ECU getGateway() {
			return configTableEntry != null ? configTableEntry.getGateway() : null;
		}
		
		/**
		 * @return the Bus
		 */
		public Bus getBus() {
			return configTableEntry != null ? configTableEntry.getBus() : null;
		}

		/**
		 * Returns the configured Transfer.
		 * 
		 * @return the configured Transfer
		 */
		public AbstractTransfer getTransfer() {
			return configTableEntry != null ? configTableEntry.getTransfer() : null;
		}

		/**
		 * @return the senders
		 */
		public Collection<? extends ECU> getSenders() {
			return senders;
		}
		
		public Collection<Message> getNmMsgs() {
			return nmMsgs;
		}
		
		/**
		 * Holds at most one id, the protocol id of the config entry, and is empty when either the
		 * entry or its id is null.
		 */
		public Collection<Integer> getIds() {
			if (configTableEntry != null) {
				if (configTableEntry.getProtocolId() != null){
					return Collections.singleton(configTableEntry.getProtocolId());
				}
			}
			return Collections.emptySet();
		}
		
		public Collection<Integer> getTps() {
			return tps;
		}
		
		/**
		 * Returns null past the end, for example index 2 on the list [0x300, 0x310].
		 */
		public Integer getDynTp( int i) {
			return i < dynTps.size() ? dynTps.get(i) : null;
		}
		
		/**
		 * Returns the ids from index i onward, for example i = 1 on [0x300, 0x310, 0x320] gives
		 * [0x310, 0x320]; if i is at or past the size, the result is empty.
		 */
		public Collection<Integer> getRemainingDynTps( int i) {
			Collection<Integer> empty = Collections.emptySet();
			return i < dynTps.size() ? Arrays.asList(Arrays.copyOfRange(dynTps.toArray(new Integer[0]), i, dynTps.size())) : empty;
		}

		public Integer getCode() {
			return configTableEntry != null ? configTableEntry.getCode() : null;
		}
		
		/**
		 * The setters write through to the shared ConfigTableEntry rather than to a copy held by
		 * this Entry.
		 */
		public void setCode(Integer i) {
			this.configTableEntry.setCode(i);
		}

		public ConfigTableEntry.DiagProtocol getDiagProtocol() {
			return configTableEntry != null ? configTableEntry.getDiagProtocol(): null;
		}

		public void setDiagProtocol(ConfigTableEntry.DiagProtocol p) {
			this.configTableEntry.setDiagProtocol(p);
		}
		
		public Integer getDTC3() {
			return configTableEntry != null ? configTableEntry.getDtc3() : null;
		}
		
		public void setDTC3(Integer i) {
			this.configTableEntry.setDtc3(i);
		}
		
		public boolean isKs() {
			return configTableEntry != null ? configTableEntry.isKs() : false;
		}

		public void setKS(boolean b) {
			this.configTableEntry.setKs(b);
		}
		
		/**
		 * Joins the values as "0x" plus at least four lowercase hex digits, for example {768,
		 * 4096} gives "0x0300, 0x1000". An empty collection gives "".
		 */
		public static String getIntsAsHex(Collection<Integer> col) {
			boolean first = true;
			StringBuilder buf = new StringBuilder();
			for(Integer id : col) {
				if (!first) buf.append(", ");
				buf.append(getIntAsHex("0x%04x", id));
				first = false;
			}
			return buf.toString();
		}

		/**
		 * Returns null for a null id instead of formatting it.
		 */
		public static String getIntAsHex(String format, Integer id) {
			return id != null ? String.format(format, id) : null;
		}

	}
	
	/**
	 * One SignalMatrix per bus, filled lazily by getMatrix.
	 */
	private final Map<Bus, SignalMatrix> matrixes = new HashMap<Bus, SignalMatrix>();
	private final Factory filterFct;
	private final Configuration cfg;

	protected GatewayConfigTableModel(Factory ff, Configuration c) {
		this.cfg = c;
		this.filterFct = ff;
	}
	
	public Configuration getConfiguration() {
		return cfg;
	}
	
	/**
	 * Builds and calculates a matrix only on the first request for a bus, so later lookups reuse
	 * the result.
	 */
	private final SignalMatrix getMatrix(Bus bus) {
		SignalMatrix res = matrixes.get(bus);
		if (res == null) {
			res = new SignalMatrix(filterFct, cfg, bus);
			res.calculate(cfg);
			matrixes.put(bus, res);
		}
		return res;
	}
	
	/**
	 * Groups the senders of the transfer's info and sub-info by their own protocol id. For
	 * example, ECUs with ids 5, 5 and 7 give two partitions, {5: two ECUs} and {7: one ECU}.
	 */
	protected final PartitionMap<Integer, ECU> getSenders(Bus bus, AbstractTransfer t) {
		PartitionMap<Integer, ECU> res = new PartitionMap<Integer, ECU>();
		for(ECU ecu : getMatrix(bus).getSenders(t.getInfo(), t.getSubInfo())) {
			res.putPartitionElement(ecu.getProtocolId(), ecu);
		}
		return res;
	}
	
	/**
	 * Keeps only the senders whose protocol id equals the config entry's id; the PartitionMap is
	 * rebuilt on every call, while the matrix is cached.
	 */
	protected final Collection<ECU> getSenders(ConfigTableEntry e) {
		return getSenders(e.getBus(), e.getTransfer()).getPartition(e.getProtocolId());
	}
	
	protected abstract Object getKS( Entry e);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValueAt(int pRowIndex, int pColumnIndex) {
		Entry e = getRowObject(pRowIndex);
		switch (pColumnIndex){
			case COL_GW :
				return e.getGateway() != null ? e.getGateway().getName() : null;
			case COL_POS :
				return e.getCode();
			case COL_SG :
				return CollectionsOps.commaSeparatedList(e.getSenders());
			case COL_BUS :
				return e.getBus() != null ? e.getBus().getName() : null;
			case COL_SG_ID:
				return Entry.getIntsAsHex(e.getIds());
			case COL_SG_VAG_TP :
				return Entry.getIntsAsHex(e.getTps());
			case COL_DTC :
				// The DTC is shown with at least six hex digits, for example 0x01a2b3.
				return Entry.getIntAsHex("0x%06x", e.getDTC3());
			case COL_DIAG:
				return e.getDiagProtocol();
			case COL_KS :
				return getKS(e);
			case COL_FRTP:
				// Reads the FlexRay TP set directly from the field, because Entry has no getter
				// for it.
				return Entry.getIntsAsHex(e.frTps);
			case COL_RX_ID:
				// The RX id is asked of a structure info only when the bus carries message
				// triggerings; otherwise the info's name is shown.
				AbstractInfo info = e.getTransfer() != null ? e.getTransfer().getInfo() : null;
				Bus bus = e.getBus();
				if (info == null) {
					return null;
				} else if ((info instanceof AbstractStructureInfo) && (bus instanceof BusWithMessageTriggerings)) {
					return ((AbstractStructureInfo)info).getRXID((BusWithMessageTriggerings)bus, getConfiguration());
				} else {
					return info.getName();
				}
			default :
				return null;
		}
	}
}
