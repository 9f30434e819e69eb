/*
 * Models a routing between two transport-protocol connections through a transformation module.
 * Each side is given by a port and a TP connection, and a history of modifications is kept for the
 * routing. The buses on each side are found through the port for a given configuration. isActive
 * and isValid combine those buses with the module's configuration membership and the state of both
 * connections, with isValid being the stricter test. The module back-reference is set only through
 * primSetTransformationModule and also serves as the owner.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Bildet eine Routingbeziehung auf Basis eines TransformationsModuls zwischen Transportprotokollen der höheren Protokollschichten ab.
 */
@Entity
@Table(name = "G_TP_ROUTINGS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class TPRouting extends VersionPart implements HistoryOfChanges
{

    @ManyToOne
    @JoinColumn(name = "SRC_PORT_ID")
    private Port sourcePort;

    @ManyToOne
    @JoinColumn(name = "TRG_PORT_ID")
    private Port targetPort;

    @ManyToOne
    @JoinColumn(name = "SRC_TP_CONNECTION_ID")
    private TPConnection sourceTPConnection;

    @ManyToOne
    @JoinColumn(name = "TRG_TP_CONNECTION_ID")
    private TPConnection targetTPConnection;

    /**
     * Parent module held behind a value holder; set from outside through
     * primSetTransformationModule.
     */
    @ManyToOne(targetEntity = TransformationModule.class)
    @JoinColumn(name = "MODULE_ID")
    private ValueHolderInterface backTransformationModule;

    @Column(name = "USER_COMMENT")
    private String comment;

    /**
     * Sammlung aller änderungen
     */
    @OneToMany(mappedBy = "backHistoryOfChanges", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<Modification4TPRouting> modifications;

    @Override
    public void initializeAssociations()
    {
        super.initializeAssociations();
        backTransformationModule = new ValueHolder();
        // Starts with no parent module and an empty modification history.
        modifications = new HashSet<Modification4TPRouting>();
    }

    @Override
    public Collection<Modification4TPRouting> getModifications()
    {
        // Returns a sorted, read-only snapshot: the TreeSet orders entries by their natural order,
        // and later additions do not show up in a collection already handed out.
        return Collections.unmodifiableCollection(new TreeSet<Modification4TPRouting>(this.modifications));
    }

    @Override
    public Modification4TPRouting addModification(UserAsRole modifier)
    {
        // The new modification is created with this routing and the modifier, added to the history
        // and returned.
        final Modification4TPRouting lModification = new Modification4TPRouting(this, modifier);
        this.modifications.add(lModification);
        return lModification;
    }

    @Override
    public void removeModification(Modification< ? extends HistoryOfChanges> pModification)
    {
        // Removal relies on the modification's equality; an element not in the history is ignored.
        this.modifications.remove(pModification);
    }

    @Override
    public void removeAllModifications()
    {
        this.modifications.clear();
    }

    @Override
    public TPRouting copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
    {
        // Copies the comment and points the copy at the same ports and TP connections, so original
        // and copy share them; this method copies no modifications.
        TPRouting copy = (TPRouting) super.copy(reg, copyMap);
        copy.setComment(getComment());

        copy.setSourcePort(getSourcePort());
        copy.setSourceTPConnection(getSourceTPConnection());

        copy.setTargetPort(getTargetPort());
        copy.setTargetTPConnection(getTargetTPConnection());

        return copy;
    }

    /**
     * @return Returns the sourcePort.
     */
    public final Port getSourcePort()
    {
        return this.sourcePort;
    }

    /**
     * @param sourcePort The sourcePort to set.
     */
    public final void setSourcePort(Port sourcePort)
    {
        this.sourcePort = sourcePort;
    }

    /**
     * @return Returns the targetPort.
     */
    public final Port getTargetPort()
    {
        return this.targetPort;
    }

    /**
     * @param targetPort The targetPort to set.
     */
    public final void setTargetPort(Port targetPort)
    {
        this.targetPort = targetPort;
    }

    /**
     * @return Returns the sourceTPConnection.
     */
    public final TPConnection getSourceTPConnection()
    {
        return this.sourceTPConnection;
    }

    /**
     * @param sourceTPConnection The sourceTPConnection to set.
     */
    public final void setSourceTPConnection(TPConnection sourceTPConnection)
    {
        this.sourceTPConnection = sourceTPConnection;
    }

    /**
     * @return Returns the sourceChannelType.
     */
    public final TPChannelType getSourceChannelType()
    {
        return this.sourceTPConnection != null ? this.sourceTPConnection.getTPChannelType() : null;
    }

    /**
     * @return Returns the targetTPConnection.
     */
    public final TPConnection getTargetTPConnection()
    {
        return this.targetTPConnection;
    }

    /**
     * @param targetTPConnection The targetTPConnection to set.
     */
    public final void setTargetTPConnection(TPConnection targetTPConnection)
    {
        this.targetTPConnection = targetTPConnection;
    }

    /**
     * @return Returns the targetChannelType.
     */
    public final TPChannelType getTargetChannelType()
    {
        return this.targetTPConnection != null ? this.targetTPConnection.getTPChannelType() : null;
    }

    /**
     * @return Returns the comment.
     */
    public final String getComment()
    {
        return this.comment;
    }

    /**
     * @param comment The comment to set.
     */
    public final void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * @return Returns the transformationModule.
     */
    public final TransformationModule getTransformationModule()
    {
        // The value holder is read and cast to TransformationModule; it yields null when no module
        // has been set.
        return (TransformationModule) this.backTransformationModule.getValue();
    }

    @Override
    public TransformationModule getOwner()
    {
        return getTransformationModule();
    }

    /**
     * @param module The transformationModule to set.
     */
    public void primSetTransformationModule(TransformationModule module)
    {
        this.backTransformationModule.setValue(module);
    }

    // //////////////////////////////////////////////////////////////////////////////

    public Bus getSourceBus(Configuration cfg)
    {
        return getBus(this.sourcePort, cfg);
    }

    public TPChannelType getSourceChannel()
    {
        return this.sourceTPConnection != null ? this.sourceTPConnection.getTPChannelType() : null;
    }

    public Bus getTargetBus(Configuration cfg)
    {
        return getBus(this.targetPort, cfg);
    }

    public TPChannelType getTargetChannel()
    {
        return this.targetTPConnection != null ? this.targetTPConnection.getTPChannelType() : null;
    }

    private Bus getBus(Port port, Configuration cfg)
    {
        // No port means no bus.
        if (port == null)
        {
            return null;
        }
        Set<Bus> busses = port.getBusses(cfg);
        // Picks the first bus in the set's iteration order, so with several buses on a port any
        // one of them is returned; null when the port reaches none.
        return busses.isEmpty() ? null : busses.iterator().next();
    }

    public Set<Bus> getSourceBusses(Configuration cfg)
    {
        return getBusses(getSourcePort(), cfg);
    }

    public Set<Bus> getTargetBusses(Configuration cfg)
    {
        return getBusses(getTargetPort(), cfg);
    }

    private Set<Bus> getBusses(Port port, Configuration cfg)
    {
        if (port == null)
        {
            // A fresh empty set stands in for a missing port, so callers get a set they can add
            // to.
            return new HashSet<Bus>();
        }
        return port.getBusses(cfg);
    }

    public boolean isActive(Configuration cfg)
    {
        // Collects the buses of both ports; a routing with no ports or no buses passes the bus
        // check, and only a present bus that is not active makes it fail.
        Set<Bus> busses = getBusses(this.sourcePort, cfg);
        busses.addAll(getBusses(this.targetPort, cfg));

        boolean bussesAreActive = true;
        for (Bus bus : busses)
        {
            bussesAreActive = bussesAreActive && (bus == null || bus.isActive(cfg));
        }

        // Unset TP connections count as active here; the module must be part of the configuration.
        return getTransformationModule().isInConfiguration(cfg)
            && (getSourceTPConnection() == null || getSourceTPConnection().isActive(cfg))
            && (getTargetTPConnection() == null || getTargetTPConnection().isActive(cfg)) && bussesAreActive;
    }

    public boolean isValid(Configuration cfg)
    {
        // Requires the module to have at least one ECU in the configuration.
        Collection<ECU> ecus = getTransformationModule().getECUs(cfg);
        if (ecus.isEmpty())
        {
            return false;
        }

        // For example, one ECU reaching only a source bus and another reaching only a target bus
        // leave this flag false.
        boolean bussesAreOkay = false;
        for (ECU ecu : ecus)
        {
            // An unset port makes the routing invalid. The
            // routing is valid only if a single ECU reaches busses on both sides.
            if (this.sourcePort != null && this.targetPort != null
                && !this.sourcePort.getBusses(cfg, ecu).isEmpty() && !this.targetPort.getBusses(cfg, ecu).isEmpty())
            {
                bussesAreOkay = true;
                break;
            }
        }

        // Both TP connections must be set and active here, whereas isActive accepts unset ones.
        return bussesAreOkay && getTransformationModule().isInConfiguration(cfg)
            && getSourceTPConnection() != null && getSourceTPConnection().isActive(cfg)
            && getTargetTPConnection() != null && getTargetTPConnection().isActive(cfg);
    }

    /**
     * Sind Quell- und Ziel-Port sowie Quell- und Ziel-TPConnection identisch, ist das in der Regel ein Fehler.
     * 
     * @return
     */
    public boolean isSameSourceAndTarget()
    {
        // True only when source port and source connection are set and each isSame as its target
        // counterpart; an unset source port or connection gives false.
        return getSourcePort() != null && getSourcePort().isSame(getTargetPort()) && getSourceTPConnection() != null
            && getSourceTPConnection().isSame(getTargetTPConnection());
    }

    public Set<Port> getPorts()
    {
        // Holds at most two ports; unset ports are left out, and when source and target are equal
        // by the set's equality only one is kept.
        Set<Port> ports = new HashSet<Port>();

        if (getSourcePort() != null)
        {
            ports.add(getSourcePort());
        }
        if (getTargetPort() != null)
        {
            ports.add(getTargetPort());
        }

        return ports;
    }
}
