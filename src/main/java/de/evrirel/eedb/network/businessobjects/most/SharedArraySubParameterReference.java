/*
 * Persistent shared reference whose target is an array parameter property, stored in the shared
 * reference table under its own discriminator value. setTarget passes the target to the superclass
 * and keeps the typed field in step, and getTargetVersion resolves to that property's owner.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Version;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table( name = "M_SHARED_REF" )
@DiscriminatorValue( "ParameterArrayProperty" )
public class SharedArraySubParameterReference
extends SharedParameterReference
{

	@JoinColumn( name = "TARGET_ID" )
	@OneToOne( targetEntity = AbstractParameterArrayProperty.class )
	private AbstractParameterArrayProperty target;

	/**
	 * Returns the referenced array parameter property.
	 */
	@Override
	public AbstractParameterArrayProperty getTarget()
	{
		return target;
	}

	@Override
	public void setTarget( ISharedReferenceTarget prTarget )
	{
		super.setTarget( prTarget );
		// A target that is not an array parameter property makes this cast throw
		// ClassCastException.
		target = (AbstractParameterArrayProperty)prTarget;
	}
	/**
	 * @return the parameter property's owner
	 */

	@Override
	public Version getTargetVersion()
	{
		return target.getOwner();
	}

}
