/*
 * JPA entity that records one change to a TPRouting, stored in the MODIFICATION table, where the
 * discriminator value TPRouting tells its rows apart. The constructor with arguments passes the
 * user to the superclass and keeps the owning routing, which getHistoryOfChanges returns.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Modification;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "MODIFICATION")
@DiscriminatorValue(value = "TPRouting")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Modification4TPRouting extends Modification<TPRouting>
{
	/**
	 * Joined through ELEMENT_ID; stays null after the no-argument constructor until JPA fills it
	 * from the database.
	 */
	@ManyToOne
	@JoinColumn(name = "ELEMENT_ID")
	private TPRouting backHistoryOfChanges;
	
	/**
	 * Dummy constructor for JPA
	 */
	public Modification4TPRouting() 
	{
		super();
	}

	public Modification4TPRouting(TPRouting owner, UserAsRole user)
	{
		super(user);
		this.backHistoryOfChanges = owner;
	}

	@Override
	public TPRouting getHistoryOfChanges() {
		return backHistoryOfChanges;
	}
}
