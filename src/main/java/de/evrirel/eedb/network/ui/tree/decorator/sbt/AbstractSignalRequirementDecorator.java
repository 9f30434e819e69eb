package de.evrirel.eedb.network.ui.tree.decorator.sbt;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractSignalRequirement;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Gemeinsame Basis der Element-Decorators für Signal-Anforderungen.
 */
public abstract class AbstractSignalRequirementDecorator extends AbstractRequirementDecorator
{
    /**
     * Liefert das AbstractSignalRequirement-Objekt.
     * @return das AbstractSignalRequirement-Objekt
     */
    public AbstractSignalRequirement getUserObject()
    {
        return (AbstractSignalRequirement)super.getUserObject();
    }

    /**
     * Liefert die Signal-, SignalEncoding- und Unit-Objekte, die vom AbstractSignalRequirement-Objekt umfasst werden.
     * @return die Signal-, SignalEncoding- und Unit-Objekte, die vom AbstractSignalRequirement-Objekt umfasst werden
     */
    public Collection getContainedObjects()
    {
        // The list starts from the signals, then adds encodings and units in that order.
        // Duplicates are not removed.
        Collection coll = new ArrayList( SBTHelper.findSignals( getFactory(), getUserObject() ) );
        coll.addAll( SBTHelper.findSignalEncodings( getFactory(), getUserObject() ) );
        coll.addAll( SBTHelper.findUnits( getFactory(), getUserObject() ) );
        return coll;
    }

    /**
     * @return die Port-Anforderungen, die diese Signal-Anforderung enthalten
     */
    public Collection<?> getContainingObjects()
    {
        // Reverse direction of AbstractPortRequirementDecorator.getContainedObjects: the port
        // requirements that include this signal requirement.
        return SBTHelper.findPortRequirements( getFactory(), getUserObject() );
    }
}
