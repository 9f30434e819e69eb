package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Same table as RecordFieldPosition, with its own discriminator value; only the parent type of
 * M_PARENT_ID differs.
 */
@Entity
@Table( name = "M_FIELDPOS" )
@DiscriminatorValue( "RecordType" )
@org.eclipse.persistence.annotations.Customizer( DBObject.Customizer.class)
public class RecordFieldTypePosition
	extends AbstractRecordFieldPosition
{

	@ManyToOne( targetEntity = ParameterRecordTypeProperty.class )
	@JoinColumn( name = "M_PARENT_ID" )
	private ParameterRecordTypeProperty backRecordProperty;


	/**
	 * Default constructor for JPA.
	 */
	public RecordFieldTypePosition()
	{
	}

	/**
	 * Only the back pointer is set; the type property is not told about this position.
	 */
	public RecordFieldTypePosition( ParameterRecordTypeProperty recordProperty )
	{
		this();
		backRecordProperty = recordProperty;
	}


	/**
	 * Returns the parent object.
	 */
	@Override
	public ParameterRecordTypeProperty getRecordProperty()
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

	@Override
	public void setRecordProperty( AbstractParameterRecordProperty prNewRecordProperty )
	{
		// Throws ClassCastException unless given a ParameterRecordTypeProperty.
		this.backRecordProperty = (ParameterRecordTypeProperty) prNewRecordProperty;
	}


}
