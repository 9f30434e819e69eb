package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.fileshow.ImageViewer;
import de.evrirel.eedb.network.ui.dialog.fileshow.TextContentViewer;
import de.evrirel.eedb.network.ui.dialog.fileshow.pdf.PDFViewer;
import de.tellevo.util.FileUtils;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SecureFileOpener
{
	enum FORMAT
	{
		/**
		 * ARXML is shown as text read as UTF-8; TEXT is not.
		 */
		PDF, HTML, TEXT, ARXML, PICTURE
	};

	private static HashMap<String, FORMAT> openableExtensions;
	static
	{
		openableExtensions = new HashMap<String, FORMAT>();
		openableExtensions.put(".pdf", FORMAT.PDF);
		openableExtensions.put(".html", FORMAT.HTML);
		openableExtensions.put(".htm", FORMAT.HTML);
		openableExtensions.put(".xhtml", FORMAT.HTML);
		openableExtensions.put(".txt", FORMAT.TEXT);
		openableExtensions.put(".xml", FORMAT.TEXT);
		openableExtensions.put(".png", FORMAT.PICTURE);
		openableExtensions.put(".gif", FORMAT.PICTURE);
		openableExtensions.put(".jpg", FORMAT.PICTURE);
		openableExtensions.put(".jpeg", FORMAT.PICTURE);
		openableExtensions.put(".bmp", FORMAT.PICTURE);
		openableExtensions.put(".arxml", FORMAT.ARXML);
		openableExtensions.put(".log", FORMAT.TEXT);
	}

	/**
	 * Checks whether the file at the given path can be opened.
	 * 
	 * @param path The file path, may be null
	 * @return true if the application is not the DB editor or the path ends with an openable extension, false otherwise
	 */
	public static boolean isFileOpenable(String path)
	{
		// Outside the DB editor every path counts as openable, even null.
		if(!ApplicationContext.isDBEditor())
		{
			return true;
		}
		else if(path != null)
		{
			for(String suffix: openableExtensions.keySet())
			{
				if(path.toLowerCase().endsWith(suffix))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Use this method instead of FileUtils.showFileLocally() every time displaying of a file is wanted.
	 * 
	 * @param _absolutePath The whole absolute filename (e.g. /home/eedbuser/mydatabase.xml).
	 * @return True if opening the file was successful
	 * @throws java.io.IOException Showing the file failed
	 */
	public static boolean showFile(String _absolutePath) throws IOException
	{
		return showFile(MainController.getDefaultParentStaticFrame(), new File(_absolutePath));
	}

	/**
	 * Use this method instead of FileUtils.showFileLocally() every time displaying of a file is wanted.
	 * 
	 * @param file The file to be opened (e.g. /home/eedbuser/mydatabase.xml)
	 * @return boolean
	 * @throws java.io.IOException if opening the file failed
	 */

	public static boolean showFile(Frame owner, File file) throws IOException
	{
		if(!ApplicationContext.isDBEditor())
		{
			// Outside the DB editor files open without the extension whitelist.
			return FileUtils.showFileLocally(file.getAbsolutePath());
		}
		// Extension is looked up with its leading dot and in lowercase, matching the map keys.
		FORMAT format = openableExtensions.get(FileUtils.getExtension(file, true).toLowerCase());
		if(format == null)
		{
			return false;
		}
		switch(format)
		{
		case PDF:
			return showPDF(owner, file);
		case HTML:
			return showHTML(owner, file);
		case TEXT:
			return showText(owner, file, false, false);
		case ARXML:
			return showText(owner, file, false, true);
		case PICTURE:
			return showPicture(owner, file);
		}
		// Reached only if a FORMAT constant has no case.
		return false;
	}

	public static boolean showPDF(Frame owner, File file) throws IOException
	{
		String title = FileUtils.removeExtension(file).getName();
		PDFViewer viewer = new PDFViewer(owner, title, true, file);
		// Each viewer is modal, so these methods block until it closes and then always return
		// true.
		viewer.setModal(true);
		viewer.setVisible(true);
		return true;
	}

	public static boolean showHTML(Frame owner, File file) throws IOException
	{
		return showText(owner, file, true, false);
	}

	public static boolean showText(Frame owner, File file, boolean html, boolean utf8) throws IOException
	{
		TextContentViewer viewer = new TextContentViewer(owner, file.getAbsolutePath(), file, html, utf8);
		viewer.setModal(true);
		viewer.setVisible(true);
		return true;
	}

	public static boolean showPicture(Frame owner, File file) throws IOException
	{
		ImageViewer viewer = new ImageViewer(owner, file.getAbsolutePath(), file);
		viewer.setModal(true);
		viewer.setVisible(true);
		return true;
	}
}
