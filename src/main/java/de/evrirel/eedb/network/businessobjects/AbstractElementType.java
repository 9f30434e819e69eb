/*
 * Base for element types that hold a class and supply an icon, and that sort by their string form
 * using the default-locale Collator.
 */
package de.evrirel.eedb.network.businessobjects;

import java.text.Collator;

import javax.swing.Icon;

public abstract class AbstractElementType implements Comparable<AbstractElementType> {

    protected final Class<?> cl;

    public AbstractElementType (Class<?> cl) {
        this.cl = cl;
    }

    /**
     * @return the corresponding icon
     */
    public abstract Icon icon ();

    @Override
    public int compareTo(AbstractElementType o) {
        // A null string form sorts before any non-null one, and two null forms compare equal, so
        // the Collator only ever sees two non-null strings.
        if(toString() == null) {
            return (o.toString() == null) ? 0 : -1;
        }
        return (o.toString() == null) ? 1 : Collator.getInstance().compare(toString(), o.toString());
    }
}
