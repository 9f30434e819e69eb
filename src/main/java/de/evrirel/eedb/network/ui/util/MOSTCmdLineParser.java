package de.evrirel.eedb.network.ui.util;

import de.evrirel.eedb.network.exchange.ImportHelper;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;
import de.evrirel.eedb.network.ui.GUIResources;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses command line commands
 */
public class MOSTCmdLineParser {
	/** switch to only check, no conversion */
	private static final String CMD_CHECK = "--check";
	/** switch for conversion */
	private static final String CMD_CONVERT = "--convert";
	/** switch for the filename of the logfile */
	private static final String CMD_LOG = "--log";
	/** switch to run without showing the gui */
	private static final String CMD_SILENT = "--silent";
	/** switch for the xml file which has to be converted to the MOST DTD 6.5.3 format */
	private static final String TARGET_DTD = "--targetDTD6V5_3";
	/** switch for the xml file which has to be converted to the FIBEX 3.1 format */
	private static final String TARGET_FIBEX = "--targetFIBEX3V1";
	/** switch for the xml file which has to be converted to the MOST XSD 0.6.5 format */
	private static final String TARGET_SCHEMA0V = "--targetSchema0V6_5";
	/** switch for the xml file which has to be converted to the MOST XSD 3.1 format */
	private static final String TARGET_SCHEMA3V1 = "--targetSchema3V1";
	
	/**
	 * Only these switches select the output format; each maps to one FileFormat in getFormats and
	 * back in getTarget.
	 */
	private static final String[] TARGETS = {
		TARGET_DTD,
		TARGET_FIBEX,
		TARGET_SCHEMA0V,
		TARGET_SCHEMA3V1
	};
	
	/**
	 * Every known switch; any argument not listed here (and not the log name) is treated as a file
	 * name.
	 */
	private static final String[] COMMANDS = {
		CMD_CHECK,
		CMD_CONVERT,
		CMD_LOG,
		CMD_SILENT,
		TARGET_DTD,
		TARGET_FIBEX,
		TARGET_SCHEMA0V,
		TARGET_SCHEMA3V1
	};
	
	/**
	 * Hide the construtor
	 */
	protected MOSTCmdLineParser() {
		// hide construtor
	}

	/**
	 * Checks the validity and the consistency of the command line arguments
	 * @param args command line arguments
	 * @return First error message, null if no error is present
	 */
	public static String checkCmdLineArgs(final String[] args) {
		// Exactly one of --convert and --check must be present; the two checks below enforce this.
		final boolean convert = findArg(args, CMD_CONVERT) != -1;
		final boolean check = findArg(args, CMD_CHECK) != -1;
		
		if (!convert && !check) {
			return getError("SwitchMissing");
		}
		if (convert && check) {
			return getError("MultipleSwitches");
		}
		
		if (convert) {
			final List<XMLFactory.FileFormat> formats = getFormats(args);
			if (formats.isEmpty()) {
				return getError("TargetMissing");
			}
			// Each target switch is found at most once, so this fires only when two different
			// target switches are given.
			if (getFormats(args).size() > 1) {
				return getError("MultipleTargets");
			}
		}
		
		final List<String> inputFiles = getInputFiles(args);
		final List<String> outputFiles = getOutputFiles(args);
		if (inputFiles.isEmpty()) {
			return getError("FilesMissing");
		}
		// Pairs must be complete; with three file tokens there are two inputs and one output,
		// which is rejected here.
		if (convert && inputFiles.size() != outputFiles.size()) {
			return getError("FilesSizeInvalid");
		}

		for (final String s : getInputFiles(args)) {
			final File file = new File(s);
			if (!file.exists()) {
				return getError("FileDoesntExist", file.toString());
			}
		
			final FileFormat format = ImportHelper.getFormat(file);
			if (format == null) {
				return getError("FileNotValid", file.toString());
			}
			
			// Rejects converting a file onto itself; comparison is by exact string, so differently
			// written paths to the same file pass.
			if (convert && outputFiles.contains(s)) {
				return getError("SameInOut");
			}
		}
		
		for (final String s : getOutputFiles(args)) {
			try {
				final File out = new File(s);
				// A bare file name has no parent, so only a directory target or an unwritable,
				// absent parent directory is rejected.
				if (out.isDirectory() 
					|| (out.getParentFile() != null && (!out.getParentFile().exists() || !out.getParentFile().canWrite())) ) {
					return getError("DestinationInvalid");
				}
			} catch (final SecurityException se) {
				return getError("DestinationInvalid");
			}
		}
		
		return null;
	}
	
	private static List<String> getFiles(final String[] args) {
		final List<String> files = new ArrayList<>();
		
		// The token right after --log is the log file name, so its index is skipped; any other
		// token that is not a known switch counts as a file, in order.
		final int log = getLogfile(args) != null ? findArg(args, CMD_LOG) + 1 : -1;
		for (int i = 0; i < args.length; i++) {
			final String arg = args[i];
			// Switch matching ignores case, so "--CHECK" is filtered out just like "--check".
			if ((log == -1 || i != log) && findArg(COMMANDS, arg) == -1) {
				files.add(arg);
			}
		}
		
		return files;
	}
	
	private static List<String> getFiles(final String[] args, final boolean in) {
		final List<String> files = getFiles(args);
		final List<String> outputFiles = new ArrayList<>();
		if (isInConvertMode(args) && (!files.isEmpty())) {
			// In convert mode the file tokens alternate input, output: "a.xml b.xml c.xml d.xml"
			// gives inputs a, c and outputs b, d. An odd count leaves the last input without an
			// output.
			for (int i = 0; i < files.size(); i += 2) {
				final int index = in ? i : i + 1;
				if (index < files.size()) {
					outputFiles.add(files.get(index));
				}
			}
		} else {
			// Outside convert mode every file token is an input and there are no outputs.
			return in ? files : new ArrayList<String>();
		}
		
		return outputFiles;
	}
	
	/**
	 * Extracts the input files from the command line arguments
	 * @param args command line arguments
	 * @return All input files
	 */
	public static List<String> getInputFiles(final String[] args) {
		return getFiles(args, true);
	}
	
	/**
	 * Extracts the output files from the command line arguments
	 * @param args command line arguments
	 * @return All output files
	 */
	public static List<String> getOutputFiles(final String[] args) {
		return getFiles(args, false);
	}
	
	/**
	 * filename of the logfile
	 * @param args command line arguments
	 * @return filename following the log switch, null if not present
	 */
	public static String getLogfile(final String[] args) {
		final int log = findArg(args, CMD_LOG);
		return log != -1 && args.length > log + 1 ? args[log + 1] : null;
	}
	
	/**
	 * Extract the target file type which has to be converted to
	 * @param args command line arguments
	 * @return {@link FileFormat} of the target
	 */
	public static List<FileFormat> getFormats(final String[] args) {
		final List<FileFormat> result = new ArrayList<>();
		
		// The result follows the order of TARGETS, not the order on the command line.
		for (final String s : getArgs(args, TARGETS)) {
			if (s.equalsIgnoreCase(TARGET_DTD)) {
				result.add(FileFormat.MOSTDTD);
			} else if (s.equalsIgnoreCase(TARGET_FIBEX)) {
				result.add(FileFormat.FIBEX4MOST);
			} else if (s.equalsIgnoreCase(TARGET_SCHEMA0V)) {
				result.add(FileFormat.MOSTXSD065);
			} else if (s.equalsIgnoreCase(TARGET_SCHEMA3V1)) {
				result.add(FileFormat.MOSTXSD31);
			}
		}
		
		return result;
	}
	
	/**
	 * Creates the command line argument for the target format
	 * @param format type to create the command line parameter for
	 * @return Command line parameter, null if the format is not supported
	 */
	public static String getTarget(final FileFormat format) {
		switch (format) {
			case FIBEX4MOST:
				return TARGET_FIBEX;
			case MOSTDTD:
				return TARGET_DTD;
			case MOSTXSD065:
				return TARGET_SCHEMA0V;
			case MOSTXSD31:
				return TARGET_SCHEMA3V1;
			default:
				return null;
		}
	}
	
	/**
	 * Returns the first format in TARGETS order, or null when no target switch is given.
	 */
	public static XMLFactory.FileFormat getFormat(final String[] args) {
		final List<FileFormat> formats = getFormats(args);
		return formats.isEmpty() ? null : formats.iterator().next();
	}
	
	/**
	 * Checks whether the conversion mode has to be enabled
	 * @param args command line arguments
	 * @return <code>true</code> if conversion mode is enabled, {@code false} for check mode
	 */
	public static boolean isInConvertMode(final String[] args) {
		return findArg(args, CMD_CONVERT) != -1;
	}
	
	public static boolean isInSilentMode(final String[] args) {
		return findArg(args, CMD_SILENT) != -1;
	}
	
	/**
	 * Returns the index of the first case-insensitive match, or -1.
	 */
	private static int findArg(final String[] args, final String s) {
		for (int i = 0; i < args.length; i++) {
			if (s.equalsIgnoreCase(args[i]))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Returns the spelling actually used on the command line, one entry per switch found.
	 */
	private static List<String> getArgs(final String[] args, final String[] s) {
		final List<String> result = new ArrayList<>();
		
		for (final String element : s) {
			final int index = findArg(args, element);
			if (index != -1) {
				result.add(args[index]);
			}
		}
		
		return result;
	}
	
	/**
	 * Message keys are prefixed with the class name, e.g. "MOSTCmdLineParser.SwitchMissing".
	 */
	private static String getError(final String s) {
		return GUIResources.getBundle().getString(MOSTCmdLineParser.class.getSimpleName() + "." + s);
	}
	
	/**
	 * Arguments fill the {0}, {1} placeholders of the bundle message.
	 */
	private static String getError(final String s, final String ... param) {
		return MessageFormat.format(getError(s), (Object[])param);
	}
}
