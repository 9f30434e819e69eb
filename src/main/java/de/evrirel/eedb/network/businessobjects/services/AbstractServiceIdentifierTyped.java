package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;
import java.util.HashSet;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

/**
 * Base class for service elements that have a data type assigned.
 * 
 */
@MappedSuperclass
public abstract class AbstractServiceIdentifierTyped extends AbstractServiceIdentifier implements IDataTypeRef
{

	/**
	 * Many elements may share one data type; the reverse link lives on the data type and is kept
	 * in step by setDataType.
	 */
	@ManyToOne(targetEntity = AbstractDataType.class)
	@JoinColumn(name = "DATATYPE_ID")
	private AbstractDataType dataType;

	public AbstractServiceIdentifierTyped(String name)
	{
		super(name);
	}

	public AbstractServiceIdentifierTyped()
	{
		super();
	}

	/**
	 * Returns the data type for this element. If not set, this method returns
	 * <code>null</code>.
	 * 
	 * @return the data type or <code>null</code> if not set.
	 */
	@Override
	public final AbstractDataType getDataType()
	{
		return dataType;
	}

	/**
	 * Sets the data type for this element. May be reset with <code>null</code>.
	 * 
	 * @param type
	 *            the data type.
	 */
	public final void setDataType(AbstractDataType type)
	{
		// The old type must drop its back reference before the field changes, because
		// unsetDataType is handed the type that is being replaced.
		if (dataType != null)
			unsetDataType(dataType);
		dataType = type;
		// Setting null only removes the old back reference and adds no new one.
		if (dataType != null)
			resetDataType(dataType);
	}

	/**
	 * Removes the given data type from this object.
	 * 
	 * @param type
	 *            the data type to remove from this object.
	 */
	protected abstract void unsetDataType(AbstractDataType type);

	/**
	 * Adds the given data type to this object.
	 * 
	 * @param type
	 *            the data type to add to this object.
	 */
	protected abstract void resetDataType(AbstractDataType type);

	/**
	 * Holds at most one child, the data type, or none when it is unset.
	 */
	@Override
	public Collection<Element> getChildrenVersions()
	{
		Collection<Element> children = new HashSet<Element>();
		if (getDataType() != null)
			children.add(getDataType());
		return children;
	}

	/**
	 * Clearing the type through setDataType also removes this element from the type's back
	 * references.
	 */
	@Override
	public void release(final Factory reg)
	{
		super.release(reg);
		setDataType(null);
	}

}
