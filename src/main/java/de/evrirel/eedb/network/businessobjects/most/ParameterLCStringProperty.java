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

@Entity
@Table(name="M_PARAM_PROP")
@DiscriminatorValue("LCString")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("serial")
public class ParameterLCStringProperty extends ParameterProperty 
	implements IParameterStringProperty 
{
	/**
	 * Length is compared through its string form, with null shown as an empty string.
	 */
	public final static String[] DIFF_ATTRIBUTES = { "lengthAsString" };
	
	@Column(name="S_LEN_VALUE")
	protected BigInteger length = null;

	public ParameterLCStringProperty() 
	{
		super();
	}


	public ParameterLCStringProperty(AbstractParameterType type) 
	{
		super(type);
	}

	/**
	 * @see ParameterProperty#copy(ObjectRegistry, Map)
	 */
	@Override	
	public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) 
	{
		// No extra copying is needed because length is the only field of this class.
		return (ParameterLCStringProperty) super.copy(reg,copyMap);
	}
	
	/**
	 * Returns the length of the MOST base type.
	 */
	@Override
	public BigInteger getLength() {
		return length;
	}


	/**
	 * Returns the string length as a string e.g. for export
	 */
	@Override
	public String getLengthAsString()
	{
		return (getLength() != null) ? getLength().toString() : "";
	}


	private boolean isEqualTo(
			ParameterLCStringProperty property,
			AbstractComparisonContext pComparisonContext) 
	{
		if (!super.isEqualTo(property, pComparisonContext))
			return false;

		// Two null lengths are equal; a null length is never equal to a set one.
		if (getLength() == null) {
			if (property.getLength() != null)
				return false;
		} else if (!getLength().equals(property.getLength()))
			return false;

		return true;
	}


	/**
	 * Returns <code>true</code> if this Object is the same as the aThat argument
	 * and <code>false</code> otherwise
	 * @param obj The Object to compare this object with
	 * @param pComparisonContext The {@link AbstractComparisonContext} which can be used
	 * to collect information about the differences between the objects
	 */
	@Override
	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) 
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (obj instanceof ParameterLCStringProperty)
			return isEqualTo((ParameterLCStringProperty) obj, pComparisonContext);
		
		return false;
	}

	/**
	 * Sets the length of the MOST base type.
	 *
	 */
	public void setLength(BigInteger length) {
		this.length = length;
	}
}
