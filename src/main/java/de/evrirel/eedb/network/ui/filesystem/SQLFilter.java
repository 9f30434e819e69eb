package de.evrirel.eedb.network.ui.filesystem;

/**
 * Erzeugt Filter, der SQL-Dateien durchl&auml;sst.
 * 
 */
public class SQLFilter extends GeneralFileFilter
{
	/**
	 * Konstruktor
	 */
	public SQLFilter()
	{
		super(".sql", "SQL-Dateien (*.sql)");
	}
}
