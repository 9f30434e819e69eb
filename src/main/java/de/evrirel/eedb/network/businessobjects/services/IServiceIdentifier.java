package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.INameable;

/**
 * Defines a nameable service element that has an ID.
 * 
 */
public interface IServiceIdentifier extends INameable
{
	/**
	 * Returns the identifier of this element which is used for ex- and import. Usually
	 * this is the same as {@link #getName()}.
	 * 
	 * @return the export ID.
	 */
	public String getExportID();
}
