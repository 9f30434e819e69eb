/*
 * Links a configuration assignment to a MOSTFBlockInstance through the OWNER_ID column of the
 * shared CONFIGASS table, under the discriminator MOSTFBlockInstance. Besides the owner it keeps
 * no values of its own.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Table( name = "CONFIGASS" )
@DiscriminatorValue( "MOSTFBlockInstance" )
@Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4MOSTFBlockInstance extends ConfigurationAssignment {

	@ManyToOne(targetEntity = MOSTFBlockInstance.class)
    @JoinColumn( name = "OWNER_ID" )
	private MOSTFBlockInstance owner = null;

	/**
	 * @see IOwner#getOwner()
	 */
	public Configurable getOwner() {
		return owner;
	}

	/**
	 * @see IOwner#primSetOwner(Object)
	 */
	public void primSetOwner(MOSTFBlockInstance owner) {
		// Sets only this side of the link and does not touch the owner's collection.
		this.owner = owner;
	}

}
