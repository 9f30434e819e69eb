/*
 * Exposes the modifications recorded against an object's change history.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.Modification;

import java.util.Collection;

public interface IHistoryOfChanges
{
	Collection<? extends Modification> getModifications();
}
