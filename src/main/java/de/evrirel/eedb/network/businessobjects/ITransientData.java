/*
 * Contract for objects that can reset their transient data on request.
 */
package de.evrirel.eedb.network.businessobjects;

public interface ITransientData
{
    public void resetTransientData();
}
