/*
 * Hands out a Factory and offers initFactory to set one up.
 */
package de.evrirel.eedb.network.factory;

public interface FactoryProvider {

    Factory getFactory();

    void initFactory();

}
