package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.factory.XMLFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Mapping of the different file types to file formats.
 */
public final class ImportHelper {

	private ImportHelper() {

	}

	private static final String FUNCTION_CATALOG = "FunctionCatalog";
	private static final String DOCTYPE = "<!DOCTYPE";
	private static final String FX_FIBEX = "<fx:FIBEX";

	/**
	 * Get the format of the file.
	 * 
	 * @param pFile File to examine.
	 * 
	 * @return The file format (MOSTDB, FIBEX4MOST, MOSTDTD or MOSTXSD) or null if unknown.
	 */
	public static XMLFactory.FileFormat getFormat(File pFile) {
		if (pFile == null) {
			return null;
		}
		// The extension check runs first, so a .medb file is never opened or read.
		if (pFile.getName().toLowerCase().endsWith(".medb")) {
			return XMLFactory.FileFormat.MOSTDB;
		}

		try {
			StringBuffer sb = getLines(pFile);
			// FIBEX is tested first; the order matters because a file holding both the FIBEX tag
			// and the catalog markers is classified as FIBEX4MOST.
			if (containsPattern(sb, new String[] { FX_FIBEX })) {
				return XMLFactory.FileFormat.FIBEX4MOST;
			} else if (containsPattern(sb, new String[] { FUNCTION_CATALOG, DOCTYPE })) {
				return XMLFactory.FileFormat.MOSTDTD;
			} else if (containsPattern(sb, new String[] { FUNCTION_CATALOG, "mostfcat_0_6_5.xsd" })) {
				return XMLFactory.FileFormat.MOSTXSD065;
			} else if (containsPattern(sb, new String[] { FUNCTION_CATALOG, "mostfcat_3_1_0.xsd" })) {
				return XMLFactory.FileFormat.MOSTXSD31;
			} else {
				return null;
			}

		} catch (IOException e) {
			// An unreadable file is reported like an unknown format, as null.
			return null;
		}
	}

	/**
	 * Get all lines of the file to examine.
	 * 
	 * @param pFile File to examine.
	 * 
	 * @return A stringBuffer containing all lines of the file.
	 * @throws IOException Exception accessing the file.
	 */
	private static StringBuffer getLines(File pFile) throws IOException {
		StringBuffer sb = new StringBuffer();
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(pFile);
			bufferedReader = new BufferedReader(fileReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Lines are joined without separators, so a pattern split across a line break is
				// still found as long as it was not broken inside a token.
				sb.append(line);
			}
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			if (fileReader != null) {
				fileReader.close();
			}
		}
		return sb;
	}

	/**
	 * Check if stringBuffer contains all patterns.
	 * 
	 * @param sb StringBuffer with lines of file.
	 * @param pattern Array of patterns to check.
	 * 
	 * @return True if all patterns are part of the file.
	 */
	private static boolean containsPattern(StringBuffer sb, final String[] pattern) throws IOException {
		// An empty pattern array counts as no match rather than a trivial match.
		boolean found = pattern.length != 0;
		for (String item : pattern) {
			found = found && (sb.indexOf(item) != -1);
		}
		return found;
	}

}
