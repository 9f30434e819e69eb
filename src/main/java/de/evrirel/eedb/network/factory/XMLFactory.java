/*
 * Holds objects of the five classes in PERSISTENT_CLASSES in memory on top of MemoryFactory, tied
 * to a target file that defaults to Unnamed.medb in the given directory. The same static list
 * answers both getPersistentClasses and getAllPersistentClasses. setFile turns an .xml name into
 * the matching .medb name, and that file name feeds the window title and toString. Reads of
 * FunctionCatalogAttributes bypass the stores and return getAttributes() as their only element.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.tellevo.util.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class XMLFactory extends MemoryFactory implements IXMLFactory {

	public static final String UNNAMED_MEDB = "Unnamed.medb";
	
	public enum FileFormat {
		BUSNETDB, MOSTDB, MOSTDTD, MOSTXSD065, FIBEX4MOST, GENERIC_XML, MOSTXSD31, ARXML
	};
	
	/**
	 * Null until setExportFormat is called; this class only stores the value.
	 */
	private FileFormat exportFormat = null;
	
	private File file;

	private static final Collection<Class<? extends DBObject>> PERSISTENT_CLASSES = new ArrayList<Class<? extends DBObject>>();

	static {
		PERSISTENT_CLASSES.add(MOSTFBlock.class);
		PERSISTENT_CLASSES.add(MOSTFunction.class);
		PERSISTENT_CLASSES.add(MOSTParameter.class);
		PERSISTENT_CLASSES.add(MOSTUnit.class);
		PERSISTENT_CLASSES.add(Signal.class);
	}

	public XMLFactory(IFactoryController controller, String _xmlDirectory) {
		super( controller);
		
		String fileName = UNNAMED_MEDB;
		String directory = _xmlDirectory;
		
		setFile(new File(directory, fileName));
	}
	
	public File getFile() {
		return file;
	}
	
	public String getFileName() {
		return file != null ? file.getName() : "";
	}

	/**
	 * With the file Unnamed.medb and the base title "Editor", the result is "Editor -
	 * [Unnamed.medb]". An empty file name keeps the base title.
	 */
	@Override
	public String getWindowTitle(String _baseTitle) {
		if ( getFile() != null ) {
			String fileName = getFileName();
			if ( fileName.length() > 0 ) {
				return _baseTitle + " - [" + fileName + "]";
			}
			else {
				return _baseTitle;
			}
		}
		else {
			return super.getWindowTitle( _baseTitle );
		}
	}

	public Collection<Class<? extends DBObject>> getPersistentClasses() {
		return PERSISTENT_CLASSES;
	}

	/**
	 * This raw signature overrides the generic readAllObjects by erasure, so inherited methods
	 * that read through readAllObjects also get the special case.
	 */
	public Collection readAllObjects(Class pElementClass) {
		if (pElementClass ==  FunctionCatalogAttributes.class) {
			return Collections.singleton(getAttributes());
		}
		else {
			return super.readAllObjects(pElementClass);
		}

	}

	/**
	 * Logs a warning whenever the inherited check finds nothing, including for a user that no
	 * version references.
	 */
	public Object hasAnyReferenceTo(Object obj) {
		// Super Klasse(n) versuchen
		Object foundObj = super.hasAnyReferenceTo(obj);
		if(foundObj != null)
			return foundObj;
		
		LOG.logger().warn("Für die Objektklasse " + obj.getClass() + " können keine Referenzen ermittelt werden.");
		return null;
		
	}
	
	/**
	 * Setzt die File.
	 * @param pFile Die zu setzende File.
	 */
	public void setFile(File pFile) {
		
		String directory = pFile.getParent();
		String fileName = pFile.getName();
		
		if (fileName.endsWith(".xml")) {
			// Example: "net.xml" loses its last three characters to "net." and becomes "net.medb"
			// in the same directory. The check is case-sensitive, so "NET.XML" is kept as it is.
			file = new File(directory, fileName.substring(0, fileName.length() - 3) + "medb");
		}
		else {
			file = pFile;
		}

		
	}
	
	public String toString() {
		return getClass().getName() + " (File: " + getFileName() + ")";
	}

	public boolean isEmpty() {
		boolean result = true;
		for (Class clazz : getPersistentClasses()) {
			// Units are skipped, so a factory holding only MOSTUnit objects still counts as empty.
			if ( clazz == MOSTUnit.class )
				continue;
			if ( !readAllObjects(clazz).isEmpty() ) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	public Collection<Class<? extends DBObject>> getAllPersistentClasses() {
		return PERSISTENT_CLASSES;
	}

	
	public FileFormat getExportFormat() {
		return exportFormat;
	}

	public void setExportFormat(FileFormat pExportFormat) {
		exportFormat = pExportFormat;
	}


}
