/*
 * Declares two accessors, which return a partial object and a decorator object.
 */
package de.evrirel.eedb.network.factory;

public interface PartialObjectProxy
{

  public Object getPartialObject();

  public Object getDecoratorObject();

}
