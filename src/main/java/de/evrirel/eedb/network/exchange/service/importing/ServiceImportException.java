/*
 * Import problem with a severity and an optional source line, reported through three message
 * arguments: severity, line and text.
 */
package de.evrirel.eedb.network.exchange.service.importing;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.util.ArrayList;
import java.util.Collection;

public class ServiceImportException extends LocalizedException {
	private Integer line;

	private String message;

	public ServiceImportException(String message, Integer line, LocalizedException.TYPE type) {
		this.line = line;
		this.message = message;
		setType(type);
	}

	@Override
	protected Collection<?> getMsgArgs() {
		Collection<String> args = new ArrayList<String>();
		// A missing type is reported as Error, a null line as "-" and a null message as an empty
		// string, so there are always three arguments.
		args.add(getType() != null ? getType().toString() : LocalizedException.TYPE.Error.toString());
		args.add(line != null ? line.toString() : "-");
		args.add(message != null ? message : "");

		return args;
	}
}
