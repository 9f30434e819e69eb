/*
 * Contract for objects that work out their service warnings from a Factory.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import de.evrirel.eedb.network.factory.Factory;

import java.util.List;

public interface IServiceWarning {

    List<ServiceWarning> getCalculatedWarnings(Factory factory);
}
