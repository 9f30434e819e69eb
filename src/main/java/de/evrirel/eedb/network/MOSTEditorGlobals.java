/*
 * Supplies the fixed name, version, description and contact texts for the MOST editor and
 * converter modes.
 */
package de.evrirel.eedb.network;

public class MOSTEditorGlobals
extends Globals
{
	/**
	 * Public so that MostConverter can write it into the header of its error files.
	 */
	public static final String VERSION ="3.4.0.12";
    
	public MOSTEditorGlobals()
	{
		super("MOST Editor", 
              VERSION,
              VERSION,
              "Authoring System for MOST Networks", 
              "\u00a9 2007-2018",
              "Example Consortium",
              "de/evrirel/eedb/network/",
              "", 
              "",
              "http://www.consortium.example/", 
              "editor@consortium.example",
              "07.11.2018");
	}
}
