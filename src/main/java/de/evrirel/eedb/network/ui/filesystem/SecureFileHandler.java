package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SecureFileHandler
{
	/**
	 * Lowercase, with no dot; empty means every extension is allowed.
	 */
	private static final HashSet<String> allowedFileExtensions;
	/**
	 * Entries are lowercase drive letters with ":" appended, for example "d" becomes "d:".
	 */
	private static final HashSet<String> driveBlacklist;
	private static final HashSet<Class<? extends FileFilter>> acceptedFileFilters;

	private static final String DRIVE_SUFFIX = ":";

	/**
	 * Both lists come from INI settings and are read once, when the class loads.
	 */
	static
	{
		allowedFileExtensions = new HashSet<String>();
		driveBlacklist = new HashSet<String>();
		acceptedFileFilters = new HashSet<Class<? extends FileFilter>>();

		// Load the allowed file extensions into a set
		String formats = INISettings.getParameter("AllowedFileFormats");

		if(StringUtilities.isNotEmpty(formats))
		{
			for(String ext: formats.split(","))
			{
				allowedFileExtensions.add(ext.trim().toLowerCase());
			}
		}

		// Load the forbidden drive letters into a set
		String drives = INISettings.getParameter("ForbiddenDriveLetters");

		if(StringUtilities.isNotEmpty(drives))
		{
			for(String drive: drives.split(","))
			{
				driveBlacklist.add(drive.trim().toLowerCase() + DRIVE_SUFFIX);
			}
		}

		// Bei diesen Filtern wird die Dateiendung nicht zusätzlich geprüft

		acceptedFileFilters.add(DBCFilter.class);
		acceptedFileFilters.add(LDFFilter.class);
		acceptedFileFilters.add(HTMLFilter.class);
		acceptedFileFilters.add(CSVFilter.class);
		acceptedFileFilters.add(DBCMappingFilter.class);
		acceptedFileFilters.add(DBDMappingFilter.class);
		acceptedFileFilters.add(DiffFilter.class);
		// HTMLFilter is already in the set from the earlier add; adding it again has no effect.
		acceptedFileFilters.add(HTMLFilter.class);
		acceptedFileFilters.add(RTFFilter.class);
		acceptedFileFilters.add(VSDEFilter.class);
		acceptedFileFilters.add(XLSFilter.class);
		acceptedFileFilters.add(XLSXFilter.class);
		acceptedFileFilters.add(XMLFilter.BAPFilter.class);
		acceptedFileFilters.add(XMLFilter.FIBEXFilter.class);
		acceptedFileFilters.add(XMLFilter.MOSTDatabaseFilter.class);
		acceptedFileFilters.add(XMLFilter.MOSTFCatDTDFilter.class);
		acceptedFileFilters.add(XMLFilter.MOSTFCatXSD065Filter.class);
		acceptedFileFilters.add(XMLFilter.MOSTFCatXSD31Filter.class);
		acceptedFileFilters.add(XMLFilter.MOSTFIBEXFCatFilter.class);
		acceptedFileFilters.add(XMLFilter.MOSTFIBEXFilter.class);
		acceptedFileFilters.add(XMLFilter.SSWFilter.class);
		acceptedFileFilters.add(XMLFilter.GenericXMLFilter.class);
		acceptedFileFilters.add(XMLFilter.ARXMLFilter.class);
		acceptedFileFilters.add(AUTOSARFilter.class);
		acceptedFileFilters.add(DirectoryFileFilter.class);
		acceptedFileFilters.add(IgnoreExtensionFileFilter.class);
		acceptedFileFilters.add(JSONFilter.class);
		// Exact classes are matched, so a subclass of a listed filter is not accepted.
		acceptedFileFilters.add(FileNameExtensionFilter.class);
	}

	/**
	 * Lets the user choose a directory and copies the file there.
	 * 
	 * @param _absolutePath The whole absolute filename (e.g. /home/eedbuser/mydatabase.xml).
	 * @throws java.io.IOException
	 */
	public static void saveFile(String _absolutePath) throws IOException
	{
		saveFile(MainController.getDefaultParentStaticFrame(), _absolutePath, "");
	}

	/**
	 * Lets the user choose a directory and copies the file there under the given name.
	 * 
	 * @param _absolutePath The whole absolute filename (e.g. /home/eedbuser/mydatabase.xml).
	 * @param _fileName The filename as saved (e.g. /home/eedbuser/saveddatabse.xml).
	 */
	public static void saveFile(String _absolutePath, String _fileName) throws IOException
	{
		saveFile(MainController.getDefaultParentStaticFrame(), _absolutePath, _fileName);
	}

	/**
	 * Nothing happens unless the source drive is allowed; the dialog picks only a directory.
	 */
	public static void saveFile(Component owner, String _absolutePath, String _fileName) throws IOException
	{
		if(driveIsAllowed(_absolutePath))
		{
			// Text speichern unter
			SecureFileChooser fileChooser = new SecureFileChooser(_absolutePath);
			fileChooser.setName("fileChooser");
			fileChooser.setFileFilter(new DirectoryFileFilter());
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			if((fileChooser.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION)
					&& (fileChooser.getSelectedFile() != null))
			{
				String absolutePathWithDelimiter = fileChooser.getSelectedFile().getAbsolutePath()
						+ FileUtils.PATH_DELIMITER;
				String destinationPath = absolutePathWithDelimiter;

				// An empty _fileName keeps the source name; a null one throws here.
				if(_fileName.isEmpty())
				{
					destinationPath += FileUtils.simpleName(_absolutePath);
				}
				else
				{
					destinationPath += FileUtils.simpleName(_fileName);
				}

				File in = new File(_absolutePath);
				File out = new File(destinationPath);

				// With an existing target, the copy goes through a temp file first.
				if(out.exists())
				{
					File tmp = FileUtils.createTempFile(FileUtils.simpleName(_absolutePath),
							FileUtils.getExtension(in, true));
					FileUtils.copyFile(in, tmp);
					FileUtils.copyFile(tmp, out);
				}
				else
				{
					FileUtils.copyFile(in, out);
				}
			}
		}
	}

	/**
	 * Checks if drive (first character of file path) is forbidden.
	 * 
	 * @param pPath The absolute file name
	 * @return True if the file is on a allowed Windows drive, false otherwise
	 */
	public static boolean driveIsAllowed(String pPath)
	{
		if(pPath == null)
		{
			return false;
		}

		// The home-directory prefix overrides the drive blacklist.
		if(pPath.startsWith(EEDBProperties.WINDOWS_HOME_DIR))
		{
			return true;
		}

		final String localpPath = pPath.toLowerCase();

		for(String drive: driveBlacklist)
		{
			// Example: with blacklist "d:", "D:\x.txt" is rejected after lowercasing.
			if(localpPath.startsWith(drive))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks if a file extension is allowed.
	 * 
	 * @param path The file name
	 * @return True if the file ending matches one of the allowed extensions, false otherwise
	 */
	public static boolean extensionIsAllowed(String path)
	{
		if(path == null)
		{
			return false;
		}

		if(!allowedFileExtensions.isEmpty())
		{
			for(String ext: allowedFileExtensions)
			{
				// Example: with entry "xml", "A.XML" matches, but "a.arxml" does not.
				if(path.toLowerCase().endsWith("." + ext))
				{
					return true;
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * Prüft, ob der FileFilter zu den zugelassenen Filtern gehört
	 * 
	 * @param ff zu prüfender Filter
	 * @return true, wenn der Filter zugelassen ist
	 */
	public static boolean fileFilterIsAllowed(FileFilter ff)
	{
		// The filter class is checked, not the file it would accept.
		return (ff != null) && acceptedFileFilters.contains(ff.getClass());
	}
}
