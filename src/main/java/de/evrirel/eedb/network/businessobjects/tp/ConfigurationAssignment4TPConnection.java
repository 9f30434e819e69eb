/*
 * Persists the per-connection configuration of a TP connection, which holds a single inheritable
 * functional address beside the state of the base assignment. Copying duplicates that address
 * object, and isRedundant treats the assignment as removable only when the address is inherited
 * and the base class agrees. The owner link is set through primSetOwner and read back through
 * getOwner.
 */
package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveInteger;

import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TP_CONNECTION_CA")
@DiscriminatorValue(value = "TPConnection")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("serial")
public class ConfigurationAssignment4TPConnection extends ConfigurationAssignment {

    /**
     * AttributeRef to functionalAddress
     */
    public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> FUNCTIONAL_ADDRESS_REF = InheritableAttributeRef.createIAR(
            ConfigurationAssignment4TPConnection.class, "functionalAddress", InheritablePositiveInteger.class);

    /**
     * The logical functionalAddress for the Connection to use if a request to a functional address is sent.
     * Functional addressing enables sending a single request message to a number of functionAddresses.<br>
     */
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "FUNCT_ADDR"))
    private InheritablePositiveInteger functionalAddress = new InheritablePositiveInteger();

    /**
     * The DBObject this configuration-assignment is defined for.
     */
    @ManyToOne(targetEntity = TPConnection.class)
    @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
    private TPConnection owner = null;

    @Override
    public ConfigurationAssignment4TPConnection copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // The base class creates the copy; the cast relies on it returning an instance of this
        // class.
        ConfigurationAssignment4TPConnection copy = (ConfigurationAssignment4TPConnection) super.copy(reg, copyMap);
        // The copy gets its own address object, so later edits to one do not reach the other.
        copy.functionalAddress = functionalAddress.copy();
        return copy;
    }

    @Override
    public boolean isRedundant() {
        // Example: an explicitly set functional address makes this false regardless of the base
        // result.
        return super.isRedundant() && functionalAddress.getInherit();
    }

    public InheritablePositiveInteger getFunctionalAddress() {
        return functionalAddress;
    }

    /**
     * Stores the passed object itself, without copying.
     */
    public void setFunctionalAddress(InheritablePositiveInteger functionalAddress) {
        this.functionalAddress = functionalAddress;
    }

    @Override
    public TPConnection getOwner() {
        return owner;
    }

    /**
     * Only sets the field; nothing is registered on the connection.
     */
    public void primSetOwner(TPConnection owner) {
        this.owner = owner;
    }
}
