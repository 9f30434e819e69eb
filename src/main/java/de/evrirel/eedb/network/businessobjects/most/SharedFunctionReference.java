package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Version;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table( name = "M_SHARED_REF" )
@DiscriminatorValue( "Function" )
public class SharedFunctionReference
	extends SharedReference
{
	@JoinColumn( name = "TARGET_ID" )
	@ManyToOne( targetEntity = MOSTFunctionInstance.class )
	private MOSTFunctionInstance target;

	@JoinColumn( name = "OWNER_ID" )
	@ManyToOne( targetEntity = MOSTFunction.class )
	private MOSTFunction backFunction;

	@Column( name = "SHARED_FCT_ID" )
	private Integer fctId = null;

	/**
	 * @return the owning function
	 */
	@Override
	public MOSTFunction getOwner()
	{
		return backFunction;
	}

	/**
	 * Throws ClassCastException unless given a MOSTFunction.
	 */
	@Override
	public void setOwner( Version prOwner )
	{
		backFunction = (MOSTFunction) prOwner;
	}
	/**
	 * Returns the referenced function instance.
	 */

	@Override
	public ISharedReferenceTarget getTarget()
	{
		return target;
	}

	/**
	 * A target that is not a MOSTFunctionInstance causes ClassCastException after the superclass
	 * has stored it.
	 */
	@Override
	public void setTarget( ISharedReferenceTarget prTarget )
	{
		super.setTarget( prTarget );
		target = (MOSTFunctionInstance) prTarget;
	}
	/**
	 * @return the function ID of the shared reference, if set
	 */

	@Override
	public Integer getFctId()
	{
		return fctId;
	}
	/**
	 * Sets the function ID of the shared reference.
	 */

	@Override
	public void setFctId( Integer prFctId )
	{
		fctId = prFctId;
	}
	/**
	 * @return the owner of the referenced function instance
	 */

	@Override
	public Version getTargetVersion()
	{
		// Requires a target to be set.
		return target.getOwner();
	}

	/**
	 * Shows the function ID when set, otherwise falls back to the name.
	 */
	@Override
	public String toString()
	{
		return fctId != null ? getFctId().toString() : getName();
	}

}
