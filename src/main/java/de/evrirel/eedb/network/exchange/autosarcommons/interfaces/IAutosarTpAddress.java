package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/**
 * Interface to identify transport protocol address
 */
public interface IAutosarTpAddress {

    /**
     * Get transport protocol address.
     *
     * @return  transport protocol address
     */
    public Long getTPAddress();

}
