package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;

/**
 * Defines a nameable service element with an optional data type associated with.
 * Methods, parameters etc can implement this.
 * 
 */
public interface IDataTypeRef extends INameable
{
	/**
	 * Returns the data type for this service element. If not set, this method returns
	 * <code>null</code>.
	 * 
	 * @return the service element data type or <code>null</code> if not set.
	 */
	public AbstractDataType getDataType();
}
