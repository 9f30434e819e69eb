/*
 * Supplies the Globals used by the DB editor and test editor modes. Version, date, description,
 * help set and contact texts are fixed here, and only the application name comes from the caller.
 */
package de.evrirel.eedb.network;

public class BusnetGlobals extends Globals
{
	// Note: this version must be numbers separated by '.'
    private static final String INTERNAL_VERSION = "9.12.0";    

 private static final String INTERNAL_DATE = "18.12.2018";

    /**
     * The version shown to the user is the same as the internal one, so the two never differ.
     */
    private static final String SHOWN_VERSION = INTERNAL_VERSION; // version shown to user
    
	/**
	 * The arguments follow the order of the superclass constructor.
	 */
	public BusnetGlobals(String _applicationName)
	{
		super(_applicationName, 
                INTERNAL_VERSION,
                SHOWN_VERSION,
                "Model-Driven Development of Automotive Networks",
                "\u00a9 2018",
                "Vendor Company",
                "de/evrirel/eedb/network/",
                "Help/EEDB.hs",
                "",
                "http://www.vendor.example/",
                "eedb-hotline@vendor.example",
                INTERNAL_DATE);		
	}
}
