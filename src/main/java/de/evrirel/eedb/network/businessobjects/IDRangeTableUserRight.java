/*
 * Persistent user right that ties a user right record to one IDRangeTable through the RANGE_ID
 * join column.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.ObjectUserRight;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Table(name="C_ID_RANGE_EEUSER")
@Customizer(DBObject.Customizer.class)
public class IDRangeTableUserRight extends ObjectUserRight
{	
	@ManyToOne(targetEntity=IDRangeTable.class)
	@JoinColumn(name="RANGE_ID")
	private IDRangeTable privilegedObject;
	
	/**
	 * The cast throws ClassCastException if the argument is anything other than an IDRangeTable.
	 */
	@Override
	public void setPrivilegedObject(Authorized o)
	{
		this.privilegedObject = (IDRangeTable) o;		
	}
}
