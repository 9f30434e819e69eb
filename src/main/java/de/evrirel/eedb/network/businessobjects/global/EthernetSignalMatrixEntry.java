package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A signal matrix entry for Ethernet. Sender and receiver queries can be restricted to the nodes
 * reachable from a given port.
 */
public class EthernetSignalMatrixEntry extends SignalMatrixEntry {

    /**
     * Creates an EthernetSignalMatrixEntry.
     *
     * @param trg
     *            the triggering.
     * @param msg
     *            the message.
     * @param info
     *            the communication information.
     * @param subInfo
     *            the subInformation.
     * @param configuration
     *            the configuration
     */
    public EthernetSignalMatrixEntry(AbstractTriggering trg, Message msg, AbstractInfo info, AbstractSubInfo subInfo,
        Configuration configuration) {
        super(trg, msg, info, subInfo, configuration);
    }

    /**
     * @param coll
     *            Set of sender or receiver mod instances.
     * @param dir
     *            IN or OUT
     * @param served
     *            Flag whether sender is served or not served
     * @param ethernetPort
     *            the ethernet port which may be null
     * @return the Nodes matching the modules direction and whether the node is served.
     */
    private List<SignalMatrixEntry.ICommNode> getNodes(Collection<ModuleInstance> coll, CommNode.Direction dir,
        boolean served, Port ethernetPort) {
        List<SignalMatrixEntry.ICommNode> res = new ArrayList<SignalMatrixEntry.ICommNode>();

        // The result has one entry per matching pair of node and module. A node matched by several
        // elements of coll, or by more than one null element, is added more than once. A null
        // element matches any module instance, and an empty coll always gives an empty list.
        for (SignalMatrixEntry.ICommNode n : nodes) {
            for (ModuleInstance i : coll) {
                if (((i == null) || (n.modInstance == i)) && (n.dir == dir) && (n.served == served)
                    && isValidNode(n, ethernetPort)) {
                    res.add(n);
                }
            }
        }

        return res;
    }

    /**
     * @param coll
     *            Set of senders or receivers.
     * @param dir
     *            IN or OUT
     * @param ethernetPort
     *            the ethernet port. which may be null
     * @return Collection of ICommunicationNode
     */
    private List<SignalMatrixEntry.ICommNode> getNodes(Collection<ModuleInstance> coll, CommNode.Direction dir,
        Port ethernetPort) {
        List<SignalMatrixEntry.ICommNode> res = new ArrayList<SignalMatrixEntry.ICommNode>();

        for (SignalMatrixEntry.ICommNode n : nodes) {
            for (ModuleInstance i : coll) {
                // Same match as the overload above, but the served flag is ignored, so served and
                // not served nodes are both returned.
                if (((i == null) || (n.modInstance == i)) && (n.dir == dir) && isValidNode(n, ethernetPort)) {
                    res.add(n);
                }
            }
        }

        return res;
    }

    /**
     * Returns whether the node should be used.
     *
     * @param n
     *            the ICommNode
     * @param ethernetPort
     *            the ethernet port which may be null
     * @return true if in ethernet port is null or the Ethernet port has connected ports that are also part of the ICommNode
     *         information.
     */
    private boolean isValidNode(SignalMatrixEntry.ICommNode n, Port ethernetPort) {
        if (ethernetPort == null) {
            return true;
        }

        // A node qualifies when at least one port connected to ethernetPort is also among the
        // node's info ports. Without a port, every node qualifies.
        return !Collections.disjoint(ethernetPort.getConnectedPorts(), n.info.getPorts());
    }

    /**
     * Returns whether the set of modules has a receiver that is a processing module.
     *
     * @param m
     *            set of modules
     * @param ethernetPort
     *            the ethernet port which may be null
     * @return true if module is processing module
     */
    public boolean isProcessingReceiver(Collection<ModuleInstance> m, Port ethernetPort) {
        // Receivers are taken regardless of the served flag. Senders are split into served and not
        // served below.
        return isProcessing(getNodes(m, CommNode.Direction.IN, ethernetPort));
    }

    /**
     * Returns whether the set of modules has a not served sender that is a processing module.
     *
     * @param m
     *            set of modules
     * @param ethernetPort
     *            the ethernet port which may be null
     * @return true if module is processing module
     */
    public boolean isProcessingSenderNotServed(Collection<ModuleInstance> m, Port ethernetPort) {
        return isProcessing(getNodes(m, CommNode.Direction.OUT, false, ethernetPort));
    }

    /**
     * Returns whether the set of modules has a served sender that is a processing module.
     *
     * @param m
     *            set of modules
     * @param ethernetPort
     *            the ethernet port which may be null
     * @return true if if module is processing module
     */
    public boolean isProcessingSenderServed(Collection<ModuleInstance> m, Port ethernetPort) {
        return isProcessing(getNodes(m, CommNode.Direction.OUT, true, ethernetPort));
    }

    /**
     * Returns whether the set of modules has a receiver.
     *
     * @param m
     *            set of modules
     * @param ethernetPort
     *            the ethernet port which may be null
     * @return true if set of modules has a receiver.
     */
    public boolean isReceiver(Collection<ModuleInstance> m, Port ethernetPort) {
        return !getNodes(m, CommNode.Direction.IN, ethernetPort).isEmpty();
    }

    /**
     * Returns whether the set of modules has a not served sender.
     *
     * @param m
     *            set of modules
     * @param ethernetPort
     *            the ethernet port which may be null
     * @return true if set of modules has a not served sender.
     */
    public boolean isSenderNotServed(Collection<ModuleInstance> m, Port ethernetPort) {
        return !getNodes(m, CommNode.Direction.OUT, false, ethernetPort).isEmpty();
    }

    /**
     * Returns whether the set of modules has a served sender.
     *
     * @param m
     *            set of modules
     * @param ethernetPort
     *            the ethernet port which may be null
     * @return true if set of modules has a served sender.
     */
    public boolean isSenderServed(Collection<ModuleInstance> m, Port ethernetPort) {
        return !getNodes(m, CommNode.Direction.OUT, true, ethernetPort).isEmpty();
    }

    @Override
    public EthernetTriggering getEthernetTriggering() {
        // Null whenever the message triggering is not Ethernet, including when it is absent.
        return (getMessageTriggering() instanceof EthernetTriggering) ? (EthernetTriggering)getMessageTriggering() : null;
    }

    /**
     * Returns the ethernet frame. Might be null.
     *
     * @return the ethernet frame
     */
    public EthernetFrame getFrame() {
        if (getEthernetTriggering() != null && getEthernetTriggering().getFrameInstance() != null) {
            // The cast assumes the frame of an Ethernet frame instance is always an EthernetFrame.
            return (EthernetFrame)getEthernetTriggering().getFrameInstance().getFrame();
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = super.equals(o);

        if (equals) {
            if (o instanceof EthernetSignalMatrixEntry) {
                // Adds a frame comparison on top of the base equality. A base entry equal to this
                // one still treats this as equal, even though the reverse check fails, so equals
                // is not symmetric across the two classes. hashCode is not overridden here to
                // include the frame.
                return ObjectUtilities.areObjectsEqual(getFrame(), ((EthernetSignalMatrixEntry)o).getFrame());
            }
        }

        return equals;
    }
}
