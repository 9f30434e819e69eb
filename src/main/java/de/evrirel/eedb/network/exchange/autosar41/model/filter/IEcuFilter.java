/*
 * ECU-id filter type; it redeclares isInFilter unchanged.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import java.math.BigInteger;

public interface IEcuFilter extends IFilter
{
	@Override
	boolean isInFilter(BigInteger id);
}
