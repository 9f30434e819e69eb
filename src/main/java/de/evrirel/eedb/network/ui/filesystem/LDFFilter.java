package de.evrirel.eedb.network.ui.filesystem;

/**
 * Erzeugt Filter, der LDF-Dateien durchl&auml;sst.
 * 
 */
public class LDFFilter extends GeneralFileFilter
{

	/**
	 * Konstruktor
	 */
	public LDFFilter()
	{
		super(".ldf", "LDF-Dateien (*.ldf)"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
