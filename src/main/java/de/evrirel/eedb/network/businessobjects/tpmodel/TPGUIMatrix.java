/*
 * Builds, for one TP connection, a map from each accepted TP message to an Entry recording which
 * side sends or receives it and through which processing modules. The constructor runs init, which
 * first collects the LIN busses shared by both sides and then walks the source and target modules.
 * LIN diagnostic frames on those shared busses, and messages reached through each module's signal
 * transfers, pass through accept and are merged into entries created on demand. Callers then query
 * entries or messages by flow or by address type.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance.Side;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TPGUIMatrix {
	/**
	 * Per-message record for both sides; isSent, isReceived and modules each have two slots
	 * indexed by Side.ordinal().
	 */
	public static final class Entry {
		private Configuration cfg;
		private final Message message;
		private final Set<SignalTransfer> sources = new HashSet<SignalTransfer>();
		private final Set<SignalTransfer> targets = new HashSet<SignalTransfer>();
		/**
		 * Per-side flags that isRequest and isResponse combine across sides, e.g. source sends and
		 * target receives means request.
		 */
		private final boolean[] isSent = new boolean[] { false, false };
		private final boolean[] isReceived = new boolean[] { false, false };
		private final HashSet<ProcessingModule> modules[] = new HashSet[] {
				new HashSet<ProcessingModule>(),
				new HashSet<ProcessingModule>() };
		private String mergedName;

		Entry(Message message, Configuration cfg) {
			this.message = message;
			this.cfg = cfg;
		}
		
		public Message getMessage() {
			return message;
		}
		
	    public MessageStructure getMessageStructure() {
	        return (message != null) ? message.getMessageStructure() : null;
	    }	

	    /**
	     * True when the signal matches, via isSame, the signal of any source or target transfer;
	     * frames added through the module overload add no transfers, so they never make this true.
	     */
	    public boolean isRelevantForEntry(Signal signal) {
            for (SignalTransfer transfer : getTransfers()) {
                if (signal.isSame(transfer.getSignal())) {
                    return true;
                }
            }
            return false;
        }
		
		/**
		 * Builds a fresh union of both sides, so changing the result does not touch the entry.
		 */
		public Set<SignalTransfer> getTransfers() {
			Set<SignalTransfer> transfers = new HashSet<SignalTransfer>(getSources());
			transfers.addAll(getTargets());
			return transfers;
		}
		
		private Set<SignalTransfer> getPorts(Side side) {
			switch (side) {
			case SRC: return sources;
			case TRG: return targets;
			}
			return null;
		}
		
		/**
		 * Records a LIN diagnostic frame: a master request counts as sent on the source side and
		 * received on the target side, other frames the reverse. Both flags of the side are
		 * overwritten, not OR-ed, so a later non-master call on SRC leaves isSent[SRC] false and
		 * isReceived[SRC] true.
		 */
		public void add(Side side, ProcessingModule mod, boolean isMasterReq) {
			if (isMasterReq) {
				isSent[side.ordinal()] = (side == Side.SRC);
				isReceived[side.ordinal()] = (side == Side.TRG);
			} else {
				isSent[side.ordinal()] = (side == Side.TRG);
				isReceived[side.ordinal()] = (side == Side.SRC);
			}
			modules[side.ordinal()].add(mod);
		}

		/**
		 * Unlike the module overload this only ever sets a flag to true, so flags accumulate
		 * across transfers; the transfer owner is cast to ProcessingModule.
		 */
		public void add(Side side, SignalTransfer t) {
			getPorts(side).add(t);
			if (t.isDirectionSend()) {
				isSent[side.ordinal()] = true;
			} else {
				isReceived[side.ordinal()] = true;
			}
			modules[side.ordinal()].add((ProcessingModule)t.getOwner());
		}

		public Set<SignalTransfer> getSources() {
	        return Collections.unmodifiableSet(sources);
		}

		public Set<ProcessingModule> getModules(Side side) {
	        return Collections.unmodifiableSet(modules[side.ordinal()]);
		}

		public Set<SignalTransfer> getTargets() {
			return Collections.unmodifiableSet(targets);
		}

		/**
		 * Gathers the ECUs of all modules on that side for the bus and returns one of them, or
		 * null if there are none; with several ECUs the one returned depends on HashSet iteration
		 * order.
		 */
		public ECU getECU(Side side, Bus b) {
			Collection<ECU> ecus = new HashSet<ECU>();
			for (ProcessingModule mod : getModules(side)) {
				ecus.addAll(mod.getECUs(cfg, b));
			}
			return (ecus.isEmpty()) ? null : ecus.iterator().next();
		}

		/**
		 * Any dir string not equal to SEND reads the receive flag instead of the send flag.
		 */
		public boolean hasPorts(Side side, String dir) {
			return (StringUtilities.equals(dir, "SEND")) ?
					isSent[side.ordinal()] : isReceived[side.ordinal()];
		}
		
		/**
		 * OTHER keeps entries that are neither request nor response; any other flow value accepts
		 * every entry.
		 */
		public boolean supportsFlow(TPModel.Flow flow) {
		    switch (flow) {
		    case REQ    : return isRequest();
		    case RSP    : return isResponse();
		    case OTHER  : return !isRequest() && !isResponse();
		    default     : return true;
            }		    
		}
		
		/**
		 * True if both are requests or both are responses; an entry that is neither matches no
		 * entry.
		 */
		public boolean sameDirection(Entry e) {
			return (isRequest() && e.isRequest()) || (isResponse() && e.isResponse());
		}
		
		public boolean sameType(Entry e) {
			return getMessage().getAddressType() == e.getMessage().getAddressType();
		}
		
		public boolean isRequest() {
			return isSent[Side.SRC.ordinal()] && isReceived[Side.TRG.ordinal()];
		}

		public boolean isResponse() {
			return isSent[Side.TRG.ordinal()] && isReceived[Side.SRC.ordinal()];
		}

		public boolean isBoth() {
			return getMessage().getAddressType() == Message.AddressType.BOTH;
		}
		
		public boolean isMulticast() {
			return getMessage().getAddressType() == Message.AddressType.MULTICAST;
		}

		public boolean isUnicast() {
			return getMessage().getAddressType() == Message.AddressType.UNICAST;
		}
		
		public final void setMergedName(String mergedName) {
			this.mergedName = mergedName;
		}

		public final String getMergedName() {
			return mergedName;
		}
		
		/**
		 * Shows the merged name when one was set, otherwise the message name.
		 */
		@Override
		public String toString() {
			return (mergedName != null) ? mergedName : getMessage().getName();
		}
	}

	/**
	 * At most one Entry per message, shared by source and target additions.
	 */
	protected final HashMap<Message, Entry> entries = new HashMap<Message, Entry>();
	protected final Configuration cfg;
	/**
	 * LIN busses common to both sides; add reads diagnostic frames only from busses in this set.
	 */
	protected final Collection<LINBus> linBusses = new HashSet<LINBus>();
	protected TPConnection conn;

	/**
	 * init runs inside the constructor, so any subclass override of it runs before the subclass's
	 * own field initializers.
	 */
	public TPGUIMatrix(Configuration cfg, TPConnection conn) {
		this.cfg = cfg;		
		this.conn = conn;
		init();
	}
	
	/**
	 * Order matters: linBusses must be filled before addSources and addTargets, because add
	 * filters LIN busses against it.
	 */
	protected void init() {
		this.linBusses.addAll(getIntersectingLinBusses());
		this.addSources(conn.getSources(), conn.getECUs(cfg, Side.SRC));
		this.addTargets(conn.getAllTargets(), conn.getECUs(cfg, Side.TRG));
	}

	/**
	 * Gets or creates the entry for a message, so additions from both sides merge into one entry.
	 */
	protected Entry entry(Message message) {
		Entry res = entries.get(message);
		
		if (res == null) {
			res = new Entry(message, cfg);
			entries.put(message, res);
		}
		
		return res;
	}

	/**
	 * Returns the message only if it is non-null, a TP message of the connection's channel type,
	 * and, when a configuration is set, contained in it; otherwise null.
	 */
	protected Message accept(Message msg) {
		if (msg == null)
			return null;
		
		if (!(msg.isTp() && msg.hasTpChannelType(conn.getTPChannelType(), cfg)))
			return null;
			
		if (cfg != null && !cfg.contains(msg))
			return null;
		
		return msg;
	}
	
	/**
	 * For each module, first scans, per ECU, the connected LIN busses that are in linBusses and
	 * records accepted diagnostic frames through the module overload; then records every accepted
	 * message reached through the module's signal transfers through the transfer overload. A frame
	 * reached via several ECUs re-adds the same module, which the set absorbs.
	 */
	protected void add(Side side, Collection<ProcessingModule> mods, Collection<ECU> ecus) {
		for (ProcessingModule mod : mods) {
			for (ECU ecu : ecus) {
				Collection<Bus> busses = mod.getConnectedBusses(cfg, ecu);
				for (Bus bus : busses) {
					if (bus instanceof LINBus) {
						if (linBusses.contains(bus)) {
							Collection<LINDiagnosticFrame> linDgFrames = ((LINBus)bus).getLINDiagnosticFrames(cfg);
							for (LINDiagnosticFrame frame : linDgFrames) {
								Message accMsg = accept(frame);
								if (accMsg != null) {
									entry(frame).add(side, mod, frame.isMaster());
								}
							}
						}
					}
				}
			}

			Collection<SignalTransfer> transfers = mod.getSignalTransfers(cfg);
			
			for (SignalTransfer t : transfers) {
				// A transfer's structure can carry several messages; the transfer is added to the
				// entry of each accepted one.
				MessageStructure ms = t.getInfo().getStructure();
				Collection<Message> messages = ms.getMessages();
				
				for (Message msg : messages) {
					Message accMsg = accept(msg);
					if (accMsg != null)
						entry(accMsg).add(side, t);
				}
			}
		}
	}
	
	/**
	 * Live view of the map values, not a copy.
	 */
	public Collection<Entry> getEntries() {
		return entries.values();
	}
	
	public Collection<Entry> getEntries(TPModel.Flow flow) {
		Collection<Entry> res = new ArrayList<Entry>();
		
		for (Entry e : getEntries()) {
			if (e.supportsFlow(flow)) {
				res.add(e);			
			}
		}
		
		return res;
	}

	public Entry getEntry(Message message) {
		return entries.get(message);
	}	

	public Collection<Message> getMessages() {
		return entries.keySet();
	}	
	
	public Collection<Message> getMulticastMessages() {
		Collection<Message> res = new ArrayList<Message>();
		
		for (Message msg : getMessages()) {
			if (msg.isAddressTypeMulticast())
				res.add(msg);
		}
		
		return res;
	}	
		
	public Collection<Message> getMessages(TPModel.Flow flow) {
		Collection<Message> res = new ArrayList<Message>();
		
		for (Entry e : getEntries()) {
			if (e.supportsFlow(flow)) {
				res.add(e.getMessage());			
			}
		}
		
		return res;
	}
	
	/**
	 * Filters the busses common to both sides down to LIN busses.
	 */
	protected Collection<LINBus> getIntersectingLinBusses() {
		HashSet<LINBus> linBusses = new HashSet<LINBus>();
		Collection<Bus> intersectingBusses = getIntersectingBusses();
	
		for (Bus bus : intersectingBusses) {
			if (bus.isLINBus())
				linBusses.add((LINBus)bus);
		}		
		
		return linBusses;
	}

    /**
     * Any side other than SRC is treated as the target side.
     */
    public Collection<Bus> getBusses(Side side) {
        if (side == Side.SRC)
            return getBusses(conn.getSources(), conn.getECUs(cfg, Side.SRC));
        else
            return getBusses(conn.getAllTargets(), conn.getECUs(cfg, Side.TRG));
    }
    
    /**
     * The fresh set from getBusses is narrowed in place, e.g. source {B1, B2} and target {B2, B3}
     * give {B2}.
     */
    public Collection<Bus> getIntersectingBusses() {
        Collection<Bus> commonBusses = getBusses(conn.getSources(), conn.getECUs(cfg, Side.SRC));
        commonBusses.retainAll(getBusses(conn.getAllTargets(), conn.getECUs(cfg, Side.TRG)));            
        return commonBusses;
    }
    
    /**
     * Union of the busses each module connects to, for every ECU.
     */
    private Collection<Bus> getBusses(Collection<ProcessingModule> mods, Collection<ECU> ecus) {
        HashSet<Bus> busses = new HashSet<Bus>();
        
        for (ECU ecu : ecus) {
            for (ProcessingModule mod : mods) {
                for (Bus bus : mod.getConnectedBusses(cfg, ecu)) {
                    busses.add(bus);
                }
            }
        }
        return busses;
    }
    
	protected void addSources(Collection<ProcessingModule> sources, Collection<ECU> srcEcus) {
		add(Side.SRC, sources, srcEcus);
	}

	protected void addTargets(Collection<ProcessingModule> targets, Collection<ECU> trgEcus) {
		add(Side.TRG, targets, trgEcus);
	}
	
	public final TPConnection getTPConnection() {
		return conn;
	}
}
