/*
 * Exception for a failed SBT import whose reason is the sole argument of its class's description;
 * the type stays unset.
 */
package de.evrirel.eedb.network.errorhandling;

import java.util.Arrays;
import java.util.Collection;

public class SBTImportFailedInvalidDocumentException extends LocalizedException {

	private String reason;
	
	public SBTImportFailedInvalidDocumentException(String reason) {
		this.reason = reason;
	}

	@Override
	protected Collection<?> getMsgArgs() {
		return Arrays.asList(new String[]{reason});
	}

	public String getReason() {
		return this.reason;
	}

}
