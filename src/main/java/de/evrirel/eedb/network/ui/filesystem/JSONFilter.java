package de.evrirel.eedb.network.ui.filesystem;

/**
 * Filter fuer JSON-Dateien
 */
public class JSONFilter extends GeneralFileFilter
{
	/**
	 * Standard-Konstruktor
	 */
	public JSONFilter()
	{
		super(".json", "JSON-Dateien (*.json)"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
