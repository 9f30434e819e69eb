/*
 * Accepts directories and files ending in .xml, in any case, described by a text from the shared
 * GUI resource bundle.
 */
package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.ui.GUIResources;

import java.util.ResourceBundle;

/**
 * Erzeugt Filter, der xml-Dateien durchl&auml;sst.
 * 
 */

public class DiffFilter extends GeneralFileFilter
{

	/**
	 * resourceBundle
	 */
	protected static final ResourceBundle RESOURCE = GUIResources.getBundle();

	/**
	 * Konstruktor
	 */
	public DiffFilter()
	{

		// RESOURCE is static, so the bundle is loaded before this constructor reads it.
		super(".xml", RESOURCE.getString("DiffFilter.xmlFiles.text")); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
