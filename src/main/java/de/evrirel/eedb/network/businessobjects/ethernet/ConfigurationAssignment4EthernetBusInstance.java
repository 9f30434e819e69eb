/*
 * Stores, as a CONFIGASS row with discriminator EthernetBusInstance, a configuration assignment
 * whose owner is an EthernetBusInstance.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CONFIGASS")
@DiscriminatorValue("EthernetBusInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4EthernetBusInstance extends
ConfigurationAssignment {

	/**
	 * Joined through OWNER_ID; primSetOwner changes only this side of the link.
	 */
	@ManyToOne(targetEntity = EthernetBusInstance.class)
	@JoinColumn(name = "OWNER_ID")
	private EthernetBusInstance owner = null;

	@Override
	public EthernetBusInstance getOwner() {
		return owner;
	}

	public void primSetOwner(final EthernetBusInstance owner) {
		this.owner = owner;
	}
}
