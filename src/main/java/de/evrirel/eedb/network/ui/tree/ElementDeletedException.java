/*
 * Checked exception, carrying no message or cause, for a deleted element.
 */
package de.evrirel.eedb.network.ui.tree;

public class ElementDeletedException extends Exception
{
    //
    // constructors
    //

    public ElementDeletedException()
    {
        super();
    }
}
