/*
 * Decides whether a module and communication node pair belongs in the transport-protocol
 * triggering matrix for one TP connection, bus and mode. accept passes only message-triggering
 * nodes on processing modules. acceptMessageNode then runs three checks in a fixed order: the
 * message must carry the connection's TP channel type, its address type must fit the mode, and the
 * subclass-supplied acceptModuleInst must approve the ECU and module. isSourceModule and
 * isTargetModule let subclasses compare a module with the connection's sources, or with the
 * unicast or multicast targets chosen by mode.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

public abstract class TPTriggeringMatrixFilter implements SignalMatrix.NodeFilter {

    protected final TPConnection tpCon;
    protected final Configuration cfg;
    protected final TPModel.MODE mode;
    protected final BusWithMessageTriggerings bus;

    public TPTriggeringMatrixFilter(Configuration cfg, BusWithMessageTriggerings bus, TPConnection tpCon, TPModel.MODE mode) {
        this.cfg = cfg;
        this.tpCon = tpCon;
        this.mode = mode;
        this.bus = bus;
    }
    
    @Override
    public boolean accept(Module mod, CommNode node) {
        // Both type tests must pass before the casts below, so other node or module kinds are
        // rejected instead of throwing ClassCastException.
        if (!(node instanceof MessageTriggeringCommNode)) return false;
        if (!(mod instanceof ProcessingModule)) return false;
        return acceptMessageNode((ProcessingModule)mod, (MessageTriggeringCommNode)node);
    }

    protected boolean acceptMessageNode(ProcessingModule mod, MessageTriggeringCommNode cn) {
        TriggeredMessage message = cn.getMessage();
        // The first failing check returns false, so acceptModuleInst is reached only for messages
        // that already fit the channel type and the address type.
        if (!acceptTPChannelType(message)) return false;
        if (!acceptAddressTypeMessage(message)) return false;
        if (!acceptModuleInst(cn.getECU(), mod)) return false;
        return true;
    }

    protected boolean acceptAddressTypeMessage(TriggeredMessage message) {
        // Messages of address type both pass in every mode, multicast ones only in MC mode and
        // unicast ones only in UC mode. For example, in FC mode a multicast-only message is
        // rejected, because neither mode test holds.
        return (
             message.isAddressTypeBoth() ||
            (message.isAddressTypeMulticast() && isMulticastConnectionFilter()) ||
            (message.isAddressTypeUnicast() && mode == TPModel.MODE.UC));
    }

    protected abstract boolean acceptModuleInst(ECU ecu, ProcessingModule mod);

    protected boolean isMulticastConnectionFilter() {
        return mode == TPModel.MODE.MC;
    }

    protected boolean isTargetModule(ProcessingModule mod) {
            return getTargetModuls(mode).contains(mod);
    }

    protected boolean isSourceModule(ProcessingModule mod) {
            return tpCon.getSources().contains(mod);
    }

    /**
     * A null or empty channel-type collection rejects the message before hasTpChannelType is
     * asked. getTpChannelTypes is evaluated up to twice for the same configuration.
     */
    protected boolean acceptTPChannelType(TriggeredMessage pdu) {
        return pdu.getTpChannelTypes(cfg) != null && !pdu.getTpChannelTypes(cfg).isEmpty() && pdu.hasTpChannelType(tpCon.getTPChannelType(), cfg);
    }

    /**
     * UC selects the unicast targets, and every other mode, FC included, falls through to the
     * multicast targets of the connection's channel type.
     */
    private Collection<? extends ProcessingModule> getTargetModuls(TPModel.MODE mode) {
        if (mode == TPModel.MODE.UC)
            return tpCon.getUnicastTargets(tpCon.getTPChannelType(), cfg);
        else
            return tpCon.getMulticastTargets(tpCon.getTPChannelType(), cfg);
    }
    
}
