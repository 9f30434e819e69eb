package de.evrirel.eedb.network.ui.filesystem;

/**
 * Erzeugt Filter, der rtf-Dateien durchl&auml;sst.
 * 
 */
public class RTFFilter extends GeneralFileFilter
{
	/**
	 * Konstruktor
	 */
	public RTFFilter()
	{
		super(".rtf", "RTF-Dateien (*.rtf)"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
