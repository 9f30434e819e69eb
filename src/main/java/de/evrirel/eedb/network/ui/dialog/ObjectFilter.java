package de.evrirel.eedb.network.ui.dialog;

import java.util.Collection;

/**
 * Used to filter a collection of objects.
 *
 */
public interface ObjectFilter
{
    /**
     * Filters a collection of objects according to certain criteria.
     *
     * @param   objects   The collection of objects.
     *
     * @return The collection containing all the objects that match the criteria.
     */

    Collection<Object> doFiltering(Collection<Object> objects);
}
