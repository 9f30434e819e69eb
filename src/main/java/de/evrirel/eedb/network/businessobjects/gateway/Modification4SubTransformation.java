/*
 * JPA entity that records one change to a sub-transformation, stored in the MODIFICATION table
 * under the discriminator value SubTransformation. The owner is kept in a many-to-one link and
 * returned by getHistoryOfChanges; the user is handed to the superclass.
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
@DiscriminatorValue(value = "SubTransformation")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Modification4SubTransformation extends Modification<SubTransformation>
{
	/**
	 * The ELEMENT_ID column holds the owner's key; the no-argument constructor leaves this null
	 * until JPA loads the row.
	 */
	@ManyToOne
	@JoinColumn(name = "ELEMENT_ID")
	private SubTransformation backHistoryOfChanges;
	
	/**
	 * Dummy constructor for JPA
	 */
	public Modification4SubTransformation() 
	{
		super();
	}

	public Modification4SubTransformation(SubTransformation owner, UserAsRole user)
	{
		super(user);
		this.backHistoryOfChanges = owner;
	}

	@Override
	public SubTransformation getHistoryOfChanges() {
		return backHistoryOfChanges;
	}
}
