package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.ui.GUIResources;

import java.util.ResourceBundle;

/**
 * Erzeugt Filter, der html-Dateien durchl&auml;sst.
 * 
 */
public class HTMLFilter extends GeneralFileFilter
{
	/**
	 * resourceBundle
	 */
	protected static final ResourceBundle RESOURCE = GUIResources.getBundle();

	/**
	 * Gemeinsam nutzbare Instanz
	 */
	public static final HTMLFilter HTML_FILTER = new HTMLFilter();

	/**
	 * Konstruktor
	 */
	public HTMLFilter()
	{
		super(".html", RESOURCE.getString("HTMLFilter.htmlFiles.text")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
