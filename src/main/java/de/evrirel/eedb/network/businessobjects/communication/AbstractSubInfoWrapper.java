/*
 * Pairs a subinfo with a sub transformation range and orders wrappers by their toString text.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;

public abstract class AbstractSubInfoWrapper implements Comparable<AbstractSubInfoWrapper> {

    public abstract AbstractSubInfo getSubInfo();

    public abstract SubTransformationRange getRange();

    @Override
    @SuppressWarnings("PMD")
    public int compareTo(final AbstractSubInfoWrapper o) {
        // A null argument returns -1, placing this before null.
        return o != null ? toString().compareTo(o.toString()) : -1;
    }
}
