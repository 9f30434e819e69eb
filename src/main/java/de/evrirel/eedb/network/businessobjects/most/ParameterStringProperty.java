package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.math.BigInteger;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Class for properties of string data types
 *
 */
@Entity
@Table( name = "M_PARAM_PROP" )
@DiscriminatorValue( "String" )
@org.eclipse.persistence.annotations.Customizer( DBObject.Customizer.class)
public class ParameterStringProperty
	extends ParameterProperty
	implements IParameterStringProperty
{
	/**
	 * Diffed through the string form, so a null length and an empty value compare alike.
	 */
	public static final String [] DIFF_ATTRIBUTES = new String[] { "lengthAsString" };

	/**
	 * Null means the length is not specified.
	 */
	@Column( name = "S_LEN_VALUE" )
	protected BigInteger length = null;



	/**
	 * Default constructor for JPA
	 */
	public ParameterStringProperty()
	{
		/* empty */
	}

	/**
	 * @param type parameter type of the parent parameter
	 */
	public ParameterStringProperty( AbstractParameterType type )
	{
		super( type );
	}

	@Override
	public Object copy( ObjectRegistry prReg, Map<VersionPart, VersionPart> prCopyMap )
	{
		return (ParameterStringProperty) super.copy( prReg, prCopyMap );
	}

	/**
	 * Returns the text length specification
	 * @return the length, or null if the length is not specified
	 */
	@Override
	public BigInteger getLength()
	{
		return length;
	}

	/**
	 * Returns the text length specification as string, or an empty string if not specified
	 */
	@Override
	public String getLengthAsString()
	{
		// An unspecified length is rendered as an empty string.
		return getLength() != null ? getLength().toString() : "";
	}

	/**
	 * Two properties with null length match; otherwise BigInteger.equals compares the values.
	 */
	private boolean isEqualTo( ParameterStringProperty property, AbstractComparisonContext pComparisonContext )
	{
		if( !super.isEqualTo( property, pComparisonContext ) )
		{
			return false;
		}

		if( getLength() == null )
		{
			if( property.getLength() != null )
			{
				return false;
			}
		}
		else if( !getLength().equals( property.getLength() ) )
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean isEqualTo( Object pObj, AbstractComparisonContext pComparisonContext )
	{
		if( this == pObj )
		{
			return true;
		}
		if( pObj == null )
		{
			return false;
		}
		// Only another ParameterStringProperty can be equal; subclasses pass the instanceof test.
		if( pObj instanceof ParameterStringProperty )
		{
			return isEqualTo( (ParameterStringProperty) pObj, pComparisonContext );
		}
		return false;
	}

	/**
	 * Setter for the text length specification.
	 * @param length text length
	 */
	public void setLength( BigInteger length )
	{
		this.length = length;
	}

}
