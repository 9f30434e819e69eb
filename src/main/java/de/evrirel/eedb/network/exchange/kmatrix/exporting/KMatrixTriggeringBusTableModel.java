/*
 * Extends the communication-matrix table model with a function-cluster column for buses that have
 * message triggerings. When the configuration holds clusters, two columns are inserted after the
 * ECU and module columns: a black separator, then a column naming the clusters an entry belongs
 * to. Later column names and black-column checks are shifted by those two columns. An entry's
 * cluster membership is decided by its sender ECUs, which are gathered per message and cached, or
 * by its sending processing modules. Clusters are loaded after the base matrix is calculated and
 * kept in a cache.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.MultipleConfigEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class KMatrixTriggeringBusTableModel extends KMatrixTableModel {

    /**
     * Holds the clusters of the configuration. Duplicates are skipped, and clusters added by
     * earlier calculations stay in the list.
     */
    private List<WUSFunctionCluster> cachedClusters = null;
    /**
     * Maps each message to its sender ECUs. It is filled on the first request and never cleared,
     * so an empty set also marks a message as already computed.
     */
    private HashMap<Message, HashSet<ECU>> senderMap = new HashMap<Message, HashSet<ECU>>();

    public KMatrixTriggeringBusTableModel(Factory ff, Configuration configuration, BusWithMessageTriggerings bus,
            ExportFilterKMatrix filter) {
        super(ff, configuration, bus, filter);
        senderMap = new HashMap<Message, HashSet<ECU>>();
    }

    /**
     * Two extra columns when clusters exist: a separating black column and the cluster column.
     */
    @Override
    public int getNumberOfClusters() {
        if (getCachedClusters() != null && !getCachedClusters().isEmpty()) {
            return 2;
        } else {
            return 0;
        }
    }

    public boolean isClusterColumn(int column) {
        // With clusters this is true only for getFirstClusterColumn(), since the span is 2 - 1 = 1
        // column; with no clusters the range is empty.
        return (column >= getFirstClusterColumn()) && (column < getFirstClusterColumn() + getNumberOfClusters() - 1);
    }

    protected int getFirstClusterColumn() {
        // Leaves one column for the separator: with black-1 at column 5 and 4 ECU and module
        // columns, the separator is column 10 and the cluster column is 11.
        return getColBlack1Number() + getNumberOfECUsAndModules() + 2;
    }

    @Override
    public String getColumnName(int column) {
        if (isClusterColumn(column)) {
            return KMatrixBusWithTriggeringSheet.CLUSTER;
        }

        // The separator column has no name.
        if (getNumberOfClusters() > 0 && column == getFirstClusterColumn() - 1) {
            return null;
        }
        if (column < getFirstEcuColumn() + getNumberOfECUsAndModules()) {
            return super.getColumnName(column);
        }
        // Columns after the inserted pair map back to the base model by subtracting the two
        // inserted columns, or nothing when there are no clusters.
        return super.getColumnName(column - getNumberOfClusters());
    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + getNumberOfClusters();
    }

    /**
     * Joins the names of every matching cluster with a semicolon and a space, in cache order,
     * giving for example A; B. Returns an empty string when no cluster matches.
     */
    protected String getClusterNames(SignalMatrixEntry entry) {
        String clusterNames = "";
        String separator = "";
        for (WUSFunctionCluster cluster : getCachedClusters()) {
            if (isEntryInCluster(cluster, entry)) {
                clusterNames = clusterNames + separator + cluster.getName();
                separator = "; ";
            }
        }
        return clusterNames;
    }

    private boolean isEntryInCluster(WUSFunctionCluster cluster, SignalMatrixEntry entry) {
        Message msg = entry.getMessage();
        // Only a TriggeredMessage that is an application or BAP message can belong to a cluster.
        if (!(msg instanceof TriggeredMessage && ((TriggeredMessage) msg).isApplicationOrBAPMessage())) {
            return false;
        }
        // One shared sender ECU of the whole message, or one shared sending processing module of
        // this entry, is enough.
        return !CollectionsOps.intersect(getSenders(msg), cluster.getEcus(false)).isEmpty()
                || !CollectionsOps.intersect(getSenderFBlocks(entry), cluster.getFblocks(false)).isEmpty();
    }

    private Set<ECU> getSenders(Message msg) {
        // The senders are computed only on the first request for a message; later requests read
        // the map directly.
        if (msg != null && this.getSenderMap().get(msg) == null) {
            computeSenders(msg);
        }
        return this.getSenderMap().get(msg);
    }

    private void computeSenders(Message msg) {
        // The set is registered before the loop, then filled with the senders of every signal
        // entry that carries this message.
        this.getSenderMap().put(msg, new HashSet<ECU>());
        for (MultipleConfigEntry e : this.getKMatrixEntries()) {
            if (e instanceof SignalMatrixEntry && e.getMessage().equals(msg)) {
                this.getSenderMap().get(msg).addAll(getSenders((SignalMatrixEntry) e));
            }
        }
    }

    private HashMap<Message, HashSet<ECU>> getSenderMap() {
        // Recreated when null, so callers always get a map.
        if (this.senderMap == null) {
            this.senderMap = new HashMap<Message, HashSet<ECU>>();
        }
        return this.senderMap;
    }

    /**
     * Gathers the served and not-served processing senders across all ECUs of the model; each one
     * must be a ProcessingModule for the cast to succeed.
     */
    private Set<ProcessingModule> getSenderFBlocks(SignalMatrixEntry entry) {
        Set<ProcessingModule> senders = new HashSet<ProcessingModule>();
        for (ECU ecu : this.getEcus()) {
            for (Module m : entry.getProcessingSendersServedNotServedOfEcu(ecu)) {
                senders.add((ProcessingModule) m);
            }
        }
        return senders;
    }

    private Collection<ECU> getSenders(SignalMatrixEntry entry) {
        HashSet<ECU> localSenders = new HashSet<ECU>();
        HashSet<ECU> remoteSenders = new HashSet<ECU>();
        for (ECU ecu : this.getEcus()) {
            // An ECU with a processing sender counts as local; otherwise a plain sender flag
            // counts it as remote.
            if (entry.isProcessingSenderServed(ecu) || entry.isProcessingSenderNotServed(ecu)) {
                localSenders.add(ecu);
            } else if (entry.isSenderServed(ecu) || entry.isSenderNotServed(ecu)) {
                remoteSenders.add(ecu);
            }
        }

        // If any sender is local, all served and not-served senders of the entry are returned
        // without a graph search.
        if (!localSenders.isEmpty()) {
            return entry.getSendersServedAndNotServed();
        }

        if (!remoteSenders.isEmpty()) {
            // Only remote senders require tracing the bus communication graph.
            return computeRemoteSenders(entry);
        }

        return Collections.emptySet();
    }

    private Collection<ECU> computeRemoteSenders(SignalMatrixEntry e) {
        HashSet<ECU> ecus = new HashSet<ECU>();
        // Builds an outgoing node for this bus with no ECU, keyed by the entry's info and
        // sub-info; if no node is created, the result is empty.
        CommNode node = this.getBus().createCommNode(this.getConfiguration(), (ECU) null, CommNode.Direction.OUT,
                e.getInfo(), e.getSubInfo());
        if (node != null) {
            // The node is chased before its senders are read from the analyzer's graph.
            this.getKMatrix().getAnalyzer().chase(node);
            List<CommNode> parentNodes = new ArrayList<CommNode>();
            for (CommNode n : this.getKMatrix().getAnalyzer().getGraph().getSenders(node)) {
                // The deep parents of all senders collect in one list; only the parents that are
                // senders contribute their ECU to the set.
                n.getDeepParents(parentNodes);
            }

            for (CommNode commNode : parentNodes) {
                if (commNode.isSender()) {
                    ecus.add(commNode.getECU());
                }
            }
        }
        return ecus;
    }

    @Override
    protected void calculateKMatrix(Configuration configuration) {
        // Clusters are read only after the base matrix has been calculated.
        super.calculateKMatrix(configuration);
        calculateClusters(configuration);
    }

    /**
     * Keeps only the clusters that the configuration contains, then merges them into the cache.
     */
    protected void calculateClusters(Configuration configuration) {
        List<WUSFunctionCluster> clusters = new ArrayList<WUSFunctionCluster>();
        clusters.addAll(filterFct.readAllObjects(WUSFunctionCluster.class));

        Iterator<WUSFunctionCluster> iterator = clusters.iterator();
        while (iterator.hasNext()) {
            WUSFunctionCluster cluster = iterator.next();
            if (!configuration.contains(cluster)) {
                iterator.remove();
            }
        }

        addCachedClusters(clusters);
    }

    private List<WUSFunctionCluster> getCachedClusters() {
        if (this.cachedClusters == null) {
            this.cachedClusters = new ArrayList<WUSFunctionCluster>();
        }
        return this.cachedClusters;
    }

    private void addCachedClusters(Collection<WUSFunctionCluster> clusters) {
        for (WUSFunctionCluster wusFunctionCluster : clusters) {
            if (!getCachedClusters().contains(wusFunctionCluster)) {
                getCachedClusters().add(wusFunctionCluster);
            }
        }
    }



	/**
	 * The configuration column is found with the same shifted check as the second black column.
	 */
	@Override
	public boolean isConfigurationColumn(int column, int colConfigurations) {
		return isSecondBlackColumn(column, colConfigurations);
	}

	/**
	 * The separator before the cluster column; always false when there are no clusters.
	 */
	public boolean isIntermediateBlackColumn(int column) {
		if (getNumberOfClusters() > 0) {
			return column == getFirstClusterColumn() - 1;
		} else {
			return false;
		}
	}

	/**
	 * isSignalDescColumn and isInvMessageColumn apply the same shift to the index they are given.
	 */
	public boolean isSignalDescColumn(int column, int colSignalDesc) {
		return isSecondBlackColumn(column, colSignalDesc);
	}

	public boolean isInvMessageColumn(int column, int colInvMessage) {
		return isSecondBlackColumn(column, colInvMessage);
	}

	/**
	 * Takes a model-relative index and shifts it by the ECU and module columns, plus the two
	 * cluster columns when present: with 4 ECU and module columns, clusters present and an index
	 * of 10, sheet column 16 matches.
	 */
	public boolean isSecondBlackColumn(int column, int colBlack2) {
		if (getNumberOfClusters() == 0) {
			return column - getNumberOfECUsAndModules() == colBlack2;
		} else {
			return column - getNumberOfECUsAndModules() - getNumberOfClusters() == colBlack2;
		}
	}

}
