/*
 * Accepts directories and files ending in .vsde, in any case, labelled with a text from the GUI
 * resource bundle.
 */
package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.ui.GUIResources;

import java.util.ResourceBundle;

/**
 * Erzeugt Filter, der vsde-Dateien durchl&auml;sst.
 * 
 */
public class VSDEFilter extends GeneralFileFilter
{

	/**
	 * resourceBundle
	 */
	protected static final ResourceBundle RESOURCE = GUIResources.getBundle();

	/**
	 * Konstruktor
	 */
	public VSDEFilter()
	{

		// The static bundle is already loaded when this call reads it.
		super(".vsde", RESOURCE.getString("VSDEFilter.xmlFiles.text")); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
