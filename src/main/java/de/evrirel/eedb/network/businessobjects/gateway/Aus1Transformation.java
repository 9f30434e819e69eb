/*
 * Abstract base for transformations with a single source port, an optional source info and a
 * timeout cycle. It keeps two-way registrations: setSourcePort deregisters at the old port and
 * registers at the new one, and setSourceInfoLocal moves the registration from the old info to the
 * new one. release undoes both. The source info also takes part in the activity check, children
 * versions, communicated infos and the MOST check, and the triggering helpers combine message
 * triggerings found on the source port's busses with the destination triggerings.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.indirection.ValueHolder;

/**
 * Eine Transformation mit genau einem Quellport, einer optionalen Quellinformation und einem TimeOut-Zyklus.
 * 
 */
@Entity
@Table(name = "G_TRAFO")
@Customizer(DBObject.Customizer.class)
public abstract class Aus1Transformation extends Transformation {

    /**
     * @see DBObject#DIFF_COMPONENTS
     */
    public static final String[] DIFF_COMPONENTS = { "sourcePort", "sourceInfo" };

    /**
     * @see DBObject#DIFF_ATTRIBUTES
     */
    public static final String[] DIFF_ATTRIBUTES = { "timeOutCycle" };

    /**
     * A null value means no timeout cycle is set; it is stored in TOUT_CYCLE.
     */
    @Column(name = "TOUT_CYCLE")
    private BigDecimal timeOutCycle = null;
    
    @Override
    public Collection<Element> getChildrenVersions() {
        // The source info's children count as children of this transformation, which matters to
        // version handling that walks getChildrenVersions.
        Collection<Element> res = super.getChildrenVersions();
        if (getSourceInfo() != null) {
            res.addAll(getSourceInfo().getChildrenVersions());
        }
        return res;
    }
    
    @Override
    public boolean isActive(Configuration cfg) {
        // Without a source info only the base rule applies; with one, the info must also be active
        // in cfg.
        return super.isActive(cfg) && (getSourceInfo() == null || getSourceInfo().isActive(cfg));
    }
    
    // =============================================== LifeCylcle ==============================================

    @Override
    @SuppressWarnings("unchecked")
    public void initializeAssociations() {
        super.initializeAssociations();
        sourceInfo = new ValueHolder();
    }

    @Override
    public void release() {
        super.release();
        // The loop walks a copy of the source ports so that deregistering does not change the
        // collection it is iterating.
        for (Port port : new HashSet<Port>(getSourcePorts())) {
            port.primRemoveSrcTransformation(this);
        }
        // This call goes through setSourceInfo, so subclass overrides such as the one in
        // Auf1Transformation run during release.
        setSourceInfo(null);
    }

    // =============================================== Copy & Migration ==============================================

    @Override
    public Aus1Transformation copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        Aus1Transformation copy = (Aus1Transformation) super.copy(reg, copyMap);
        if (getSourcePort() != null) {
            // The port is not copied here but looked up in copyMap, so it must already have been
            // copied; otherwise the assertion fails. The source info, by contrast, is deep-copied.
            Port pCopy = (Port) copyMap.get(getSourcePort());
            Assert.isNotNull(pCopy);
            copy.setSourcePort(pCopy);
        }
        if (getSourceInfo() != null) {
            AbstractInfo infoCopy = (AbstractInfo) getSourceInfo().copy(reg, copyMap);
            // setSourceInfoLocal registers the copy without the subclass hook in setSourceInfo, so
            // Auf1Transformation does not clear sub-infos on the copy.
            copy.setSourceInfoLocal(infoCopy);
        }
        return copy;
    }

    // =============================================== Verbindungstabellen ==============================================

    @Override
    public Port getSourcePort() {
        return super.getSourcePort();
    }

    @Override
    public Collection<Port> getSourcePorts() {
        if (getSourcePort() != null) {
            // The result has one element when a port is set and none otherwise.
            return Collections.singleton(getSourcePort());
        }
        return Collections.emptySet();
    }

    @Override
    public void setSourcePort(Port p) {
        // A port may only be set when it belongs to the transformation's module, unless either of
        // them is null.
        Assert.isTrue(getTransformationModule() == null || p == null
                || getTransformationModule() == p.getModule());
        // Deregistering before the change and registering after it keeps each port's list of
        // source transformations in step with this field.
        if (getSourcePort() != null) {
            getSourcePort().primRemoveSrcTransformation(this);
        }
        super.setSourcePort(p);
        if (getSourcePort() != null) {
            getSourcePort().primAddSrcTransformation(this);
        }
    }

    @Override
    public AbstractInfo getSourceInfo() {
        return (AbstractInfo) sourceInfo.getValue();
    }

    /**
     * This is the overridable entry point; subclasses add side effects here, while
     * setSourceInfoLocal only moves the registration.
     */
    public void setSourceInfo(AbstractInfo i) {
        setSourceInfoLocal(i);
    }
    
    /**
     * Sets the source information and moves the registration of this transformation from the old to the new
     * information.
     */
    public void setSourceInfoLocal(AbstractInfo i) {
        // The old info is told it no longer belongs to this transformation before the holder
        // changes, and the new info is told afterwards.
        if (getSourceInfo() != null) {
            getSourceInfo().setAus1TransformationAndFixRegistrationAtSlaves(null);
        }
        sourceInfo.setValue(i);
        if (getSourceInfo() != null) {
            getSourceInfo().setAus1TransformationAndFixRegistrationAtSlaves(this);
        }
    }
    
    @Override
    public Collection<AbstractSubInfo> getSubInfos(Configuration cfg, AbstractInfo info) {
        // At this level there are no sub-infos; Auf1Transformation supplies them.
        return Collections.<AbstractSubInfo>emptyList();
    }

    // =============================================== ueberschriebeneMethoden ==============================================

    public BigDecimal getTimeOutCycle() {
        return timeOutCycle;
    }

    public void setTimeOutCycle(BigDecimal timeOutCycle) {
        this.timeOutCycle = timeOutCycle;
    }

    @Override
    public void addCommunicatedInfos(Configuration cfg, Port p, CommNode.Direction dir, Collection<AbstractInfo> res) {
        super.addCommunicatedInfos(cfg, p, dir, res);
        // The source info is added only when the direction is unspecified or IN, p is the same
        // port object as the source port, an info is set, and cfg is null or this transformation
        // is active in it.
        if ((dir == null || dir == CommNode.Direction.IN) && getSourcePort() == p && getSourceInfo() != null
                && (cfg == null || isActive(cfg))) {
            res.add(getSourceInfo());
        }
    }

    /**
     * The result is true only when the source port has CAN or FR busses and at least one
     * destination port does too. The search stops at the first such destination port, and a source
     * port must be set.
     */
    public boolean hasCanOrFRInSourceAndDestinationPorts(Configuration _cfg)
    {
    	//get source port CAN/FR Status
    	boolean srcHasCanOrFR= getSourcePort().hasCanOrFRBusses(_cfg);
    	//get destination port's CAN/FR Status
    	boolean destHasCanOrFR= false;
    	Collection<Port> destinationPorts= getDestinationPorts();
    	for(Port port: destinationPorts)
    	{
    		boolean bus_CANFR_status= port.hasCanOrFRBusses(_cfg);
    		if(bus_CANFR_status==true)
    		{
    			destHasCanOrFR=true;
    			break;
    		}
    	}
    	
    	if(srcHasCanOrFR==true && destHasCanOrFR==true)
    		return true;
    	else
    		return false;
    }
    
    public Collection<MessageTriggering> getSourceTriggerings(Configuration cfg, ECU ecu) {
        Collection<MessageTriggering> res = new ArrayList<MessageTriggering>();
        // Both a source structure and a source port are needed. For each bus of the port in cfg
        // and ecu that supports message triggerings, the method looks for the triggering of the
        // source structure.
        if (getSourceStructure() != null && getSourcePort() != null) {
            for (Bus bus : getSourcePort().getBusses(cfg, ecu)) {
                if (bus instanceof BusWithMessageTriggerings) {
                    MessageTriggering mtrg = 
                        ((BusWithMessageTriggerings) bus).findTriggeringFor(cfg, getSourceStructure());
                    if (mtrg != null) {
                        res.add(mtrg);
                    }
                }
            }
        }
        return res;
    }

    public Collection<MessageTriggering> getTriggerings(Configuration cfg, ECU ecu, Bus filter) {
        // The bus filter applies only to the destination triggerings, and the source triggerings
        // are appended to whatever collection that call returns.
        Collection<MessageTriggering> res = getDestinationTriggerings(cfg, ecu, filter);
        res.addAll(getSourceTriggerings(cfg, ecu));
        return res;
    }

    public Collection<CANSignalTriggering> getTriggerings(Configuration cfg, ECU ecu, Bus filter, SignalPosition pos) {
        Collection<CANSignalTriggering> res = new ArrayList<CANSignalTriggering>();
        for (MessageTriggering mtrg : getTriggerings(cfg, ecu, filter)) {
            // For each message triggering, the signal triggering at pos is looked up, and
            // triggerings with no match are skipped.
            CANSignalTriggering strg = mtrg.findSignalTriggering(pos);
            if (strg != null) {
                res.add(strg);
            }
        }
        return res;
    }

    @Override
    public boolean isMOST() {
        // Because && binds more tightly than ||, the source info is checked only when
        // super.isMOST() is false, and only if it exists.
        return super.isMOST() || getSourceInfo() != null && getSourceInfo().isMOST();
    }

}
