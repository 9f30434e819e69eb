package de.evrirel.eedb.network.ui.filesystem;

/**
 * Erzeugt Filter, der DBC-Dateien durchl&auml;sst.
 * 
 */
public class DBCFilter extends GeneralFileFilter
{

	/**
	 * Konstruktor
	 */
	public DBCFilter()
	{
		// Leading dot is required; accept compares the filename suffix literally.
		super(".dbc", "DBC-Dateien (*.dbc)"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
