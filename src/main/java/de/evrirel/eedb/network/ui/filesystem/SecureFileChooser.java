package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Dateiauswahl, die nur erlaubte Laufwerke und Dateiendungen zul&auml;sst.
 * 
 */
public class SecureFileChooser extends JFileChooser
{
	/**
	 * Konstruktor
	 */
	public SecureFileChooser()
	{
		super();
		integrateFileSystemView();
	}

	/**
	 * Konstruktor
	 * 
	 * @param currentDirectoryPath
	 */
	public SecureFileChooser(String currentDirectoryPath)
	{
		super(currentDirectoryPath);
		integrateFileSystemView();
	}

	@Override
	public void setCurrentDirectory(File dir)
	{
		// Paths containing "\Desktop", rejected or null directories fall back to the home
		// directory.
		if((dir != null) && accept(dir) && !dir.getAbsolutePath().contains("\\Desktop"))
		{
			super.setCurrentDirectory(dir);
		}
		else
		{
			super.setCurrentDirectory(getFileSystemView().getHomeDirectory());
		}
	}

	@Override
	public boolean accept(File f)
	{
		// Drive and extension rules apply before the active filter.
		return fileIsAllowed(f) && super.accept(f);
	}

	/**
	 * Pr&uuml;ft Laufwerk und, falls der aktuelle Filter nicht zugelassen ist, die Dateiendung.
	 * 
	 * @param f zu pr&uuml;fende Datei
	 * @return true, wenn die Datei ausgew&auml;hlt werden darf
	 */
	private boolean fileIsAllowed(File f)
	{
		// These modes skip all drive and extension checks.
		if((ApplicationContext.getApplicationMode() == ApplicationContext.Mode.TEST_EDITOR) || ApplicationContext.isMOSTConverter()
				|| ApplicationContext.isMOSTEditor())
		{
			return true;
		}

		if((f == null) || !SecureFileHandler.driveIsAllowed(f.getAbsolutePath()))
		{
			return false;
		}
		else
		{
			// Extensions are checked only when the active filter is not on the accepted list.
			if(f.isDirectory() || SecureFileHandler.fileFilterIsAllowed(getFileFilter()))
			{
				return true;
			}
			else
			{
				return SecureFileHandler.extensionIsAllowed(f.getAbsolutePath());
			}
		}
	}

	@Override
	public File getSelectedFile()
	{
		// Rechecked here because the text field can hold a name that accept never saw.
		File selFile = super.getSelectedFile();

		if(fileIsAllowed(selFile))
		{
			return selFile;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Gibt nur die ausgew&auml;hlten Dateien zur&uuml;ck, die erlaubt sind.
	 */
	@Override
	public File[] getSelectedFiles()
	{
		List<File> files = new ArrayList<File>(Arrays.asList(super.getSelectedFiles()));

		for(Iterator<File> iterator = files.iterator(); iterator.hasNext();)
		{
			File file = iterator.next();

			if(!fileIsAllowed(file))
			{
				iterator.remove();
			}
		}

		// Rejected files are dropped silently, so the array may be shorter or empty.
		return files.toArray(new File[0]);
	}

	/**
	 * Blendet versteckte Dateien aus und setzt im DB-Editor die gesicherte Dateisystemansicht.
	 */
	private void integrateFileSystemView()
	{
		// Called from both constructors, so every instance hides hidden files.
		setFileHidingEnabled(true);
		if(ApplicationContext.isDBEditor())
		{
			setFileSystemView(new SecureWindowsFileSystemView());
		}
	}

	@Override
	public void approveSelection()
	{
		// A disallowed choice keeps the dialog open and only shows a message.
		if(!fileIsAllowed(getSelectedFile()))
		{
			// Dateiauswahl nicht erlaubt
			EEDBOptionPane.showInfoDialog("INFORM_WRONG_FILE_LOCATION");
		}
		else
		{
			super.approveSelection();
		}
	}
}
