/*
 * Carries the result of validating a temporary file: the error raised, a duplicate-parameter flag,
 * and a line number read from a JDOM error message.
 */
package de.evrirel.eedb.network.exchange.filter;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.JDOMException;

public class ValidationInfo {

	public transient File tempFile;

	public transient int lineNr;

	public Exception validationError;

	public boolean hasDuplicateParameters = false;

	public ValidationInfo(File file) {
		this.tempFile = file;
	}

	public ValidationInfo() {

	}

	public int getLineNr() {
		if (this.validationError instanceof JDOMException) {
			Pattern p = Pattern.compile("\\d+"); // the pattern to search for
			Matcher m = p.matcher(this.validationError.getMessage());
			if (m.find()) {
				try {
					return Integer.parseInt(m.group()); // use regex
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}
		return 0;
	}
}
