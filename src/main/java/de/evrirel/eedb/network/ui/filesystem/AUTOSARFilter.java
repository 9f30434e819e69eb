package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.ui.GUIResources;

/**
 * Erzeugt Filter, der xml-Dateien durchl&auml;sst.
 * 
 */
public class AUTOSARFilter extends GeneralFileFilter
{

	/**
	 * Konstruktor
	 */
	public AUTOSARFilter()
	{
		// The extension includes the leading dot, since GeneralFileFilter compares the raw
		// filename ending.
		super(".arxml", GUIResources.getBundle().getString("AUTOSARFilter.xmlFiles.text")); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
