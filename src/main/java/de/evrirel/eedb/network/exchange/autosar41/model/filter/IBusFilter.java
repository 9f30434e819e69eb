/*
 * Marks filters over bus ids; adds nothing to IFilter.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.filter;

public interface IBusFilter extends IFilter
{
}
