package de.evrirel.eedb.network.ui.filesystem;

/**
 * Erzeugt Filter, der MappingAttr-Dateien durchl&auml;sst.
 */
public class DBDMappingFilter extends GeneralFileFilter
{
	/**
	 * Konstruktor
	 */
	public DBDMappingFilter()
	{
		// Leading dot is required; accept compares the filename suffix literally,
		// case-insensitively.
		super(".dbd", "Deckblatt Attribut-Dateien (*.dbd)"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
