package de.evrirel.eedb.network.factory;

import java.io.File;

/**
 * A factory whose objects are read from and written to one file, as in the MOST editor.
 */
public interface IXMLFactory extends Factory {

	/**
	 * The file the objects were read from and are saved to.
	 */
	File getFile();
}
