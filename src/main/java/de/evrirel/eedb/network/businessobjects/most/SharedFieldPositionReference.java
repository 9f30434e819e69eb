/*
 * Persistent shared reference whose target is a parameter field position, kept in the shared
 * reference table under its own discriminator value. setTarget passes the target to the superclass
 * and stores it typed, and getTargetVersion yields the field position's parameter, not an owner.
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
@DiscriminatorValue( "FieldPosition" )
public class SharedFieldPositionReference
	extends SharedParameterReference
{

	@JoinColumn( name = "TARGET_ID" )
	@OneToOne( targetEntity = AbstractParameterFieldPosition.class )
	private AbstractParameterFieldPosition target;

	/**
	 * Returns the referenced field position.
	 */
	@Override
	public AbstractParameterFieldPosition getTarget()
	{
		return target;
	}

	@Override
	public void setTarget( ISharedReferenceTarget prTarget )
	{
		super.setTarget( prTarget );
		// A target that is not a field position makes this cast throw ClassCastException.
		target = (AbstractParameterFieldPosition)prTarget;
	}
	/**
	 * @return the parameter of the referenced field position
	 */

	@Override
	public Version getTargetVersion()
	{
		return target.getParameter();
	}

}
