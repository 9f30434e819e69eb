/*
 * Exception for a missing path setting. The label of the failed check is its only message
 * argument.
 */
package de.evrirel.eedb.network.exchange.sbt;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.util.Arrays;
import java.util.Collection;

public class SBTNoPathException extends LocalizedException {
	
	private String importOrExport;
	
	public SBTNoPathException(String importOrExport) {
		super();
		this.importOrExport = importOrExport;
	}
	
	@Override
	protected Collection<?> getMsgArgs() {
		return Arrays.asList(new String[] {importOrExport});
	}
	
}
