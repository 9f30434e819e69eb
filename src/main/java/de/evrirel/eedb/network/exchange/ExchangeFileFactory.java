/*
 * Derives log-file paths from export file paths, creates temporary files with a fixed prefix, and
 * checks usable disk space in the directory part of a given path.
 */
package de.evrirel.eedb.network.exchange;

import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ExchangeFileFactory {

    public final static String VALIDATION_SUFFIX = "_validation";
    public final static String TEMPFILE_PREFIX = "BUSNET_";

    /**
     * Bytes per megabyte (1024 × 1024 = 1048576), used to turn a megabyte count into bytes.
     */
    public final static long MB_TO_GB_FACTOR = 1024L * 1024L;
    /**
     * Largest megabyte count whose byte value still fits in a long.
     */
    public final static long MAX_MB = Long.MAX_VALUE / MB_TO_GB_FACTOR;

    /**
     * Logger for this class
     */
    private static final Logger LOG = org.apache.log4j.Logger.getLogger(ExchangeFileFactory.class);

    public final static File createErrorFileForExchangePath(final String absolutePath) {
	return createErrorFileForExchangePath(absolutePath, null);
    }

    public final static File createErrorFileForExchangePath(final String absolutePath, final String _suffix) {
	// The path must contain a '.', or substring(0, -1) throws; the last extension is replaced,
	// e.g. "/data/export.xml" with "_validation" becomes "/data/export_validation.log".
	final int _pointIndex = absolutePath.lastIndexOf('.');
	final String _errorFilePath = absolutePath.substring(0, _pointIndex) + (_suffix != null ? _suffix : "") + ".log";
	return new File(_errorFilePath);
    }

    public final static File createValidationErrorFile(final String absolutePath) {
	return createErrorFileForExchangePath(absolutePath, VALIDATION_SUFFIX);
    }

    public final static File createTemporaryFile(final String suffix) {
	// Placeholder, relative to the working directory, that is returned when temp-file creation
	// throws IOException.
	File tempfile = new File(TEMPFILE_PREFIX + "test" + ".tmp");
	try {
	    tempfile = FileUtils.createTempFile(TEMPFILE_PREFIX, suffix);
	} catch (IOException e) {
	    LOG.error(e, e);
	}
	return tempfile;
    }

    public final static boolean isDiskspaceSufficient(final String _absolutePath, final int _neededMegabytes) {
	if (MAX_MB < _neededMegabytes) {
	    throw new IllegalArgumentException("Needed Size must be smaller than " + MAX_MB + " MB");
	}
	// Only paths with a directory part are handled; a path without a separator or an empty path
	// reports insufficient space.
	if (StringUtilities.notEmpty(_absolutePath) && _absolutePath.lastIndexOf(File.separatorChar) >= 0) {
	    // Space is measured for the directory part: "/tmp/out/export.xml" with 10 MB checks that
	    // "/tmp/out" has at least 10485760 usable bytes.
	    final File file = new File(_absolutePath.substring(0, _absolutePath.lastIndexOf(File.separatorChar)));
	    final long needed = _neededMegabytes * MB_TO_GB_FACTOR;
	    return file.getUsableSpace() >= needed;
	} else {
	    return false;
	}
    }
}
