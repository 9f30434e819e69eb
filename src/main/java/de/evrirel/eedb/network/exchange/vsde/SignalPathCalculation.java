/*
 * Builds, for one configuration, a list of path entries that tie each function cluster to the
 * ECUs, busses, messages and directions carrying its signals. The constructor keeps only the
 * function clusters contained in the configuration, splits their ECU assignments into active and
 * requesting ones, and runs the calculation on the active ones alone. The calculation first
 * records a send entry for each relevant message of each SEND signal transfer, then walks the
 * communication graph from every node matching a send entry so that each descendant node inherits
 * the sender's cluster. The query methods filter that finished list by ECU, bus, direction or
 * cluster, while requesting assignments are answered from their own list.
 */
package de.evrirel.eedb.network.exchange.vsde;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.AbstractCommCollector;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommNode.Direction;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SignalPathCalculation extends AbstractCommCollector {
    
    /**
     * Built in calculate from the configuration and the collected signals; it stays null until
     * then.
     */
    CommunicationAnalyzer ca;
    Factory factory; 
    
    /**
     * One row of the result: the cluster whose data travels as msg over bus at ecu. Direct senders
     * get OUT; inherited rows take the direction of their graph node.
     */
    public static class PathEntry {
        public ECU ecu;
        public WUSFunctionCluster cluster;
        public Message msg;
        public Bus bus;
        public Direction dir;
        @Override
        public String toString() {
            return "/" + cluster + "/" + ecu + "/" + bus + "/" + dir + "/" + msg;
        }
        public Message getMessage() {
            return msg;
        }
    }
    
    /**
     * Holds the direct send entries first, then the receiver entries inherited along the
     * communication graph. The graph walk looks up the send entries, so they must be present
     * before it.
     */
    List<PathEntry> entries = new ArrayList<PathEntry>();

    /**
     * Filled at the end of calculate with one entry for each CAN bus reached by an active
     * assignment's module instances.
     */
    private final HashMap<CANBus, CANNMParameter> busToNM = new HashMap<CANBus, CANNMParameter>();
    
    /**
     * Assignments with isRequest false. Only these feed the path calculation. The getter returns
     * this list itself.
     */
    private final ArrayList<WUSEcuAssignment> activeAssignments;
    
    /**
     * Assignments with isRequest true. They never produce path entries and are only filtered by
     * ECU state and bus in the requesting queries.
     */
    private final ArrayList<WUSEcuAssignment> requestingAssignments;
    
    public SignalPathCalculation(Factory _factory, Configuration _cfg) {
        super(_cfg);
        factory = _factory;
        
        // Iterator.remove drops clusters outside the configuration while iterating, without
        // breaking the loop.
        Collection<? extends WUSFunctionCluster> col = factory.readAllObjects(WUSFunctionCluster.class);
        for (Iterator<? extends WUSFunctionCluster> iterator = col.iterator(); iterator.hasNext();) {
            WUSFunctionCluster cluster = iterator.next();
            if (!_cfg.contains(cluster)) {
                iterator.remove();
            }
        }
        
        activeAssignments = new ArrayList<WUSEcuAssignment>();
        requestingAssignments = new ArrayList<WUSEcuAssignment>();
        for (WUSFunctionCluster wusFunctionCluster : col) {
            for (WUSEcuAssignment ecuAss : wusFunctionCluster.getEcuAssignments()) {
                if (!ecuAss.isRequest())
                    activeAssignments.add(ecuAss);
                else
                    requestingAssignments.add(ecuAss);
            }
        }
        
        // Must run in the constructor before any query, because every query reads the entries and
        // NM map it fills.
        calculate(_factory, _cfg, activeAssignments);
        
        cleanup();
    }
    
    private void calculate(Factory _factory, Configuration _cfg, List<? extends WUSEcuAssignment> _assignments) {
        // A signal sent in several relevant messages is added once per message, since this is a
        // list.
        Collection<Signal> allSignals = new ArrayList<Signal>();
        
        // Gathers every bus seen here so that NM parameters can be looked up once per CAN bus
        // afterwards.
        HashSet<Bus> allBusses = new HashSet<Bus>();
        for (WUSEcuAssignment ecuAss : _assignments) {
            WUSFunctionCluster wusFunctionCluster = ecuAss.getFunctionCluster();
            ECU ecu = ecuAss.getEcu();
            for (ModuleInstance mod : ecu.getModuleInstances(_cfg)) {
                for (Bus bus : getBusses(_cfg, mod)) {
                    allBusses.add(bus);
                    for (SignalTransfer st : mod.getSignalTransfers(_cfg, bus, "SEND")) {
                        Signal theSig = st.getSignalPosition().getSignal();
                        
                        // May return an empty set, in which case this transfer adds no entry.
                        Collection<Message> msgs = calculateRelevantMessages(_cfg, bus, st);
                        for (Message msg : msgs) {
                            // Null messages are skipped. LIN frames are always kept; any other
                            // message is kept only if it is an application message or an EID
                            // frame.
                            if (msg != null && (msg instanceof LINFrame || ((TriggeredMessage) msg).isApplicationMessage() || msg.isEIDFrame())) {
                                allSignals.add(theSig);
                                PathEntry entry = new PathEntry();
                                entry.ecu = ecu;
                                entry.cluster = wusFunctionCluster;
                                entry.msg = msg;
                                entry.bus = bus;
                                entry.dir = Direction.OUT;
                                entries.add(entry);
                            }
                        }
                    }
                }
            }
        }
    
        ca = new CommunicationAnalyzer(_cfg, allSignals);
        
        // follow the communication graph from each known sender and inherit its function cluster
        List<PathEntry> newEntries = new ArrayList<PathEntry>();
        for (CommNode node : ca.getGraph().getNodes()) {
            // Duplicate clusters are dropped so that one walk runs per cluster. For example, if
            // ECU A sends message M for cluster C through two transfers, there are two matching
            // OUT entries but only one walk for C from that node.
            List<WUSFunctionCluster> sendClusters = new ArrayList<WUSFunctionCluster>();
            for (PathEntry sendEntry : entries) {
                if (sendEntry.ecu.equals(node.getECU()) && sendEntry.msg.equals(node.getMessage())
                        && sendEntry.dir.equals(node.getDir()) && !sendClusters.contains(sendEntry.cluster))
                    sendClusters.add(sendEntry.cluster);
            }
            for (WUSFunctionCluster sendCluster : sendClusters)
                addAllChildrenRec(newEntries, node, sendCluster);
        }
        // New entries are collected separately and appended afterwards. Adding them inside the
        // loop would let the send-entry lookup match inherited entries and would alter the list
        // while it is being iterated.
        entries.addAll(newEntries);
        
        for (Bus bus : allBusses) {
            if(bus instanceof CANBus)
                busToNM.put((CANBus) bus, ((CANBus)bus).getNMParameter(_cfg));
        }
    }
    
    /**
     * Uses the message triggered for the transfer on this bus when one exists. Otherwise, on a LIN
     * bus only, it takes every message of the transfer's structure and keeps those active in the
     * configuration. On any other bus the result is an empty set.
     */
    private Collection<Message> calculateRelevantMessages(Configuration _cfg, Bus bus, SignalTransfer st) {
        Message triggeredMessage = st.getMessage(_cfg, bus);
        Collection<Message> messages = new HashSet<Message>();
        if (triggeredMessage != null)
            messages.add(triggeredMessage);
        else if(bus instanceof LINBus) {
            messages.addAll(st.getInfo().getStructure().getMessages());
            ConfigurationAssignment.filterActive(_cfg, messages);
        }
        return messages;
    }
    
    /**
     * Returns null for a CAN bus that no active assignment reached.
     */
    public CANNMParameter getNMParameterForBus(CANBus _bus) {
        return busToNM.get(_bus);
    }
    
    /**
     * Depth-first: each child gets an entry and then its own children are visited. A node reached
     * along two paths therefore gets one entry per path, and the recursion only ends if the child
     * links form no cycle.
     */
    private void addAllChildrenRec(List<PathEntry> newEntries, CommNode node, WUSFunctionCluster cluster) {
        for (CommNode childNode : node.getChildren()) {
            PathEntry entry = new PathEntry();
            entry.ecu = childNode.getECU();
            entry.cluster = cluster;
            entry.msg = childNode.getMessage();
            entry.dir = childNode.getDir();
            entry.bus = childNode.getBus();
            newEntries.add(entry);
            addAllChildrenRec(newEntries, childNode, cluster);
        }
    }

    /**
     * Returns distinct ECUs in the order of their first matching entry. A null dir matches any
     * direction. Entries on a LIN bus match whatever bus is passed, while all other entries need
     * an equal bus id.
     */
    public List<ECU> getEcus(Bus bus, Direction dir) {
        List<ECU> ecus = new ArrayList<ECU>();
        for (PathEntry entry : entries) {
            if (!ecus.contains(entry.ecu)
                    && ((dir == null) || entry.dir.equals(dir))
                    && ((entry.bus instanceof LINBus) || entry.bus.getId().equals(bus.getId()))) {
                ecus.add(entry.ecu);
            }
        }
        return ecus;
    }
    
    /**
     * Looks at direction only, so receivers on every bus are returned, each once.
     */
    public List<ECU> getAllReceiverEcus() {
        List<ECU> ecus = new ArrayList<ECU>();
        for (PathEntry entry : entries) {
            if (!ecus.contains(entry.ecu) && entry.dir.equals(Direction.IN)) {
                ecus.add(entry.ecu);
            }
        }
        return ecus;
    }
    

    /**
     * A null direction means clusters for both directions are returned.
     */
    public List<WUSFunctionCluster> getFunctionClustersForEcu(ECU _ecu, Bus bus) {
        return getFunctionClustersForEcu(_ecu, bus, (Direction) null);
    }

    /**
     * Matches ECU and bus by id with no LIN exception, unlike getEcus. Clusters come out distinct,
     * in first-seen order.
     */
    public List<WUSFunctionCluster> getFunctionClustersForEcu(ECU _ecu, Bus bus, Direction _dir) {
        List<WUSFunctionCluster> clustersForEcu = new ArrayList<WUSFunctionCluster>();
        for (PathEntry entry : entries) {
            if (_ecu.getId().equals(entry.ecu.getId())
                    && (entry.bus.getId().equals(bus.getId())) 
                    && (!clustersForEcu.contains(entry.cluster))
                    && ((_dir == null) || entry.dir.equals(_dir))) {
                clustersForEcu.add(entry.cluster);
            }
        }
        return clustersForEcu;
    }

    /**
     * Stops at the first entry with a message whose ECU id, bus id and direction match. A null
     * _dir accepts any direction.
     */
    public boolean hasEntriesForEcu(ECU _ecu, Bus bus, Direction _dir) {
        for (PathEntry entry : entries) {
            if (_ecu.getId().equals(entry.ecu.getId()) 
                    && (entry.msg != null)
                    && ((_dir == null) || _dir.equals(entry.dir))
                    && (entry.bus.getId().equals(bus.getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * _dir must not be null, because equals is called on it. A null _cluster accepts every
     * cluster, and as in getEcus, LIN entries match any bus. The set collapses a message found
     * through several paths.
     */
    public Collection<? extends Message> getMessages(ECU _ecu, Bus bus, WUSFunctionCluster _cluster, Direction _dir) {
        Set<Message> result = new HashSet<Message>();
        for (PathEntry entry : entries) {
            if (_dir.equals(entry.dir)
                    && entry.ecu.getId().equals(_ecu.getId()) 
                    && ((_cluster == null) || _cluster.getId().equals(entry.cluster.getId()))
                    && ((entry.bus instanceof LINBus) || entry.bus.getId().equals(bus.getId()))) {
                result.add(entry.msg);
            }
        }
        return result;
    }
    

    public final ArrayList<WUSEcuAssignment> getActiveAssignments() {
        return activeAssignments;
    }

    public final ArrayList<WUSEcuAssignment> getRequestingAssignments() {
        return requestingAssignments;
    }
    
    /**
     * Keeps requesting assignments whose ECU is active in the given configuration and is attached
     * to the bus. The configuration passed may differ from the one used in the constructor.
     */
    public final Collection<WUSEcuAssignment> getRequestingAssignments(Configuration _configuration,
            BusWithMessageTriggerings bus) {
        Collection<WUSEcuAssignment> coll = new HashSet<WUSEcuAssignment>();
        for (WUSEcuAssignment ecuAss : requestingAssignments) {
            if(ecuAss.getEcu().isActive(_configuration) && ecuAss.getEcu().getBusses(_configuration).contains(bus))
                coll.add(ecuAss);
        }
        return coll;
    }
    
    /**
     * Each ECU appears once even when it has several requesting assignments on the bus.
     */
    public Collection<? extends ECU> getRequestingEcus(Configuration _cfg, BusWithMessageTriggerings _bus) {
        Collection<ECU> ecus = new HashSet<ECU>();
        for (WUSEcuAssignment ecuAss : getRequestingAssignments(_cfg, _bus)) {
            ecus.add(ecuAss.getEcu());
        }
        return ecus;
       
    }
    
    public Collection<? extends WUSFunctionCluster> getRequestingFunctionClusters(Configuration _cfg, BusWithMessageTriggerings _bus, ECU _ecu) {
        Collection<WUSFunctionCluster> requestingClusters = new HashSet<WUSFunctionCluster>();
        for (WUSEcuAssignment ecuAss : getRequestingAssignments(_cfg, _bus)) {
            // Compares ECUs by id rather than by equals.
            if(ecuAss.getEcu().getId().equals(_ecu.getId()))  
                requestingClusters.add(ecuAss.getFunctionCluster());
        }
        return requestingClusters;
    }
    
    /**
     * Repeats the constructor's cluster filtering for any configuration passed and returns a new
     * list. Nothing is stored in this object.
     */
    public List<WUSFunctionCluster> getAllKnownFunctionClusters(Configuration _cfg) {
        Collection<? extends WUSFunctionCluster> col = factory.readAllObjects(WUSFunctionCluster.class);
        for (Iterator<? extends WUSFunctionCluster> iterator = col.iterator(); iterator.hasNext();) {
            WUSFunctionCluster cluster = iterator.next();
            if (!_cfg.contains(cluster)) {
                iterator.remove();
            }
        }
        return new ArrayList<WUSFunctionCluster>(col);
    }

    /**
     * Returns the internal list itself, so changes made by callers alter what every query sees.
     */
    public List<PathEntry> getEntries() {
        return entries;
    }

}
