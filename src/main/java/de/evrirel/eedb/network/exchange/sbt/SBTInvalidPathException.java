/*
 * Exception recording the label of the failed path check and the offending path, passed as message
 * arguments for the localized text.
 */
package de.evrirel.eedb.network.exchange.sbt;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.util.Arrays;
import java.util.Collection;

public class SBTInvalidPathException extends LocalizedException {
	
	private String path;
	private String importOrExport;
	
	public SBTInvalidPathException(String importOrExport, String path) {
		super();
		this.path = path;
		this.importOrExport = importOrExport;
	}
	
	@Override
	protected Collection<?> getMsgArgs() {
		// String.valueOf turns a null path into the text "null" rather than a null argument.
		return Arrays.asList(new String[] {importOrExport, String.valueOf(path)});
	}
	
}
