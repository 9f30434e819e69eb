/*
 * Declares no members, so implementing it adds no methods.
 */
package de.evrirel.eedb.network.businessobjects.can;

public interface SignalEncodingAttributes
{
}
