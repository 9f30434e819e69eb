package de.evrirel.eedb.network.ui.filesystem;

/**
 * Erzeugt Filter, der MappingDB-Dateien durchl&auml;sst.
 */
public class DBCMappingFilter extends GeneralFileFilter
{
	/**
	 * Konstruktor
	 */
	public DBCMappingFilter()
	{
		// Leading dot is required; accept compares the filename suffix literally,
		// case-insensitively.
		super(".dbm", "Datenbank Mapping-Dateien (*.dbm)"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
