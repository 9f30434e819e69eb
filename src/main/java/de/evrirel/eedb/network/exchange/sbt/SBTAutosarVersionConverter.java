/*
 * Reads an exchange file as UTF-8 text and, when the UseASR320ForSBT setting is on, rewrites its
 * AUTOSAR 3.2.0 namespace and schema location to 3.2.2. convertBack applies the reverse rewrite to
 * text before it is written out. The two methods must keep exactly matching strings, or a round
 * trip will leave the wrong version in the file.
 */
package de.evrirel.eedb.network.exchange.sbt;

import de.evrirel.eedb.network.factory.INISettings;

import java.io.File;
import java.util.Scanner;

public class SBTAutosarVersionConverter {
	
	public static String readXML(File _file) throws SBTExchangeFailedTechnicallyException {
		Scanner scanner = null;
		try {
			scanner = new Scanner(_file, "UTF-8");
			// The \\Z delimiter makes next() return the whole file up to its end as one token. An
			// empty file makes next() throw, and the catch below wraps that exception.
			String val = scanner.useDelimiter("\\Z").next();
			
			// If "UseASR320ForSBT" is set: replace the AUTOSAR 3.2.0 namespace and schema location by 3.2.2
			if (INISettings.isSet("UseASR320ForSBT") && INISettings.getParameterAsBool("UseASR320ForSBT", false)) {
				val = val.replace("xmlns=\"http://autosar.org/3.2.0\"", "xmlns=\"http://autosar.org/3.2.2\"");
				val = val.replace("schemaLocation=\"http://autosar.org/3.2.0 autosar_3-2-0.xsd\"", "schemaLocation=\"http://autosar.org/3.2.2 autosar_3-2-2.xsd\"");
			} 
			
			// If the text holds no '<' at all, indexOf returns -1 and substring throws, which the
			// catch turns into a technical exchange failure.
			if (!val.startsWith("<")) {
				// Remove everything before the first element, e.g. a BOM
				val = val.substring(val.indexOf('<'));
			}
			return val.trim();
			
		} catch (Exception e) {
			// Any failure, including an unreadable or missing file, is rethrown wrapped together
			// with the file path.
			throw new SBTExchangeFailedTechnicallyException(_file, e);
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}

	/**
	 * Mirrors the replacements in readXML, swapping 3.2.2 back to 3.2.0 only when the same setting
	 * is on. Otherwise the text is returned unchanged.
	 */
	public static String convertBack(String val) {
		String result = val;
		if (INISettings.isSet("UseASR320ForSBT") && INISettings.getParameterAsBool("UseASR320ForSBT", false)) {
			result = result.replace("xmlns=\"http://autosar.org/3.2.2\"", "xmlns=\"http://autosar.org/3.2.0\"");
			result = result.replace("schemaLocation=\"http://autosar.org/3.2.2 autosar_3-2-2.xsd\"", "schemaLocation=\"http://autosar.org/3.2.0 autosar_3-2-0.xsd\"");
		}
		return result;
	}		
	
}
