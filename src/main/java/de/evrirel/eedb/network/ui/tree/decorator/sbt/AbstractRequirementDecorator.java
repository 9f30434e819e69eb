package de.evrirel.eedb.network.ui.tree.decorator.sbt;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

/**
 * Gemeinsame Basis der Element-Decorators für SBT-Anforderungen.
 */
public abstract class AbstractRequirementDecorator extends PartialNameDecorator
{
    /**
     * @return true
     */
    public boolean isContainer()
    {
        // All SBT requirements can contain other elements in the tree.
        return true;
    }

    /**
     * Liefert das AbstractRequirement-Objekt.
     * @return das AbstractRequirement-Objekt
     */
    public AbstractRequirement getUserObject()
    {
        // Covariant narrowing. Subclasses narrow further, so the user object must really be of the
        // subclass type.
        return (AbstractRequirement)super.getUserObject();
    }
}
