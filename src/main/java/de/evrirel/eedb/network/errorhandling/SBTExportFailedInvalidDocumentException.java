/*
 * Exception for a failed SBT export. The reason is both the message argument and a first line, so
 * the message is the reason, a line break, and then the formatted description.
 */
package de.evrirel.eedb.network.errorhandling;

import java.util.Arrays;
import java.util.Collection;

public class SBTExportFailedInvalidDocumentException extends LocalizedException {

	private String reason;
	
	public SBTExportFailedInvalidDocumentException(String reason) {
		this.reason = reason;
	}

	@Override
	protected Collection<?> getMsgArgs() {
		return Arrays.asList(new String[]{reason});
	}

	public String getReason() {
		return this.reason;
	}
	
	@Override
	public String getLocalizedMessage() {
		return getReason() + "\n" + super.getLocalizedMessage();
	}

}
