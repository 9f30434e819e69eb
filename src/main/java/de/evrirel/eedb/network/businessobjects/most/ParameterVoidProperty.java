package de.evrirel.eedb.network.businessobjects.most;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Class for void parameter properties.
 *
 */
@Entity
@Table( name = "M_PARAM_PROP" )
@DiscriminatorValue( "Void" )
public class ParameterVoidProperty
	extends ParameterProperty
{

	/**
	 * Default constructor for JPA
	 */
	public ParameterVoidProperty()
	{
	}

	/**
	 * @param type parameter type of the parent parameter
	 */
	public ParameterVoidProperty( AbstractParameterType type )
	{
		super( type );
	}

	/**
	 * Fixed length of 1 for every void property; nothing is stored for it.
	 */
	@Override
	public Integer getLength()
	{
		return 1;
	}

	/**
	 * Returns true because this is a void property
	 */
	@Override
	public boolean isVoid()
	{
		return true;
	}


}
