package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/**
 * Interface to identify:
 * address and ecu containing it (technically expand arbitrary specializations of IAutosarEcuName to IAutosarEcuAddressName).
 */
public interface IAutosarTpAddressNetElement extends IAutosarTpAddress {

    /**
     * Get name of unique element (ecu).
     *
     * @return Name of unique element
     */
    public String getNetElementName();

    /**
     * Matching method, matches given element (ecu) name with internally stored
     * element (ecu) name.
     *
     * @param elementName Name of Ecu
     * @return True if all names are comparable and matching, else false.
     */
    public boolean matches(String elementName);

    /**
     * Matching method, matches given element (ecu) name and address with internally stored
     * element (ecu) name and address.
     *
     * @param elementName Name of Ecu
     * @param address     TP address
     * @return True if all names are comparable and matching, else false.
     */
    public boolean matches(String elementName, Long address);

}
