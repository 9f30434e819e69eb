package de.evrirel.eedb.network.exchange;

import de.tellevo.util.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class supports mapping names of EDB objects to other names.
 * 
 * A name mapping is loaded from a property file. It maps EDB, a WMST or a devAE object names to
 * name for other objects. By the use of such a name mapping object one can use different names for
 * the objects imported within one transformation matrix. For this name mapping engine EDB objects
 * mean messages and signals.
 * 
 * Configuration file Messages: [EDB-Message-Name]=[EDB-Message-Name-To-Be-Used-Instead] Signal:
 * [EDB-Message-Name].[EDB-Signal-Name]=[EDB-Signal-Name-To-Be-Used-Instead]
 * 
 * SPECIAL: Perhaps (e.g. especially for DTP matrices) a EDB-Signal-Name like "xy(4,5)" is unique.
 * Then you can specify the unique name instead of the message name: [EDB-Signal-Name].(4,5)=[EDB-Signal-Name-To-Be-Used-Instead]
 * BUT: this only works when the [EDB-Signal-Name] is unique! In addition, the key is split at the
 * first '.'-character, so the EDB-Signal-Name must not contain any '.'-character. (So
 * better avoid unique signal names only by the name, which are only unique because they contain a
 * '(x,y)' and if the real signal starts at (x,y) (which again already makes the signal in the EDB
 * configuration unique).
 */
public class NameMapping {

	private static final String POINT = ".";

	/**
	 * Shared instance; callers must not initialize it, since loading entries would change the
	 * mapping for every user.
	 */
	private static final NameMapping IDENTITY_NAME_MAPPING = new NameMapping();
	
	private Map<String, String> messageMapping = new HashMap<String, String>();

	private Map<String, Map<String, String>> signalMapping = new HashMap<String, Map<String, String>>();
	
	private String fileName;

	/**
	 * A name mapping that will never change any names when used with it.
	 * 
	 * @return The default name mapping. (Actually, it's an empty name mapping...)
	 */
	public static NameMapping getIdentityNameMapping() {
		return IDENTITY_NAME_MAPPING;
	}

	private void addMessage(String pDbMessage, String pDbcMessage) {
		messageMapping.put(pDbMessage, pDbcMessage);
	}
	
	/**
	 * Adds the a Name Mapping record from file.
	 * Handle Signal special cases.
	 * 
	 * @param pKey The Name Mapping key (file).
	 * @param pValue The Name Mapping value (file).
	 */
	private void addObject(String pKey, String pValue) {
		// Only the first dot splits the key; anything after it, further dots included, forms the
		// signal part.
		int delimiterIndex = pKey.indexOf(NameMapping.POINT);
		if (delimiterIndex >= 0 && delimiterIndex != pKey.lastIndexOf(NameMapping.POINT)) {
			LOG.logger().info("The key contains more than 1 dot ('.'): " + pKey + " = " + pValue);
		}
		
		// A key without a dot is a message mapping, e.g. "MsgA=MsgB".
		if (delimiterIndex < 0) {
			// no point: a simple key mapping -> add it like a message
			addMessage(pKey, pValue);
		} else {
			// Handle the special case that a key like "xy.(1,2)" shall be mapped to "bar":
			Pattern mp = Pattern.compile(".*\\(\\s*([0-9]+)\\s*,\\s*([0-9]+)\\s*\\)\\s*");
			Matcher mm = mp.matcher(pKey);
			if (mm.matches()) {
				String byteAsString = mm.group(1);
				String bitAsString = mm.group(2);
				try {
					Integer byteAsInteger = Integer.valueOf(byteAsString);
					Integer bitAsInteger = Integer.valueOf(bitAsString);
					addSignal(pKey.substring(0, delimiterIndex), byteAsInteger, bitAsInteger, pValue);
				} catch (NumberFormatException ex) {
					LOG.logger().error(ex.getLocalizedMessage());
				}
			} else {
				// A plain "Msg.Sig=NewSig" key maps the signal within that message.
				addSignal(pKey.substring(0, delimiterIndex), pKey.substring(delimiterIndex + 1), pValue);
			}
		}
	}

	/**
	 * Adds a signal to mapping from SIGNAL NAME file definition and performs mapping.
	 * 
	 * @param pMessage The EDB Message name to search for
	 * @param pByteAsInteger Signal Byte representation to map 
	 * @param pBitAsInteger Signal Bit representation to map
	 * @param pSignal Signal name
	 */
	public void addSignal(String pMessage, Integer pByteAsInteger, Integer pBitAsInteger, String pSignal) {
		Map<String, String> dbSignalMap = signalMapping.get(pMessage);
		if (dbSignalMap == null) {
			dbSignalMap = new HashMap<String, String>();
			signalMapping.put(pMessage, dbSignalMap);
		}
		// The position key uses no blanks, so lookups by position find entries written with blanks
		// in the file.
		dbSignalMap.put(getSignalPositionKey(pByteAsInteger, pBitAsInteger), pSignal);
	}

	private String getSignalPositionKey(Integer pByteAsInteger, Integer pBitAsInteger) {
		return "(" + pByteAsInteger + "," + pBitAsInteger + ")";
	}

	/**
	 * Gets a Signal from SIGNAL POSITION file definition and performs lookup in Signal Map 
	 * @param pMessage The EDB Message Name
	 * @param pByteAsInteger The Byte position in the message as integer
	 * @param pBitAsInteger The Bit Position in the message as integer
	 * @return The signal name
	 */
	public String getSignal(String pMessage, Integer pByteAsInteger, Integer pBitAsInteger) {
		Map<String, String> dbSignalMap = signalMapping.get(pMessage);
		if (dbSignalMap == null) {
			return null;
		}
		return dbSignalMap.get(getSignalPositionKey(pByteAsInteger, pBitAsInteger));
	}

	private void addSignal(String pDbMessage, String pDbSignal, String pDbcSignal) {
		Map<String, String> dbSignalMap = signalMapping.get(pDbMessage);
		if (dbSignalMap == null) {
			dbSignalMap = new HashMap<String, String>();
			signalMapping.put(pDbMessage, dbSignalMap);
		}
		dbSignalMap.put(pDbSignal, pDbcSignal);
	}

	/**
	 * Get the name to be used for an EDB message when DBC is created.
	 * 
	 * @param pDbMessage Name of the message.
	 * 
	 * @return Name to be used for the message. If for the given message no other name was defined,
	 * the name of the message stays the same.
	 */
	public String getMessage(String pDbMessage) {
		// An unmapped message keeps its own name; a null mapping is treated the same.
		return (messageMapping.get(pDbMessage) != null) ? messageMapping.get(pDbMessage) : pDbMessage;
	}

	/**
	 * Get the name to be used for an EDB signal when DBC is created.
	 * 
	 * SPECIAL: Perhaps (e.g. especially for DTP matrices) a [EDB-Signal-Name] like "xy(4,5)" is
	 * unique. Then you can specify the unique name instead of the message name: [EDB-Signal-Name].(4,5)
	 * BUT: this only works when the [EDB-Signal-Name] is unique! In addition, the key is split at
	 * the first '.'-character, so the EDB-Signal-Name must not contain any '.'-character. (So
	 * better avoid unique signal names only by the name, which are only unique because
	 * they contain a '(x,y)' and if the real signal starts at (x,y) (which again already makes the
	 * signal in the EDB configuration unique).
	 * 
	 * @param pDbMessage Name of the message the signal is use within.
	 * @param pDbSignal Name of the signal.
	 * 
	 * @return Name for the signal. Either as specified in the name mapping or pDbSignal if no other
	 * name was specified.
	 */
	public String getSignal(String pDbMessage, String pDbSignal) {
		Map<String, String> dbSignalMap = signalMapping.get(pDbMessage);
		if (dbSignalMap != null) {
			return (dbSignalMap.get(pDbSignal) != null) ? dbSignalMap.get(pDbSignal) : pDbSignal;
		}
		return pDbSignal;
	}

	/**
	 * Initialize an (emtpy) name mapping.
	 */
	public void initialize() {
		// Clearing both maps first means a reload replaces, and never merges with, earlier
		// entries.
		signalMapping.clear();
		messageMapping.clear();
	}

	/**
	 * Initialize a name mapping based on the content specified in a configuration file.
	 * 
	 * In most cases INI-like files are used. However, java.util.Properties
	 * can handle a ":"/" " as separator too (instead of "="/":").
	 * 
	 * @param pFileName Name of the configuration file.
	 * 
	 * @throws IOException Thrown if the file can't be accessed.
	 */
	public void initialize(File pFileName) throws IOException {
		// The file name is recorded before loading, so it is set even if reading then fails.
		setFileName(pFileName.getAbsolutePath());

		Properties props = new Properties();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(pFileName);
			props.load(fileInputStream);
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
		initialize(props);
	}

	/**
	 * Initialize a name mapping based on the content specified in a configuration file.
	 * 
	 * In most cases INI-like files are used. However, java.util.Properties
	 * can handle a ":"/" " as separator too (instead of "="/":").
	 * 
	 * @param pFileName Name of the configuration file.
	 * 
	 * @throws IOException Thrown if the file can't be accessed.
	 */
	public void initialize(String pFileName) throws IOException {
		initialize(new File(pFileName));
	}

	/**
	 * Initialize a name mapping based on the content specified in a {@link Properties} object.
	 * 
	 * @param pProps The property {@link java.util.Properties} object.
	 */
	public void initialize(Properties pProps) {
		initialize();
		Enumeration<?> propnames = pProps.propertyNames();
		while (propnames.hasMoreElements()) {
			// Property names are always strings, so the cast cannot fail for loaded files.
			String propKey = (String) propnames.nextElement();
			String propValue = pProps.getProperty(propKey);
			addObject(propKey, propValue);
		}

	}

	/**
	 * @return a String representing the name mapping's file.
	 */
	public String getFileName() {
		return fileName;
	}

	private void setFileName(String pFileName) {
		this.fileName = pFileName;
	}
}
