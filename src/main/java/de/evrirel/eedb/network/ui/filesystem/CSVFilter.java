package de.evrirel.eedb.network.ui.filesystem;

/**
 * Erzeugt Filter, der CSV-Dateien durchl&auml;sst.
 * 
 */
public class CSVFilter extends GeneralFileFilter
{

	/**
	 * Konstruktor
	 */
	public CSVFilter()
	{
		// Leading dot is required; accept compares the filename suffix literally.
		super(".csv", "CSV-Dateien (*.csv)"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
