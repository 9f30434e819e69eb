package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Nameable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;

/**
 * Relation between Module and Bus.
 */
@Customizer(DBObject.Customizer.class)
@Entity
@Table(name = "ECU_BUS_RECEIVER")
@Access(AccessType.FIELD)
public class ECUBusAssignment implements Nameable {

    /**
     * Gateway marker indicator.
     */
    public enum GatewayMarker {
        NONE, ACTIVE, PASSIVE
    }

    /** The module. */
    @Id
    @ManyToOne(targetEntity = ECU.class)
    @JoinColumn(name = "ECU_ID")
    private ECU ecu;

    /** The bus. */
    @Id
    @ManyToOne(targetEntity = Bus.class)
    @JoinColumn(name = "BUS_ID")
    private Bus bus;

    /** Gateway indicator */
    @Transient
    private GatewayMarker gateway = GatewayMarker.NONE;

    /**
     * Gets the TLGateway.
     * 
     * @return the TLGateway
     */
    @Column(name = "GATEWAY")
    @Access(AccessType.PROPERTY)
    public String getTLGateway() {
        // The GATEWAY column is read and written through this property pair, so the stored text is
        // the enum constant name, such as "ACTIVE".
        return gateway == null ? null : gateway.toString();
    }

    /**
     * Sets the TLGateway.
     * 
     * @param pStatus
     *            The TLGateway.
     */
    public void setTLGateway(String pStatus) {
        // A null column value becomes NONE rather than null. Any text that is not an exact
        // constant name makes valueOf throw IllegalArgumentException while the row loads.
        gateway = pStatus == null ? GatewayMarker.NONE : GatewayMarker.valueOf(pStatus);
    }

    /**
     * Gets the gateway.
     * 
     * @return the gateway
     */
    public GatewayMarker getGateway() {
        return gateway;
    }

    /**
     * Sets the gateway.
     * 
     * @param status
     *            The gateway.
     */
    public void setGateway(GatewayMarker status) {
        // Unlike setTLGateway, this accepts null, and getTLGateway then persists null.
        this.gateway = status;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.Nameable#getName()
     */
    @Override
    public String getName() {
        // Throws NullPointerException if no module has been set yet.
        return getEcu().getName();
    }

    /**
     * Does nothing; the name is taken from the module.
     * 
     * @param name
     *            The name.
     */
    @Override
    public void setName(String name) {}

    /**
     * Returns the module.
     * 
     * @return the module
     */
    public ECU getEcu() {
        return ecu;
    }

    /**
     * Returns the bus.
     * 
     * @return the bus
     */
    public Bus getBus() {
        return bus;
    }

    /**
     * Sets the module.
     * 
     * @param ecu
     *            The module.
     */
    public void setEcu(ECU ecu) {
        this.ecu = ecu;
        // Keeps the module's side of the relation in step. A null argument throws after the field
        // is assigned, and setting the same module twice adds this again unless that collection
        // rejects duplicates.
        this.ecu.getBusAssignments().add(this);
    }

    /**
     * Sets the bus.
     * 
     * @param bus
     *            The bus.
     */
    public void setBus(Bus bus) {
        this.bus = bus;
    }

}
