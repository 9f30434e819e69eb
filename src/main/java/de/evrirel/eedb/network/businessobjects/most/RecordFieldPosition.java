package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Assigns a field parameter of a parameter record to the Record parameter property.
 *
 */
@Entity
@Table( name = "M_FIELDPOS" )
@DiscriminatorValue( "Record" )
@org.eclipse.persistence.annotations.Customizer( DBObject.Customizer.class)
public class RecordFieldPosition
	extends AbstractRecordFieldPosition
{

	/**
	 * Parent record property; shares the table with RecordFieldTypePosition and uses the same
	 * M_PARENT_ID column.
	 */
	@ManyToOne( targetEntity = ParameterRecordProperty.class )
	@JoinColumn( name = "M_PARENT_ID" )
	private ParameterRecordProperty backRecordProperty;


	/**
	 * Default constructor for JPA.
	 */
	public RecordFieldPosition()
	{
	}

	/**
	 * Sets the parent record property.
	 * @param recordProperty
	 */
	public RecordFieldPosition( ParameterRecordProperty recordProperty )
	{
		// Only the back pointer is set; the record property is not told about this position.
		this();
		backRecordProperty = recordProperty;
	}


	/**
	 * Returns the parent object.
	 */
	@Override
	public ParameterRecordProperty getRecordProperty()
	{
		return backRecordProperty;
	}

	/**
	 * Initializes own associations before deletion.
	 */
	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		backRecordProperty = null;
	}

	/**
	 * Assigns the parent parameter record to this object without testing or backward association assignment.
	 */
	@Override
	public void setRecordProperty( AbstractParameterRecordProperty prNewRecordProperty )
	{
		// Throws ClassCastException unless given a ParameterRecordProperty.
		this.backRecordProperty = (ParameterRecordProperty) prNewRecordProperty;
	}


}
