package de.evrirel.eedb.network.ui.filesystem;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Basisklasse f&uuml;r Filter, die Dateien mit einer bestimmten Endung durchlassen.
 * 
 */
public abstract class GeneralFileFilter extends FileFilter
{

	/**
	 * Expected to include the leading dot, for example ".dbc".
	 */
	private String extension;

	private String description;

	/**
	 * Konstruktor
	 * 
	 * @param extension
	 *            Datentyp
	 * @param description
	 *            Bezeichnung
	 */
	public GeneralFileFilter(String extension, String description)
	{
		this.extension = extension;
		this.description = description;
	}

	/**
	 * Akzeptiert Verzeichnisse und Dateien mit der entsprechenden Dateiendung
	 * und gibt dies zur&uuml;ck
	 * 
	 * @param file
	 *            zu testendes Objekt
	 * @return true, wenn Filter das Objekt durchlassen soll
	 */
	@Override
	public boolean accept(File file)
	{
		String filename = file.getName();
		int fileNameLength = filename.length();
		String fileNameExtension = "";
		// The name must be strictly longer than the extension, so a file named exactly ".dbc" is
		// rejected. Example: "a.dbc" has length 5, minus 4 leaves 1, so the last 4 characters are
		// compared.
		if(fileNameLength - getExtension().length() > 0)
			fileNameExtension = filename.substring(fileNameLength - getExtension().length(), fileNameLength);

		// Directories always pass so the user can still navigate.
		return file.isDirectory() || fileNameExtension.equalsIgnoreCase(getExtension());
	}

	/**
	 * Gibt die Beschreibung zur&uuml;ck
	 * 
	 * @return Bescheibung
	 */
	@Override
	public String getDescription()
	{
		return description;
	}

	/**
	 * Gibt die Dateiendung zur&uuml;ck
	 * 
	 * @return Dateiendung
	 */
	public String getExtension()
	{
		return extension;
	}
}
