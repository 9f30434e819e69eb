/*
 * Marks filters over CPU port ids; adds nothing to IFilter.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.filter;

public interface ICPUPortFilter extends IFilter
{
}
