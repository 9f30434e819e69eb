package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.businessobjects.IServerIrrelevantModelChange;

/**
 * Interface for constants that are used for server communication.
 */
public interface IServerExport extends IServerIrrelevantModelChange
{
	/**
	 * Name delimeter for export schedule names that consist of several name elements.
	 * e.g. for references "minimum part number" delimeter "name of reference version configuration". 
	 */
	public static final String NAME_DELIMETER = "$";
}
